package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are stored as fixed-width "yyyy-MM-dd HH:mm:ss" text, so sorting START_TIME as text
 * follows time order. A null FINISH_TIME marks a match still in progress.
 */
public class Matches {
    static final String TABLE = "matches";

    public static final String ID = "_id";
    public static final String START_TIME = "start";
    public static final String FINISH_TIME = "finish";
    public static final String TYPE = "type";
    public static final String ORIGINAL_DEVICE = "original_device";
    public static final String FIELD_ID = "field_id";


    /**
     * Create matches table
     */
    static final String CREATE = "create table " + TABLE + " (" +
            ID + " integer primary key autoincrement, " +
            START_TIME + " datetime not null, " +
            FINISH_TIME + " datetime, " +
            TYPE + " integer not null, " +
            ORIGINAL_DEVICE + " string not null, " +
            FIELD_ID + " integer not null); CREATE INDEX matches_index ON " + TABLE + "(" +
            ID + ");";

    /**
     * These values are stored in TYPE. matchTypeToString and stringMatchTypeToInt must be kept in
     * step with them.
     */
    public static class MatchTypes {
        public static final int SKEET               = 0;
        public static final int TRAP                = 1;
        public static final int FIVE_STAND          = 2;
        public static final int DOUBLES_SKEET       = 3;
        public static final int INTERNATIONAL_SKEET = 4;
    }

