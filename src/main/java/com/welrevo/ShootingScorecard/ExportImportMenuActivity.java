/*
 * Exports the scorecard database to files and imports the raw export back. The pretty export
 * writes one CSV row per shooter match with its shot results and directions, the shot export
 * writes one row per shot, and the raw export writes a version line followed by one line per
 * shooter match, merging all five match-type cursors by match start. Import starts from
 * rawImportClick: FileSelectorActivity returns a path to onActivityResult, and a RawImportThread
 * then checks the version line and inserts only lines newer than what each device already has.
 * Every export and import runs on its own Thread and reports through a ProgressDialog, and each
 * write or insert loop stops once that dialog is no longer showing.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;
import com.welrevo.ShootingScorecard.Utilities.Encodings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

public class ExportImportMenuActivity extends Activity {
    /**
     * Each name is appended to getMediaPath() by getFilePath. The raw file's layout is what
     * loadRawData expects when a chosen file is imported.
     */
    private final static String EXPORT_FILENAME = "ShotgunScorecard.csv";
    private final static String SHOT_EXPORT_FILENAME = "ShotgunScorecardShots.csv";
    private final static String RAW_EXPORT_FILENAME = "ShotgunScorecard.raw";
    /**
     * Number of result columns or rows per shooter match in the pretty and shot exports. Direction
     * output is fixed at 25 entries by printDirections and the header loop, so there is one more
     * result column than direction column.
     */
    private final static int SHOT_COUNT = 26;

    /**
     * Request code passed by rawImportClick to startActivityForResult and matched again in
     * onActivityResult.
     */
    private class ActivityRequestCodes {
        public final static int IMPORT_FILE_SELECT = 0;
    }

    /**
     * Counts errors but keeps only the first message; later messages add to the count only.
     * RawExportThread and RawImportThread each create one per run and show its report in the final
     * progress message.
     */
    private class ErrorCollector {
        private long errorCount = 0;
        private String firstMessage;

        public void reportError(String text) {
            if (errorCount == 0) {
                firstMessage = text;
            }
            errorCount++;
        }

        public boolean hasErrors() {
            return errorCount > 0;
        }

        /**
         * Example: three errors with the first being "Invalid line in raw file" give "3 errors.
         * First error message: Invalid line in raw file", and no errors give "0 errors.".
         */
        public String errorReport() {
            String result = "";
            result += errorCount + " errors.";
            if (hasErrors()) {
                result += " First error message: " + firstMessage;
            }
            return result;
        }
    }

    /**
     * Rejoins fields that String.split(",") cut apart inside quotes. A part that starts with a
     * quote opens a value, and the parts after it are glued back with commas until the value holds
     * an even number of quotes, its closing quote; only then is the whole value decoded. Example:
     * a,"b,c",d splits into a | "b | c" | d and comes back as a, the decoded "b,c", d. Unquoted
     * parts outside a value pass through undecoded. A value that opens but never closes is not
     * added, so the result then has fewer fields.
     */
    private String[] unencodeCSVParts(String[] parts) {
        ArrayList<String> result = new ArrayList<String>();
        String working = null;

        for (String part : parts) {
            if (working != null) {
                working = working + "," + part;
                if (hasEvenQuotes(working)) {
                    result.add(Encodings.decodeCSV(working));
                    working = null;
                }
            } else if (part.isEmpty() || part.charAt(0) != '"') {
                // Empty parts, which come from ",,", are kept as empty fields so that later values
                // stay at the indices insertRound reads them from.
                result.add(part);
            } else {
                // Quoted value: either complete, or the start of one that was split on commas
                if (hasEvenQuotes(part)) {
                    result.add(Encodings.decodeCSV(part));
                } else {
                    working = part;
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    // Inside a quoted value quotes come doubled, so only its closing quote makes the count even.
    private static boolean hasEvenQuotes(String text) {
        // Counts quotes by comparing the length before and after removing them. Example: "b has
        // one quote (odd), so unencodeCSVParts keeps gluing, and "b,c" has two (even), so the
        // value is closed.
        return (text.length() - text.replace("\"", "").length()) % 2 == 0;
    }

    /**
     * Prints three column names, which match the three fields printShooterDetails writes when
     * splitName is false.
     */
    private void printShooterHeader(PrintStream outStream) {
        outStream.print("Shooter,Gender,Handedness");
    }

    /**
     * Looks up one shooter and writes the name, then gender and handedness. With splitName true,
     * first and last names are written as two CSV-encoded fields, which is the raw layout that
     * insertRound reads back. With false, they are joined with a space into one encoded field.
     * Gender and handedness are printed as stored, without encoding. The cursor is closed on both
     * paths.
     */
    private void printShooterDetails(SimpleDbAdapter dbHelper, Long shooterID, PrintStream outStream, boolean splitName) {
        // Get the shooter details
        Cursor shooters = dbHelper.fetchShooter(shooterID);
        // No row or more than one row for the id writes a "?,?,?" placeholder instead of real
        // details and logs the id.
        if (  1 != shooters.getCount() ) {
            Log.e("Export", "Failed to find shooter " + shooterID);
            outStream.print("?,?,?");
        } else {

            int firstNameIndex = shooters.getColumnIndexOrThrow("first_name");
            int lastNameIndex = shooters.getColumnIndexOrThrow("last_name");
            int genderIndex = shooters.getColumnIndexOrThrow("gender");
            int handednessIndex = shooters.getColumnIndexOrThrow("handedness");

            if ( splitName ) {
                outStream.print(Encodings.encodeCSV(shooters.getString(firstNameIndex))+"," +
                        Encodings.encodeCSV(shooters.getString(lastNameIndex)));
            } else {
                String fullName = shooters.getString(firstNameIndex) + " " +
                        shooters.getString(lastNameIndex);
                outStream.print(Encodings.encodeCSV(fullName));
            }
            String gender = shooters.getString(genderIndex);
            String handedness = shooters.getString(handednessIndex);

            outStream.print("," + gender + "," + handedness);
        }
        shooters.close();
    }

    /**
     * Joins all tag names of a match into a single CSV field separated by '|'. Example: tags A and
     * B build "|A|B", which becomes the encoded "A|B". No tags print an empty field.
     */
    private void printNotesGroup(SimpleDbAdapter dbHelper, Long matchId, PrintStream outStream) {
        Cursor tagsOnMatch = dbHelper.fetchAllTagsForMatch(matchId);
        int tagIdIndex = tagsOnMatch.getColumnIndexOrThrow("tag_id");

        String resultString = "";
        for(boolean tagsLeft = tagsOnMatch.moveToFirst(); tagsLeft; tagsLeft = tagsOnMatch.moveToNext()) {
            Long tagId = tagsOnMatch.getLong(tagIdIndex);
            resultString = resultString + "|" + dbHelper.getTagName(tagId);
        }
        tagsOnMatch.close();
        // The leading '|' is dropped only when something was appended, because substring(1) on an
        // empty string would throw.
        if ( !resultString.isEmpty() ) {
            resultString = Encodings.encodeCSV(resultString.substring(1));
        }
        outStream.print(resultString);
    }

    /**
     * Writes each tag name as its own encoded field, with commas only between them and none before
     * the first. The raw line's caller prints the separator before the list, and insertRound
     * treats every field from its tag start index to the end as one tag.
     */
    private void printNotesEntries(SimpleDbAdapter dbHelper, Long matchId, PrintStream outStream) {
        Cursor tagsOnMatch = dbHelper.fetchAllTagsForMatch(matchId);
        int tagIdIndex = tagsOnMatch.getColumnIndexOrThrow("tag_id");

        boolean atStart = true;
        for(boolean tagsLeft = tagsOnMatch.moveToFirst(); tagsLeft; tagsLeft = tagsOnMatch.moveToNext()) {
            if ( !atStart ) {
                outStream.print(",");
            }
            atStart = false;
            Long tagId = tagsOnMatch.getLong(tagIdIndex);
            outStream.print(Encodings.encodeCSV(dbHelper.getTagName(tagId)));
        }
        tagsOnMatch.close();
    }

    /**
     * Always ends with a comma, so callers print the next field directly after it. A cursor
     * without a "handicap" column gives an empty field, which keeps the column layout the same for
     * every match type.
     */
    private void printHandicap(SimpleDbAdapter dbHelper, Cursor matches, PrintStream outStream) {
        int handicapIndex = matches.getColumnIndex("handicap");
        if ( handicapIndex >= 0 ) {
            Long handicap = matches.getLong(handicapIndex);
            outStream.print(handicap + ",");
        } else {
            outStream.print(",");
        }
    }

    /**
     * Maps a stored direction character to the number written in the pretty and shot exports.
     * Example: '/' gives "11", '<' gives "-22", and a space, used for padding past the stored
     * string, gives an empty field. Any other character throws a RuntimeException.
     */
    private String directionEnumToValue(char curDirection) {
        String curDirectionString;
        switch (curDirection) {
            case ' ':
                curDirectionString = "";
                break;
            case '|':
                curDirectionString = "0";
                break;
            case '>':
                curDirectionString = "22";
                break;
            case '/':
                curDirectionString = "11";
                break;
            case '\\':
                curDirectionString = "-11";
                break;
            case '<':
                curDirectionString = "-22";
                break;
            default:
                throw new RuntimeException("Invalid direction");
        }
        return curDirectionString;
    }

    /**
     * Always writes exactly 25 directions and pads with spaces past the stored string or when the
     * cursor has no "direction" column. Example: stored "|>" with outputNumerical and
     * commaSeperate true gives ",0,22" followed by 23 lone commas. With both false, as in the raw
     * export, it gives "|>" followed by 23 spaces, a fixed 25-character field.
     */
    private void printDirections(SimpleDbAdapter dbHelper, Cursor matches, PrintStream outStream, boolean outputNumerical, boolean commaSeperate) {
        int directionIndex = matches.getColumnIndex("direction");
        String directions = "";
        if ( directionIndex >= 0 ) {
            directions = matches.getString(directionIndex);
        }
        // Need to pad field with spaces
        for ( int shotNumber = 0 ; shotNumber < 25 ; shotNumber++) {

            char curDirection = ' ';
            if (shotNumber < directions.length() ) {
                curDirection = directions.charAt(shotNumber);
            }
            if ( commaSeperate ) {
                outStream.print(",");
            }
            if( outputNumerical ) {
                outStream.print(directionEnumToValue(curDirection));
            } else {
                outStream.print(curDirection);
            }
        }
    }

    private void printMatchStart(Cursor matches, PrintStream outStream) {
        int startDateIndex = matches.getColumnIndexOrThrow("start");

        String startDateString = matches.getString(startDateIndex);
        Date startDate = Matches.parseDateString(startDateString);
        // The fixed, zero-padded pattern with Locale.US keeps the digits and layout independent of
        // the device locale. It also makes string comparison follow time order, which loadRawLines
        // relies on when it compares start values with compareTo.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        outStream.print(df.format(startDate));

    }

    private void printMatchFinish(Cursor matches, PrintStream outStream) {
        int finishDateIndex = matches.getColumnIndexOrThrow("finish");

        String endDateString = matches.getString(finishDateIndex);
        // A match with no finish value writes an empty field, and insertRound passes that empty
        // string on as the finish.
        if ( endDateString != null ) {
            Date endDate = Matches.parseDateString(endDateString);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            outStream.print(df.format(endDate));
        }
    }

    private void printMatchDevice(Cursor matches, PrintStream outStream) {
        // Written unencoded because loadRawLines reads the device from the third comma-separated
        // field before any CSV decoding.
        int deviceIndex = matches.getColumnIndexOrThrow("original_device");

        String deviceString = matches.getString(deviceIndex);
        outStream.print(deviceString);
    }

    private void printMatchType(Cursor matches, PrintStream outStream) {
        int matchTypeIndex = matches.getColumnIndexOrThrow("type");
        Integer matchType = matches.getInt(matchTypeIndex);
        // Stored integer type becomes its string name, and insertRound turns it back with
        // Matches.stringMatchTypeToInt.
        outStream.print(Matches.matchTypeToString(matchType));
    }

    private void printField(SimpleDbAdapter dbHelper, Cursor matches, PrintStream outStream) {
        int fieldIdIndex = matches.getColumnIndexOrThrow("field_id");

        // The field id is resolved to its name and CSV-encoded, since names may contain commas or
        // quotes.
        Long fieldId = matches.getLong(fieldIdIndex);
        outStream.print(Encodings.encodeCSV(dbHelper.getFieldName(fieldId)));
    }

    /**
     * Writes every shooter match in the cursor, walking from the last row to the first, and
     * returns how many matches (not lines) were written. The shared prefix holds start, type,
     * three shooter columns, position, field, handicap, firearm, ammo and tags. With
     * includeResults false, the prefix goes straight to the file, followed by SHOT_COUNT result
     * columns and 25 direction columns on one line. With true, the prefix is buffered and repeated
     * on SHOT_COUNT lines, one per shot, each adding station, shot number, result and direction.
     */
    private long prettyPrintShooterMatches(SimpleDbAdapter dbHelper, Cursor matches, boolean includeResults, PrintStream outStream, ProgressDialog progressDialog) {
        long writtenCount = 0;

        ByteArrayOutputStream pendingStringStream = null;
        PrintStream pendingStream;
        // In per-shot mode, the prefix is printed into a byte buffer so its text can be copied
        // onto each shot line.
        if ( includeResults ) {
            pendingStringStream = new ByteArrayOutputStream();
            pendingStream = new PrintStream(pendingStringStream);
        } else {
            pendingStream = outStream;
        }

        int totalCount = matches.getCount();
        if ( totalCount > 0 ) {
            int shooterIdIndex = matches.getColumnIndexOrThrow("shooter_id");
            int shotsIndex = matches.getColumnIndexOrThrow("shots");
            int matchIdIndex = matches.getColumnIndexOrThrow("match_id");
            int firearmIdIndex = matches.getColumnIndexOrThrow("firearm_id");
            int ammoIdIndex = matches.getColumnIndexOrThrow("ammo_id");
            int positionIndex = matches.getColumnIndexOrThrow("position");

            for (boolean rowsLeft = matches.moveToLast(); rowsLeft; rowsLeft = matches.moveToPrevious()) {
                String shots = matches.getString(shotsIndex);
                Long matchId = matches.getLong(matchIdIndex);
                Long firearmId = matches.getLong(firearmIdIndex);
                Long ammoId = matches.getLong(ammoIdIndex);
                Long shooterId = matches.getLong(shooterIdIndex);
                Long position = matches.getLong(positionIndex);

                // Get the detailed match information
                Cursor matchDetails = dbHelper.fetchMatchDetails(matchId);
                // When several detail rows come back, the last one is used. A match with no
                // details is skipped without being counted, and its prefix has not yet been
                // started.
                if (!matchDetails.moveToLast()) {
                    Log.e("Export", "Failed to find match details " + matchId);
                    matchDetails.close();
                    continue;
                }
                int matchTypeIndex = matchDetails.getColumnIndexOrThrow("type");
                Integer matchType = matchDetails.getInt(matchTypeIndex);

                // Print Match Info
                printMatchStart(matchDetails, pendingStream);
                pendingStream.print(",");
                pendingStream.print(Matches.matchTypeToString(matchType));
                pendingStream.print(",");
                // Reference ShooterName
                printShooterDetails(dbHelper, shooterId, pendingStream, false);
                pendingStream.print(",");
                pendingStream.print(position);
                pendingStream.print(",");
                //FieldName (from MatchDetails)
                printField(dbHelper, matchDetails, pendingStream);
                pendingStream.print(",");
                // Handicap
                printHandicap(dbHelper, matches, pendingStream);
                // FirearmName
                pendingStream.print(Encodings.encodeCSV(dbHelper.getFirearmName(firearmId)) + ",");
                // AmmoName
                pendingStream.print(Encodings.encodeCSV(dbHelper.getAmmoName(ammoId)) + ",");
                //Tags
                printNotesGroup(dbHelper, matchId, pendingStream);

                if ( includeResults ) {
                    String commonOutput = pendingStringStream.toString();
                    // Now add shots
                    int directionIndex = matches.getColumnIndex("direction");
                    String directions = "";
                    if ( directionIndex >= 0 ) {
                        directions = matches.getString(directionIndex);
                    }

                    // Always writes SHOT_COUNT lines per match. Shots past the stored string get a
                    // blank result and, past the direction string, an empty direction.
                    for (int shotNumber = 0 ; shotNumber < SHOT_COUNT ; shotNumber++) {
                        char curDirection = ' ';
                        if (!directions.isEmpty() && shotNumber < directions.length() ) {
                            curDirection = directions.charAt(shotNumber);
                        }
                        outStream.print(commonOutput);
                        // Station is filled only for trap. Other types get an empty field so the
                        // column count stays fixed.
                        if ( Matches.MatchTypes.TRAP == matchType) {
                            // Starts at the shooter's position and moves one station every five
                            // shots, wrapping after station 5. Example: position 3, shot index 7
                            // gives ((2 + 1) % 5) + 1 = 4. Position 5, shot index 5 gives ((4 + 1)
                            // % 5) + 1 = 1.
                            long station = ((position - 1) + (shotNumber / 5)) % 5 + 1;
                            outStream.print("," + station);
                        } else {
                            outStream.print(",");
                        }
                        outStream.print("," + (shotNumber + 1));
                        outStream.print(",");
                        if (shotNumber < shots.length() ) {
                            printShot(shots.charAt(shotNumber), outStream);
                        } else {
                            printShot(' ', outStream);
                        }

                        outStream.print("," + directionEnumToValue(curDirection));

                        outStream.println();
                    }
                    // Clears the buffered prefix so the next match's prefix does not follow this
                    // one's.
                    pendingStringStream.reset();
                } else {
                    // One column per stored shot character, then blank columns up to SHOT_COUNT,
                    // so rows keep the same width as the header when fewer shots are stored.
                    for (char shotCharacter : shots.toCharArray()) {
                        outStream.print(",");
                        printShot(shotCharacter, outStream);
                    }
                    for (int shotNumber = shots.length(); shotNumber < SHOT_COUNT; shotNumber++) {
                        outStream.print(",");
                        printShot(' ', outStream);
                    }
                    printDirections(dbHelper, matches, outStream, true, true);

                    outStream.println();
                }
                matchDetails.close();
                writtenCount++;
                // A dismissed dialog stops this cursor's loop after the current match. Otherwise
                // the throttled progress text shows matches written out of the cursor's row count.
                if (!progressDialog.isActive()) {
                    break;
                } else {
                    progressDialog.update("Export", "Wrote " + writtenCount + " of " + totalCount);
                }
            }
        }
        return writtenCount;
    }

    /**
     * '/' prints "1" and 'O' prints "0". Every other character, including the space used for
     * padding, prints a single space so the column is never empty.
     */
    private void printShot(char shotCharaacter, PrintStream pendingStream) {
        if (shotCharaacter == '/') {
            pendingStream.print("1");
        } else if (shotCharaacter == 'O') {
            pendingStream.print("0");
        } else {
            pendingStream.print(" ");
        }
    }

    /**
     * Merges the five per-type cursors into one stream ordered by match start. Each non-empty
     * cursor enters a priority queue keyed by the start of its current row. The earliest one is
     * polled, its row written, the cursor advanced and re-queued with its new start. Example:
     * cursor A with starts "a" and "c" and cursor B with "b" are written as a, b, c. Returns the
     * number of rows written successfully, or 0 if the dialog was dismissed.
     */
    private long rawPrintShooterMatches(SimpleDbAdapter dbHelper, ArrayList<Cursor> matchesList,
                                        PrintStream outStream, ErrorCollector errorCollector, ProgressDialog progressDialog) {
        long writtenCount = 0;
        Comparator<CursorPointer> comparator = new CursorPointerComparator();
        // PriorityQueue rejects an initial capacity below 1. The only caller always passes five
        // cursors.
        PriorityQueue<CursorPointer> matches = new PriorityQueue<CursorPointer>(matchesList.size(), comparator);

        for (Cursor curMatch:matchesList) {
            // Empty cursors never enter the queue. The position reached here is the row that is
            // written when the pointer is polled.
            if ( curMatch.moveToFirst() ) {
                int matchIdIndex = curMatch.getColumnIndexOrThrow("match_id");
                Long matchId = curMatch.getLong(matchIdIndex);
                String matchStart = dbHelper.getMatchStart(matchId);
                matches.add(new CursorPointer(curMatch, matchStart));
            }
        }
        while( !matches.isEmpty()) {
            CursorPointer curPointer = matches.poll();
            Cursor curMatch = curPointer.cursor;
            if ( rawPrintShooterMatch(dbHelper, curMatch, outStream, errorCollector) ) {
                writtenCount++;
            }
            // A cursor goes back into the queue, with a fresh start value, even when its row
            // failed to write. It stays out only once it has no more rows.
            if ( curMatch.moveToNext()) {
                int matchIdIndex = curMatch.getColumnIndexOrThrow("match_id");
                Long matchId = curMatch.getLong(matchIdIndex);
                String matchStart = dbHelper.getMatchStart(matchId);
                matches.add(new CursorPointer(curMatch, matchStart));
            }
            if ( !progressDialog.isActive() ) {
                // Dismissing the dialog ends the merge and reports zero, even though rows already
                // written stay in the file.
                writtenCount = 0;
                break;
            } else {
                progressDialog.update("Export Progress", writtenCount + " entries written.\n" + errorCollector.errorReport());
            }
        }

        return writtenCount;
    }

    /**
     * Writes one raw line in the exact field order insertRound reads: start, finish, device, type,
     * first name, last name, gender, handedness, position, field, handicap, firearm, ammo, shots,
     * 25-character directions, then one field per tag. Changing the order here requires the same
     * change in insertRound. Returns false and writes nothing when the match details are missing.
     */
    private boolean rawPrintShooterMatch(SimpleDbAdapter dbHelper, Cursor matches,
                                         PrintStream outStream, ErrorCollector errorCollector) {

        boolean writtenSuccessfully;
        int shooterIdIndex = matches.getColumnIndexOrThrow("shooter_id");
        int shotsIndex = matches.getColumnIndexOrThrow("shots");
        int matchIdIndex = matches.getColumnIndexOrThrow("match_id");
        int firearmIdIndex = matches.getColumnIndexOrThrow("firearm_id");
        int ammoIdIndex = matches.getColumnIndexOrThrow("ammo_id");
        int positionIndex = matches.getColumnIndexOrThrow("position");

        String shots = matches.getString(shotsIndex);
        Long matchId = matches.getLong(matchIdIndex);
        Long firearmId = matches.getLong(firearmIdIndex);
        Long ammoId = matches.getLong(ammoIdIndex);
        Long shooterId = matches.getLong(shooterIdIndex);
        Long position = matches.getLong(positionIndex);

        // Get the detailed match information
        Cursor matchDetails = dbHelper.fetchMatchDetails(matchId);
        if (!matchDetails.moveToLast()) {
            matchDetails.close();
            Log.e("Export", "Failed to find match details " + matchId);
            // The error is both logged and collected, so it appears in the final export report.
            errorCollector.reportError("Failed to find match details " + matchId);
            writtenSuccessfully = false;
        } else {
            // Print Match Info
            printMatchStart(matchDetails, outStream);
            outStream.print(",");
            printMatchFinish(matchDetails, outStream);
            outStream.print(",");
            printMatchDevice(matchDetails, outStream);
            outStream.print(",");
            printMatchType(matchDetails, outStream);
            outStream.print(",");
            // Reference ShooterName
            printShooterDetails(dbHelper, shooterId, outStream, true);
            outStream.print("," + position + ",");
            //FieldName (from MatchDetails)
            printField(dbHelper, matchDetails, outStream);
            outStream.print(",");
            // Handicap
            printHandicap(dbHelper, matches, outStream);
            // FirearmName
            outStream.print(Encodings.encodeCSV(dbHelper.getFirearmName(firearmId)) + ",");
            // AmmoName
            outStream.print(Encodings.encodeCSV(dbHelper.getAmmoName(ammoId)) + ",");
            // Shot characters are written as stored, unencoded, and come back on import as a
            // single field.
            outStream.print(shots + ",");
            printDirections(dbHelper, matches, outStream, false, false);
            outStream.print(",");
            //Tags
            printNotesEntries(dbHelper, matchId, outStream);

            outStream.println();
            matchDetails.close();
            writtenSuccessfully = true;
        }

        return writtenSuccessfully;
    }

    /**
     * Rebuilds one shooter match from a decoded raw line. The first 15 fields follow the order
     * rawPrintShooterMatch writes, and every later field is a tag name. Ammo, field, firearm,
     * shooter, match and tag ids come from the dbHelper fetchOrInsert calls. A shooter-match row
     * is then created by type, and each tag is linked to the match. Missing fields throw
     * ArrayIndexOutOfBoundsException, and loadRawLines catches it.
     */
    private void insertRound(SimpleDbAdapter dbHelper, String[] parts) {
        int curIndex = 0;
        String start = parts[curIndex++];
        String finish = parts[curIndex++];
        String device = parts[curIndex++];
        String type = parts[curIndex++];
        String firstName = parts[curIndex++];
        String lastName = parts[curIndex++];
        String gender = parts[curIndex++];
        String handedness = parts[curIndex++];
        String position = parts[curIndex++];
        String field = parts[curIndex++];
        String handicap = parts[curIndex++];
        String firearm = parts[curIndex++];
        String ammo = parts[curIndex++];
        String shots = parts[curIndex++];
        String directions = parts[curIndex++];
        int tagIndexStart = curIndex;

        int matchTypeId = Matches.stringMatchTypeToInt(type);
        // A non-numeric position throws NumberFormatException here, before any database call is
        // made for this line.
        long positionId = Long.valueOf(position);
        long ammoId = dbHelper.fetchOrInsertAmmo(ammo);
        long fieldId = dbHelper.fetchOrInsertField(field);
        long firearmId = dbHelper.fetchOrInsertFirearm(firearm);
        long shooterId = dbHelper.fetchOrInsertShooter(firstName, lastName, handedness, gender);
        long matchId = dbHelper.fetchOrInsertMatch(start, finish, matchTypeId, device, fieldId);

        ArrayList<Long> tagIds = new ArrayList<Long>();
        for(int i = tagIndexStart;i < parts.length;i++) {
            long tagId = dbHelper.fetchOrInsertTag(parts[i]);
            tagIds.add(tagId);
        }

        long shootersMatchId = -1;
        // Only trap parses the handicap and passes the directions. A non-numeric handicap throws
        // after the ammo, field, firearm, shooter, match and tag calls above have already run.
        // Types outside these five leave the id at -1.
        switch(matchTypeId) {
            case Matches.MatchTypes.SKEET:
                shootersMatchId = dbHelper.createSkeetShooterMatch(matchId, shooterId, firearmId, ammoId, positionId, shots);
                break;
            case Matches.MatchTypes.TRAP:
                long handicapId = Long.valueOf(handicap);
                shootersMatchId = dbHelper.createTrapShooterMatch(matchId, shooterId, firearmId, ammoId, positionId, handicapId, shots, directions);
                break;
            case Matches.MatchTypes.FIVE_STAND:
                shootersMatchId = dbHelper.createFiveStandShooterMatch(matchId, shooterId, firearmId, ammoId, positionId, shots);
                break;
            case Matches.MatchTypes.DOUBLES_SKEET:
                shootersMatchId = dbHelper.createDoublesSkeetShooterMatch(matchId, shooterId, firearmId, ammoId, positionId, shots);
                break;
            case Matches.MatchTypes.INTERNATIONAL_SKEET:
                shootersMatchId = dbHelper.createInternationalSkeetShooterMatch(matchId, shooterId, firearmId, ammoId, positionId, shots);
                break;
            default:
                break;
        }
        // A failed or unknown-type insert is only logged. The tags below are still linked to the
        // match.
        if (shootersMatchId < 0) {
            Log.e("Export", "Failed to insert shooter match");
        }

        for(long tagId:tagIds) {
            dbHelper.linkTagToMatch(matchId, tagId);
        }
    }

    /**
     * Maps each original device to a start value from fetchMatchDevicesByStart. Rows are read in
     * cursor order and put() overwrites, so each device keeps the start of the last row returned
     * for it. Built once, before any line is inserted, so imported lines are compared against the
     * database as it was before the import.
     */
    private Map<String, String> buildDeviceLimitMap(SimpleDbAdapter dbHelper) {
        Cursor devicesList = dbHelper.fetchMatchDevicesByStart();
        Map<String, String> result = new HashMap<String, String>();

        for ( boolean matchesLeft = devicesList.moveToFirst(); matchesLeft; matchesLeft = devicesList.moveToNext()) {
            int deviceIndex = devicesList.getColumnIndexOrThrow("original_device");
            int startIndex = devicesList.getColumnIndexOrThrow("start");
            String device = devicesList.getString(deviceIndex);
            String start = devicesList.getString(startIndex);

            result.put(device, start);
        }
        devicesList.close();
        return result;
    }

    /**
     * Reads the lines after the version line and inserts each whose device is unknown or whose
     * start sorts after that device's stored start. Start and device are taken from the raw split
     * before unencodeCSVParts, which works because both are written unencoded. Example: with
     * stored start "b" for a device, a line starting "a" or "b" is skipped and a line starting "c"
     * is inserted. Any invalid line or read failure ends the whole import with one error. Returns
     * the count inserted.
     */
    private int loadRawLines(BufferedReader reader, Map<String, String> deviceLimitsMap, SimpleDbAdapter dbHelper, ErrorCollector errorCollector, ProgressDialog progressDialog) {
        int numberLoaded = 0;

        String curLine;
        try {
            curLine = reader.readLine();
        } catch (IOException e) {
            errorCollector.reportError("Failed to read line");
            return numberLoaded;
        }
        // update is throttled, so this message may not appear if the dialog changed too recently.
        progressDialog.update("Import", "Skipping to new records");
        while (null != curLine) {
            String[] parts = curLine.split(",");
            // A line with fewer than three fields has no device to check and ends the import
            // instead of being skipped.
            if (parts.length < 3) {
                errorCollector.reportError("Invalid line in raw file");
                break;
            }
            String eventTime = parts[0];
            String shooterDevice = parts[2];
            String lastEntryForDevice = deviceLimitsMap.get(shooterDevice);

            // If weve never heard from this device before or this is more recent than what we
            // have then insert it
            if( null == lastEntryForDevice || lastEntryForDevice.compareTo(eventTime) < 0) {
                parts = unencodeCSVParts(parts);
                try {
                    insertRound(dbHelper, parts);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                    errorCollector.reportError("Invalid line in raw file");
                    break;
                }
                numberLoaded++;
                // A dismissed dialog stops the import after the current insert.
                if (!progressDialog.isActive()) {
                    break;
                } else {
                    progressDialog.update("Import", numberLoaded + " entries added.\n" + errorCollector.errorReport());
                }
            }
            try{
                curLine = reader.readLine();
            } catch (IOException e) {
                errorCollector.reportError("Failed to read line");
                break;
            }
        }
        return numberLoaded;
    }

    /**
     * Consumes the first line of the reader and accepts it only if it equals the running app's
     * versionName exactly. The reader must therefore be at the start of the file, and after this
     * call loadRawLines begins at the first data line. Reports an empty file, a read failure, a
     * missing package or a mismatch through the collector and returns false.
     */
    boolean validateVersionMatch(BufferedReader reader, ErrorCollector errorCollector) {
        boolean match = false;
        String version;
        try {
            version = reader.readLine();
        } catch (IOException e) {
            errorCollector.reportError("Error reading input file");
            return match;
        }
        if ( null == version ) {
            errorCollector.reportError("Input file is empty\n");
        } else {
            PackageInfo pInfo;
            String versionName;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                errorCollector.reportError("Failed to read current version\n");
                return match;
            }
            if (!versionName.equals(version)) {
                errorCollector.reportError("Version Mismatch. Current Version: " + versionName + " Rawfile Version: " + version);
            } else {
                match = true;
            }
        }
        return match;
    }

    /**
     * Opens the file, checks the version line, then opens the database, builds the device map and
     * loads the lines, closing the database and then the reader. The map must be built before
     * loadRawLines so the newer-than check uses pre-import data. Errors from closing the reader
     * are ignored, and a file that cannot be opened or fails the version check loads nothing.
     */
    private int loadRawData(String filePath, ErrorCollector errorCollector, ProgressDialog progressDialog) {
        BufferedReader reader;
        int numberLoaded = 0;

        try {
            reader = new BufferedReader(new FileReader(filePath));
        } catch (FileNotFoundException e) {
            errorCollector.reportError("Cannot open file: " + filePath);
            return numberLoaded;
        }
        // forceUpdate is used here because update would be suppressed within the throttle interval
        // after the dialog was shown.
        progressDialog.forceUpdate("Import", "Calculating records to update");
        if ( !validateVersionMatch(reader, errorCollector)) {
            try {
                reader.close();
            } catch (IOException e) {
            }
            return numberLoaded;
        }

        SimpleDbAdapter dbHelper  = new SimpleDbAdapter(this);
        dbHelper.open();

        Map<String, String> deviceLimitsMap = buildDeviceLimitMap(dbHelper);

        numberLoaded = loadRawLines(reader, deviceLimitsMap, dbHelper, errorCollector, progressDialog);

        dbHelper.close();

        try {
            reader.close();
        } catch (IOException e) {
        }
        return numberLoaded;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_import_menu);

    }

    private String getExportFilePath() {
        return getFilePath(EXPORT_FILENAME);
    }

    private String getExportShotFilePath() {
        return getFilePath(SHOT_EXPORT_FILENAME);
    }

    private String getRawExportFilePath() {
        return getFilePath(RAW_EXPORT_FILENAME);
    }

    /**
     * Uses the public Downloads directory when external storage is mounted, and the app's internal
     * files directory otherwise. This directory holds all three export files and is also where the
     * import file browser starts.
     */
    private String getMediaPath() {
        String resultPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File extFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            resultPath = extFile.getAbsolutePath();
        } else {
            File intFile = getFilesDir();
            resultPath = intFile.getAbsolutePath();
        }
        return resultPath;
    }

    private String getFilePath(String filename) {
        return getMediaPath() + File.separator + filename;
    }

    /**
     * Creates the parent directories and opens the file for writing, replacing any previous
     * export. File.mkdirs also returns false when the directory already exists, so the error log
     * appears in that case as well. On an IOException, including FileNotFoundException, it returns
     * null after posting an alert, and every export thread checks for null before writing.
     */
    private PrintStream openOutputStream(String path) {
        PrintStream outStream = null;


        FileOutputStream fileOutStream;
        try {
            File exportFile = new File(path);
            File parentDir = exportFile.getParentFile();
            boolean mkdirSuccess = parentDir.mkdirs();
            if (!mkdirSuccess) {
                Log.e("Export", "Failed to create output directory");
            }
            exportFile.setReadable(true);
            Log.i("Export", "Writing export data to " + exportFile.getAbsolutePath());

            fileOutStream = new FileOutputStream(exportFile);
            outStream = new PrintStream(fileOutStream);
        } catch (final IOException e1) {
            Log.e("Export", "Export Failure");
            // Exports call this on a worker thread, so the alert is built on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog ad = new AlertDialog.Builder(ExportImportMenuActivity.this).create();
                    ad.setCancelable(false);
                    ad.setMessage("Export Failure: " + e1.getMessage());
                    ad.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                }
            });
        }
        return outStream;
    }

    /**
     * Runs the pretty export off the UI thread. It writes the header, then the skeet, doubles
     * skeet, international skeet, trap and five-stand matches with includeResults false. After
     * closing the file, if the dialog is still showing, it offers the file to a CSV viewer or,
     * when none is installed, to a send chooser.
     */
    class PrettyExportThread implements Runnable {
        final Activity activity;
        final ProgressDialog progressDialog;

        PrettyExportThread(Activity activityIn, ProgressDialog progressDialogIn) {
            activity = activityIn;
            progressDialog = progressDialogIn;
        }

        @Override
        public void run() {
            PrintStream outStream = openOutputStream(getExportFilePath());
            Cursor matches;
            long recordsWritten = 0;
            if ( null != outStream ) {
                SimpleDbAdapter dbHelper = new SimpleDbAdapter(activity);
                dbHelper.open();
                // Called before any cursor is fetched, so the export sees the database after
                // cleanupOrphanMatches has run.
                dbHelper.cleanupOrphanMatches();

                outStream.print("Date");
                outStream.print(", Type, ");
                printShooterHeader(outStream);
                outStream.print(", Position");
                outStream.print(", Field");
                outStream.print(", Handicap");
                outStream.print(", Firearm");
                outStream.print(", Ammo");
                outStream.print(", Notes");

                // SHOT_COUNT result headers and 25 direction headers, matching the columns
                // prettyPrintShooterMatches writes in single-row mode.
                for ( int shotNumber = 0 ; shotNumber < SHOT_COUNT ; shotNumber++ ) {
                    outStream.print(", result" + (shotNumber + 1));
                }
                for ( int shotNumber = 0 ; shotNumber < 25 ; shotNumber++ ) {
                    outStream.print(", direction" + (shotNumber + 1));
                }

                outStream.println();

                matches = dbHelper.fetchAllSkeetShooterMatches();
                progressDialog.setMessagePrefix("Skeet: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, false, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllDoublesSkeetShooterMatches();
                progressDialog.setMessagePrefix("Doubles Skeet: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, false, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllInternationalSkeetShooterMatches();
                progressDialog.setMessagePrefix("International Skeet: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, false, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllTrapShooterMatches();
                progressDialog.setMessagePrefix("Trap: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, false, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllFiveStandShooterMatches();
                progressDialog.setMessagePrefix("Five Stand: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, false, outStream, progressDialog);
                matches.close();

                outStream.flush();
                outStream.close();
                dbHelper.close();
                // The success message and the viewer are skipped once the dialog has been
                // dismissed, which the write loops also treat as cancel.
                if ( progressDialog.isActive() ) {
                    progressDialog.forceUpdate("Export Finished", "Wrote " + recordsWritten + " entries to " + getExportFilePath() + ".");
                    Intent intent = new Intent();
                    File theFile = new File(getExportFilePath());
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(theFile), "text/csv");
                    // An empty queryIntentActivities result means no app handles a CSV view
                    // intent, so the file is sent as an attachment instead.
                    boolean handlerExists = !getPackageManager().queryIntentActivities(
                            intent, 0).isEmpty();
                    if (handlerExists) {
                        startActivity(Intent.createChooser(intent, "View CSV"));
                    } else {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shotgun Scorecard Data");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "See Attached");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(theFile));
                        startActivity(Intent.createChooser(sendIntent, "Send Mail"));
                    }
                }
            }
        }
    }

    /**
     * Runs the per-shot export with the same flow as the pretty export but with includeResults
     * true. The header ends with Station, Shot, Result and Direction to match the four fields
     * added to each shot line. The reported count is of shooter matches, each written as
     * SHOT_COUNT lines.
     */
    class ShotExportThread implements Runnable {
        final Activity activity;
        final ProgressDialog progressDialog;

        ShotExportThread(Activity activityIn, ProgressDialog progressDialogIn) {
            activity = activityIn;
            progressDialog = progressDialogIn;
        }

        @Override
        public void run() {
            PrintStream outStream = openOutputStream(getExportShotFilePath());
            Cursor matches;
            long recordsWritten = 0;
            if ( null != outStream ) {
                SimpleDbAdapter dbHelper = new SimpleDbAdapter(activity);
                dbHelper.open();
                dbHelper.cleanupOrphanMatches();

                outStream.print("Date");
                outStream.print(", Type, ");
                printShooterHeader(outStream);
                outStream.print(", Position");
                outStream.print(", Field");
                outStream.print(", Handicap");
                outStream.print(", Firearm");
                outStream.print(", Ammo");
                outStream.print(", Notes");
                outStream.print(", Station");
                outStream.print(", Shot");
                outStream.print(", Result");
                outStream.print(", Direction");

                outStream.println();

                matches = dbHelper.fetchAllSkeetShooterMatches();
                progressDialog.setMessagePrefix("Skeet: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, true, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllDoublesSkeetShooterMatches();
                progressDialog.setMessagePrefix("Doubles Skeet: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, true, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllInternationalSkeetShooterMatches();
                progressDialog.setMessagePrefix("International Skeet: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, true, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllTrapShooterMatches();
                progressDialog.setMessagePrefix("Trap: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, true, outStream, progressDialog);
                matches.close();

                matches = dbHelper.fetchAllFiveStandShooterMatches();
                progressDialog.setMessagePrefix("Five Stand: ");
                recordsWritten += prettyPrintShooterMatches(dbHelper, matches, true, outStream, progressDialog);
                matches.close();

                outStream.flush();
                outStream.close();
                dbHelper.close();
                if ( progressDialog.isActive() ) {
                    progressDialog.forceUpdate("Export Finished", "Wrote " + recordsWritten + " entries to " + getExportShotFilePath() + ".");
                    Intent intent = new Intent();
                    File theFile = new File(getExportShotFilePath());
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(theFile), "text/csv");
                    boolean handlerExists = !getPackageManager().queryIntentActivities(
                            intent, 0).isEmpty();
                    if (handlerExists) {
                        startActivity(Intent.createChooser(intent, "View CSV"));
                    } else {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shotgun Scorecard Data");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "See Attached");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(theFile));
                        startActivity(Intent.createChooser(sendIntent, "Send Mail"));
                    }
                }
            }
        }
    }


    /**
     * Runs the raw export: the first line is the app's versionName, or "unknown" if it cannot be
     * read, and validateVersionMatch compares it on import. All five type cursors are fetched up
     * front and merged by rawPrintShooterMatches, then closed. Unlike the other exports, the final
     * report is shown even when the file could not be opened, and then it shows zero records.
     */
    class RawExportThread implements Runnable {
        final Activity activity;
        final ProgressDialog progressDialog;

        RawExportThread(Activity activityIn, ProgressDialog progressDialogIn) {
            activity = activityIn;
            progressDialog = progressDialogIn;
        }

        @Override
        public void run() {
            ErrorCollector errorCollector = new ErrorCollector();
            PrintStream outStream = openOutputStream(getRawExportFilePath());
            Cursor matches;
            long recordsWritten = 0;
            if ( null != outStream ) {
                SimpleDbAdapter dbHelper = new SimpleDbAdapter(activity);
                dbHelper.open();
                dbHelper.cleanupOrphanMatches();

                PackageInfo pInfo;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    outStream.print(version);
                } catch (PackageManager.NameNotFoundException e) {
                    outStream.print("unknown");
                    e.printStackTrace();
                }

                outStream.println();
                ArrayList<Cursor> matchesList = new ArrayList<Cursor>();
                matches = dbHelper.fetchAllSkeetShooterMatches();
                Cursor doublesSkeetMatches = dbHelper.fetchAllDoublesSkeetShooterMatches();
                Cursor internationalSkeetMatches = dbHelper.fetchAllInternationalSkeetShooterMatches();
                Cursor trapMatches = dbHelper.fetchAllTrapShooterMatches();
                Cursor fiveStandMatches = dbHelper.fetchAllFiveStandShooterMatches();
                matchesList.add(matches);
                matchesList.add(doublesSkeetMatches);
                matchesList.add(internationalSkeetMatches);
                matchesList.add(trapMatches);
                matchesList.add(fiveStandMatches);
                recordsWritten += rawPrintShooterMatches(dbHelper, matchesList, outStream, errorCollector, progressDialog);
                matches.close();
                doublesSkeetMatches.close();
                internationalSkeetMatches.close();
                trapMatches.close();
                fiveStandMatches.close();

                outStream.flush();
                outStream.close();
                dbHelper.close();
            }
            progressDialog.forceUpdate("Export Finished",
                    recordsWritten + " records written to " + getRawExportFilePath() + ".\n" + errorCollector.errorReport());
        }
    }

    /**
     * Wraps an AlertDialog that is shown as soon as it is built, so it must be constructed on the
     * UI thread, as the click handlers and onActivityResult do. Worker threads call update for
     * throttled progress and forceUpdate for final messages. Both post changes to the UI thread.
     * isActive reports whether the dialog is still showing, and every loop treats a dismissed
     * dialog as a request to stop.
     */
    private class ProgressDialog {
        private final AlertDialog progressDialog;
        private final Activity activity;
        private final long minUpdate;
        private long lastUpdate;
        /**
         * Set before each match type's export. Only update adds it to the message, not
         * forceUpdate.
         */
        private String prefix = "";

        public ProgressDialog(Activity activityIn, long updateFrequency, String title, String message) {
            this.activity = activityIn;
            progressDialog = new AlertDialog.Builder(activity).create();
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            minUpdate = updateFrequency;
            progressDialog.show();
            lastUpdate = System.currentTimeMillis();
        }

        public void setMessagePrefix(String target) {
            this.prefix = target;
        }

        public void update(String title, String message) {
            long now = System.currentTimeMillis();
            // Example: with minUpdate 5000 and the last update at 0 ms, calls at 3000 ms are
            // dropped and a call at 6000 ms is shown and becomes the new reference time.
            if( now - lastUpdate > minUpdate) {
                forceUpdate(title, prefix + message);
                lastUpdate = now;
            }
        }

        public void forceUpdate(final String title, final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    // Invalidating the focused view, when there is one, asks it to redraw with the
                    // new text.
                    if ( null != progressDialog.getCurrentFocus() ) {
                        progressDialog.getCurrentFocus().invalidate();
                    }
                }
            });
        }

        public boolean isActive() {
            return progressDialog.isShowing();
        }
    }

    /**
     * Runs loadRawData off the UI thread for the path chosen in the file selector, then always
     * shows the count inserted and the error report.
     */
    class RawImportThread implements Runnable {
        final Activity activity;
        final ProgressDialog progressDialog;
        final String filePath;

        RawImportThread(Activity activityIn, ProgressDialog progressDialogIn, String filePathIn) {
            activity = activityIn;
            progressDialog = progressDialogIn;
            filePath = filePathIn;
        }

        @Override
        public void run() {
            ErrorCollector errorCollector = new ErrorCollector();
            int recordsRead = loadRawData(filePath, errorCollector, progressDialog);
            progressDialog.forceUpdate("Import Finished", recordsRead + " entries added.\n" + errorCollector.errorReport());
        }
    }

    private class CursorPointerComparator implements Comparator<CursorPointer> {
        @Override
        public int compare(CursorPointer x, CursorPointer y) {
            // Orders pointers by the string order of their start values, so the PriorityQueue
            // polls the smallest start first.
            return x.date.compareTo(y.date);
        }
    }

    /**
     * Pairs a cursor with the start of the row it currently points to. The start is not refreshed
     * when the cursor moves, so rawPrintShooterMatches builds a new pointer after each move.
     */
    private class CursorPointer {
        public CursorPointer(Cursor cursorIn, String dateIn) {
            this.cursor = cursorIn;
            this.date = dateIn;
        }
        public Cursor cursor;
        public String date;
    }

    public void prettyExportClick(View view) {
        // The 5000 ms interval limits progress text changes to about one every five seconds. The
        // export then runs on a new thread, so the click returns at once.
        ProgressDialog progressDialog = new ProgressDialog(this, 5000, "Export", "Starting");
        PrettyExportThread runThread = new PrettyExportThread(this, progressDialog);
        (new Thread(runThread)).start();
    }

    public void shotExportClick(View view) {
        ProgressDialog progressDialog = new ProgressDialog(this, 5000, "Export", "Starting");
        ShotExportThread runThread = new ShotExportThread(this, progressDialog);
        (new Thread(runThread)).start();
    }

    public void rawExportClick(View view) {
        ProgressDialog progressDialog = new ProgressDialog(this, 5000, "Export", "Starting");
        RawExportThread runThread = new RawExportThread(this, progressDialog);
        (new Thread(runThread)).start();
    }

    /**
     * The chosen file comes back in onActivityResult as the "SelectedFile" extra, and the browser
     * starts in the export directory.
     */
    public void rawImportClick(View view) {
        // Run a FileSelector
        Intent i = new Intent(this, FileSelectorActivity.class);
        i.putExtra("StartingPath", getMediaPath());
        startActivityForResult(i, ActivityRequestCodes.IMPORT_FILE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the selector, is logged and
        // ignored before the request code is checked.
        if ( resultCode != RESULT_OK ) {
            Log.e("Export", "Failed intent result");
            return;
        }

        switch(requestCode) {
            case ActivityRequestCodes.IMPORT_FILE_SELECT:
                String filePath = data.getStringExtra("SelectedFile");
                // A null path starts no import and shows no dialog.
                if ( null != filePath) {
                    ProgressDialog progressDialog = new ProgressDialog(this, 5000, "Import", "Starting");
                    RawImportThread runThread = new RawImportThread(this, progressDialog, filePath);
                    (new Thread(runThread)).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the CSV help. The pretty export's path is appended to the layout's path text, and the
     * HTML help string is rendered with clickable links.
     */
    public void csvHelpClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.export_import_menu_export_help_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.export_help_dialog,
                (ViewGroup) findViewById(android.R.id.content).getRootView(), false);
        TextView usageText = (TextView) layout.findViewById(R.id.export_import_help_path);
        String str = usageText.getText() + getExportFilePath();
        usageText.setText(str);
        TextView helpText = (TextView) layout.findViewById(R.id.export_import_help_text);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.export_import_menu_export_csv_help_text));
        helpText.setText(spanned);
        builder.setView(layout);
        builder.show();
    }

    /**
     * Same dialog as csvHelpClick, but with the raw export path and the raw help text.
     */
    public void rawHelpClick(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.export_import_menu_export_help_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.export_help_dialog,
                (ViewGroup) findViewById(android.R.id.content).getRootView(), false);
        TextView usageText = (TextView) layout.findViewById(R.id.export_import_help_path);
        String str = usageText.getText() + getRawExportFilePath();
        usageText.setText(str);
        TextView helpText = (TextView) layout.findViewById(R.id.export_import_help_text);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.export_import_menu_export_raw_help_text));
        helpText.setText(spanned);
        builder.setView(layout);
        builder.show();
    }
}
