/*
 * Static helpers that parse a score string, cut numbers to two decimals and print bytes as hex.
 */
package com.welrevo.ShootingScorecard.Utilities;

import java.util.Formatter;

public final class Utilities {

    // '/' marks a hit and 'O' a miss; any other character is ignored.
    public static Score calculateScore(String scoreString) {
        Score score = new Score();
        for (char c : scoreString.toCharArray()) {
            if (c == '/') {
                score.hits++;
            } else if (c == 'O') {
                score.misses++;
            }
        }

        return score;
    }

    public static double round(double num){
        // Truncates toward zero instead of rounding: 0.129 gives 0.12, and -1.239 gives -1.23.
        return (double)(int)(num * 100.0) / 100.0;
    }

    public static String convertToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : data) {
            // Two zero-padded lowercase digits per byte, so 10 prints as 0a and -1 as ff.
            formatter.format("%02x", b);
        }
        formatter.close();
        return sb.toString();
    }
}
