package com.welrevo.ShootingScorecard.Utilities;

/**
 * Plain CSV quoting for the exported and imported files.
 */
public final class Encodings {

    // A value holding a comma, a double quote or a line break is wrapped in double quotes, with
    // each inner quote doubled: a"b,c becomes "a""b,c". Any other value is returned as it is.
    public static String encodeCSV(String text) {
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    // The inverse of encodeCSV: a value in double quotes loses them and its doubled quotes become
    // single ones. A value not in quotes comes back unchanged.
    public static String decodeCSV(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1).replace("\"\"", "\"");
        }
        return text;
    }
}
