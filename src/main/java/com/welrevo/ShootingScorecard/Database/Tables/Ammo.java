package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rows are never deleted here. inactivateAmmo clears ACTIVE, so getName and fetch can still
 * resolve the id while fetchAllActive hides the row.
 */
public class Ammo {
    static final String TABLE = "ammo";

    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String ACTIVE = "active"; //0 = false; 1 = true


    /**
     * Create ammo table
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
            throw new RuntimeException("Ammo upgrade not yet implemented");
        }
    }

    /**
     * Destroy table
     */
    public static void destroy(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Create a new ammo with the provided name and make it active.
     */
    public static long createAmmo(SQLiteDatabase db, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NAME, name);
        initialValues.put(ACTIVE, 1);
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return db.insert(TABLE, null, initialValues);
    }

    /**
     * Update the ammo using the details provided.
     */
    public static boolean updateAmmo(SQLiteDatabase db, long rowId, String name) {
        ContentValues args = new ContentValues();
        args.put(NAME, name);
        // True only when a row with this id was changed. Inactive rows can still be renamed.
        return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
    }

    /**
     * Inactivate the given ammo
     */
    public static boolean inactivateAmmo(SQLiteDatabase db, long rowId) {
        ContentValues args = new ContentValues();
        args.put(ACTIVE, 0);
        return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
    }

    /**
     * Get a Cursor over all active ammo details. Does not retrieve ammo where the id is found in the
     * passed in array.
     *
     * @return Cursor over all active ammo
     */
    public static Cursor fetchAllActive(SQLiteDatabase db, long[] excludedAmmo) {
        String notClause = "";
        // An empty array adds no NOT IN clause, so every active row is returned. Example: {3, 7}
        // appends " AND _id NOT IN (3, 7)".
        if (excludedAmmo.length > 0) {
            notClause = " AND " + ID + " NOT IN (" + excludedAmmo[0];
            for (int a = 1; a < excludedAmmo.length; a++) {
                notClause += ", " + excludedAmmo[a];
            }
            notClause += ")";
        }
        return db.query(TABLE, new String[]{ID, NAME}, ACTIVE + "= 1" + notClause, null, null, null,
                        null);
    }

    /**
     * The cursor is moved to the first row but returned even when empty, so callers must check the
     * count. The caller closes it.
     */
    public static Cursor fetch(SQLiteDatabase db, long rowId) {
        Cursor mCursor = db.query(true, TABLE, new String[]{ID, NAME}, ID + "=" + rowId, null, null,
                                  null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return a Cursor positioned at the ammo that matches the given name
     *
     * @return Cursor positioned to matching ammo, or null if not found
     */
    public static Cursor fetch(SQLiteDatabase db, String name) {
        // String.valueOf turns a null name into the text "null" before binding.
        Cursor mCursor = db.query(true, TABLE, new String[]{ID, NAME}, NAME + "=?",
                                  new String[]{String.valueOf(name)}, null, null, null, null);

        if ((mCursor != null) && (!mCursor.moveToFirst())) {
            //Gracefully close the cursor if no match is found
            mCursor.close();
            mCursor = null;
        }
        return (mCursor);
    }

    /**
     * Returns an empty string when no row has this id. The cursor is closed on both paths.
     */
    public static String getName(SQLiteDatabase db, long id) {
        String ammoName = "";
        Cursor fieldCursor = db.query(true, TABLE, new String[]{NAME}, ID + "=" + id, null, null, null, null,
                                      null);
        if (fieldCursor != null) {
            if (fieldCursor.moveToFirst()) {
                int name_col = fieldCursor.getColumnIndexOrThrow(NAME);
                ammoName = fieldCursor.getString(name_col);
            }
            fieldCursor.close();
        }
        return ammoName;
    }
}