    /**
     * Create table
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * Upgrade table
     */
    public static void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        if (fromVersion > 7) {
            throw new RuntimeException("Matches upgrade not yet implemented");
        }
    }

    /**
     * Destroy table
     */
    public static void destroy(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Create a new match using the passed in times
     */
    public static long createMatch(SQLiteDatabase db, Date startTime,
                                   int type, String originalDevice, long fieldId) {
        ContentValues initialValues = new ContentValues();
        // Locale.US keeps the digits ASCII whatever the device locale is, so stored times compare
        // and parse the same everywhere.
        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        initialValues.put(START_TIME, sdfStart.format(startTime));
        initialValues.put(TYPE, type);
        initialValues.put(ORIGINAL_DEVICE, originalDevice);
        initialValues.put(FIELD_ID, fieldId);
        // insertOrThrow raises SQLException on failure instead of returning -1.
        return db.insertOrThrow(TABLE, null, initialValues);
    }

    /**
     * Insert the given match using the passed in times
     */
    public static long insertMatch(SQLiteDatabase db, String startTime, String finishTime,
                                   int type, String originalDevice, long fieldId) {
        // The times are stored as given, so they must already be in the stored layout for sorting
        // and parsing to work.
        ContentValues initialValues = new ContentValues();
        initialValues.put(START_TIME, startTime);
        // An empty finishTime leaves FINISH_TIME null, so the match counts as unfinished. A null
        // finishTime throws NullPointerException.
        if (!finishTime.isEmpty())
            initialValues.put(FINISH_TIME, finishTime);
        initialValues.put(TYPE, type);
        initialValues.put(ORIGINAL_DEVICE, originalDevice);
        initialValues.put(FIELD_ID, fieldId);
        return db.insertOrThrow(TABLE, null, initialValues);
    }

    /**
     * Set the ending time of the given match to the passed in time
     */
    public static boolean finishMatch(SQLiteDatabase db, long matchId, Date finishTime) {
        ContentValues newValues = new ContentValues();
        SimpleDateFormat sdfFinish = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        newValues.put(FINISH_TIME, sdfFinish.format(finishTime));
        return db.update(TABLE, newValues, ID + " = ?",
                         new String[]{String.valueOf(matchId)}) > 0;
    }

    /**
     * Unfinish the given match by resetting the finish time to null.
     */
    public static boolean unfinishMatch(SQLiteDatabase db, long matchId) {
        ContentValues newValues = new ContentValues();
        // Once FINISH_TIME is null again, fetchAllFinishedByDate no longer returns this match.
        newValues.putNull(FINISH_TIME);
        return db.update(TABLE, newValues, ID + " = ?",
                         new String[]{String.valueOf(matchId)}) > 0;
    }

    /**
     * Delete a match from the list of local stored matches
     */
    public static boolean deleteMatch(SQLiteDatabase db, long rowId) {
        // True only when a row was removed. Links in matches_tags are not touched here.
        return db.delete(TABLE, ID + "=" + rowId, null) > 0;
    }

    /**
     * Update the field associated with the given match
     */
    public static long updateField(SQLiteDatabase db, long matchId, long fieldId) {
        ContentValues newValues = new ContentValues();
        newValues.put(FIELD_ID, fieldId);
        // Returns the number of rows changed, 0 when no match has this id.
        return db.update(TABLE, newValues, ID + " = ?",
                         new String[]{String.valueOf(matchId)});
    }

    /**
     * Update the start time of the given match
     */
    public static long updateStartTime(SQLiteDatabase db, long matchId, Date startTime) {
        ContentValues newValues = new ContentValues();
        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        newValues.put(START_TIME, sdfStart.format(startTime));
        return db.update(TABLE, newValues, ID + " = ?",
                         new String[]{String.valueOf(matchId)});
    }


    /**
     * Return a Cursor over the list of all matches that have been completed in the database.
     * This does not include any currently active matches.
     *
     * @return Cursor over all matches
     */
    public static Cursor fetchAllFinishedByDate(SQLiteDatabase db) {
        // Newest first, and matches still in progress are left out.
        return db.query(TABLE, new String[]{ID, START_TIME, FINISH_TIME, TYPE},
                        FINISH_TIME + " IS NOT NULL", null, null, null, START_TIME + " DESC");
    }

    /**
     * Return a Cursor over the list of all local devices related to matches in the database by
     * start time in ascending order.
     *
     * @return Cursor over all devices and matches
     */
    public static Cursor fetchDevicesByStart(SQLiteDatabase db) {
        return db.query(TABLE, new String[]{START_TIME, ORIGINAL_DEVICE}, null, null, null, null,
                        START_TIME + " ASC");
    }

    /**
     * Return a Cursor over the match that matches the given rowId.
     *
     * @return Cursor over the matching match
     */
    public static Cursor fetch(SQLiteDatabase db, long rowId) {
        // Unlike the other fetch, this cursor is not moved to the first row and is never null-ed.
        // The caller positions and closes it.
        return db.query(TABLE, new String[]{ID, START_TIME, FINISH_TIME},
                        ID + "=" + rowId, null, null, null, null, null);
    }

    /**
     * Return a Cursor positioned at the match that matches based on start and finish time,
     * type and field
     *
     * @return Cursor positioned at matching match, or null if not found
     */
    public static Cursor fetch(SQLiteDatabase db, String start, String finish, int type, long fieldId) {
        // TYPE and FIELD_ID are numeric and are concatenated. The times are bound as text and must
        // equal the stored strings exactly. Returns null when nothing matches.
        Cursor mCursor =
                db.query(true, TABLE, new String[]{ID},
                         START_TIME + "=? AND " + FINISH_TIME + "=? AND " +
                         TYPE + "=" + type + " AND " + FIELD_ID + "=" + fieldId,
                         new String[]{String.valueOf(start), String.valueOf(finish)}, null, null, null, null);

        if ((mCursor != null) && (!mCursor.moveToFirst())) {
            //Gracefully close the cursor if no match is found
            mCursor.close();
            mCursor = null;
        }
        return mCursor;
    }

    /**
     * Get all match details for the given row id.
     *
     * @return Cursor over all match details. There should be at most one match detail
     * returned.
     */
    public static Cursor fetchAll(SQLiteDatabase db, long rowId) {
        return db.query(TABLE, new String[]{ID, ORIGINAL_DEVICE, START_TIME, FINISH_TIME, TYPE,
                        FIELD_ID},
                        ID + "=" + rowId, null, null, null, null, null);
    }

    /**
     * Get the start date of the chosen match, or the current date if it cannot be found.
     */
    public static Date getMatchDate(SQLiteDatabase db, long rowid) {
        // The current time is returned both when no row exists and when the stored text fails to
        // parse.
        Date tempDate = new Date();
        String matchStart = getMatchStart(db, rowid);
        if (matchStart != null)
            tempDate = parseDateString(matchStart);
        return tempDate;
    }

    /**
     * Get the entire date of the chosen match, including time down to seconds.
     *
     * @return String representation of the full date including time down to seconds
     */
    public static String getMatchStart(SQLiteDatabase db, long matchId) {
        String matchStart = null;
        Cursor startCursor = null;
        // Returns null when no match has this id, and the cursor is closed on both branches.
        startCursor = db.query(true, TABLE, new String[]{START_TIME}, ID + "=" + matchId,
                               null, null, null, null, null);
        if (startCursor != null) {
            if (startCursor.moveToFirst()) {
                int start_col = startCursor.getColumnIndexOrThrow(START_TIME);
                matchStart = startCursor.getString(start_col);
                startCursor.close();
            } else {
                startCursor.close();
            }
        }
        return matchStart;
    }

    /**
     * dateString must not be null; getMatchDate checks for this first. Text that does not fit the
     * pattern yields the current time instead of an exception.
     */
    public static Date parseDateString(String dateString) {
        Date matchDate = new Date();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
            matchDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // Fall back to the current date
        }
        return matchDate;
    }

    public static long getMatchField(SQLiteDatabase db, long matchId) {
        // -1 is returned when no match has this id.
        long fieldId = -1;
        Cursor fieldCursor =
                db.query(true, TABLE, new String[]{FIELD_ID}, ID + "=" + matchId, null, null,
                         null, null, null);
        if (fieldCursor != null) {
            if (fieldCursor.moveToFirst()) {
                int field_col = fieldCursor.getColumnIndexOrThrow(FIELD_ID);
                fieldId = fieldCursor.getLong(field_col);
            }
            fieldCursor.close();
        }
        return fieldId;
    }

    public static String matchTypeToString(int type) {
        // An unknown type returns an empty string, not an exception.
        String matchType = "";

        switch (type) {
            case MatchTypes.SKEET:
                matchType = "Skeet";
                break;
            case MatchTypes.TRAP:
                matchType = "Trap";
                break;
            case MatchTypes.FIVE_STAND:
                matchType = "FiveStand";
                break;
            case MatchTypes.DOUBLES_SKEET:
                matchType = "DoublesSkeet";
                break;
            case MatchTypes.INTERNATIONAL_SKEET:
                matchType = "InternationalSkeet";
                break;
        }

        return matchType;
    }

    public static int stringMatchTypeToInt(String matchType) {
        int type;
        // This is the inverse of matchTypeToString, and comparison is case-sensitive. Unknown text
        // throws RuntimeException, and a null matchType throws NullPointerException.
        if (matchType.equals("Skeet"))
            type = MatchTypes.SKEET;
        else if (matchType.equals("Trap"))
            type = MatchTypes.TRAP;
        else if (matchType.equals("FiveStand"))
            type = MatchTypes.FIVE_STAND;
        else if (matchType.equals("DoublesSkeet"))
            type = MatchTypes.DOUBLES_SKEET;
        else if (matchType.equals("InternationalSkeet"))
            type = MatchTypes.INTERNATIONAL_SKEET;
        else
            throw new RuntimeException("Unknown match type in conversion: " + matchType);

        return type;
    }

}
