package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rows are never deleted here. inactivateFirearm clears ACTIVE, so getName and fetch can still
 * resolve the id while fetchAllActive hides the row.
 */
public class Firearms {
    static final String TABLE = "firearms";

    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String ACTIVE = "active"; //0 = false; 1 = true


    /**
     * Create firearms table
     */
    static final String CREATE = "create table " + TABLE + " (" +
            ID + " integer primary key autoincrement, " +
            NAME + " string not null, " +
            ACTIVE + " int not null);";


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
        // Starting versions of 7 or lower need no change to this table. Any later starting version
        // stops the upgrade with an exception.
        if (fromVersion > 7) {
            throw new RuntimeException("Firearms upgrade not yet implemented");
        }
    }

    /**
     * Destroy table
     */
    public static void destroy(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Create a new firearm with the provided name and make it active.
     */
    public static long createFirearm(SQLiteDatabase db, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NAME, name);
        initialValues.put(ACTIVE, 1);
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return db.insert(TABLE, null, initialValues);
    }

    /**
     * Update the firearm using the details provided.
     */
    public static boolean updateFirearm(SQLiteDatabase db, long rowId, String name) {
        ContentValues args = new ContentValues();
        args.put(NAME, name);
        // True only when a row with this id was changed. Inactive firearms can still be renamed.
        return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
    }

    /**
     * Inactivate the given firearm
     */
    public static boolean inactivateFirearm(SQLiteDatabase db, long rowId) {
        ContentValues args = new ContentValues();
        args.put(ACTIVE, 0);
        return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
    }

    /**
     * Get a Cursor over all active firearms details. Does not retrieve firearms where the id is found in the
     * passed in array.
     *
     * @return Cursor over all active firearms
     */
    public static Cursor fetchAllActive(SQLiteDatabase db, long[] excludedFirearms) {
        String notClause = "";
        // An empty array adds no NOT IN clause, so every active row is returned. Example: {4, 9}
        // appends " AND _id NOT IN (4, 9)".
        if (excludedFirearms.length > 0) {
            notClause = " AND " + ID + " NOT IN (" + excludedFirearms[0];
            for (int f = 1; f < excludedFirearms.length; f++) {
                notClause += ", " + excludedFirearms[f];
            }
            notClause += ")";
        }
        return db.query(TABLE, new String[]{ID, NAME}, ACTIVE + "= 1" + notClause, null, null, null,
                        null);
    }

    /**
     * Returns null when no row has this id, otherwise a cursor on that row, inactive or not. The
     * caller closes it.
     */
    public static Cursor fetch(SQLiteDatabase db, long rowId) {
        Cursor mCursor =
                db.query(true, TABLE, new String[]{ID, NAME}, ID + "=" + rowId, null, null, null, null,
                         null);

        if ((mCursor != null) && (!mCursor.moveToFirst())) {
            //Gracefully close the cursor if no match is found
            mCursor.close();
            mCursor = null;
        }
        return (mCursor);
    }

    /**
     * Return a Cursor positioned at the firearm that matches the given name
     *
     * @return Cursor positioned to matching firearm, or null if not found
     */
    public static Cursor fetch(SQLiteDatabase db, String name) {
        Cursor mCursor =
                db.query(true, TABLE, new String[]{ID, NAME}, NAME + "=?", new String[]{String.valueOf(name)},
                         null, null, null, null);

        if ((mCursor != null) && (!mCursor.moveToFirst())) {
            //Gracefully close the cursor if no match is found
            mCursor.close();
            mCursor = null;
        }
        return (mCursor);
    }

    /**
     * Returns an empty string when no row has this id. The cursor is closed either way.
     */
    public static String getName(SQLiteDatabase db, long id) {
        String firearmName = "";
        Cursor firearmCursor = db.query(true, TABLE, new String[]{NAME}, ID + "=" + id, null, null, null, null,
                                        null);
        if (firearmCursor != null) {
            if (firearmCursor.moveToFirst()) {
                int name_col = firearmCursor.getColumnIndexOrThrow(NAME);
                firearmName = firearmCursor.getString(name_col);
            }
            firearmCursor.close();
        }
        return firearmName;
    }

}
