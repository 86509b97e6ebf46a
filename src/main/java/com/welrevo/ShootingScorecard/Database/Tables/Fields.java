package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rows are never deleted here. inactivateField clears ACTIVE, so getName and fetch can still
 * resolve the id while fetchAllActive hides the row.
 */
public class Fields {
    static final String TABLE = "field";

    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String ACTIVE = "active"; //0 = false; 1 = true


    /**
     * Create field table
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
            throw new RuntimeException("Field upgrade not yet implemented");
        }
    }

    /**
     * Destroy table
     */
    public static void destroy(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Create a new field with the provided name and make it active.
     */
    public static long createField(SQLiteDatabase db, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NAME, name);
        initialValues.put(ACTIVE, 1);
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return db.insert(TABLE, null, initialValues);
    }

    /**
     * Update the field using the details provided.
     */
    public static boolean updateField(SQLiteDatabase db, long rowId, String name) {
        ContentValues args = new ContentValues();
        args.put(NAME, name);
        // True only when a row with this id was changed. Inactive fields can still be renamed.
        return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
    }

    /**
     * Inactivate the given field
     */
    public static boolean inactivateField(SQLiteDatabase db, long rowId) {
        ContentValues args = new ContentValues();
        args.put(ACTIVE, 0);
        return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
    }

    /**
     * Get a Cursor over all active fields details. Does not retrieve fields where the id is found in the
     * passed in array.
     *
     * @return Cursor over all active fields
     */
    public static Cursor fetchAllActive(SQLiteDatabase db, long[] excludedFields) {
        String notClause = "";
        // An empty array adds no NOT IN clause, so every active row is returned. Example: {2, 5}
        // appends " AND _id NOT IN (2, 5)".
        if (excludedFields.length > 0) {
            notClause = " AND " + ID + " NOT IN (" + excludedFields[0];
            for (int f = 1; f < excludedFields.length; f++) {
                notClause += ", " + excludedFields[f];
            }
            notClause += ")";
        }
        return db.query(TABLE, new String[]{ID, NAME}, ACTIVE + "= 1" + notClause, null, null, null,
                        null);
    }

    /**
     * Return a Cursor positioned at the field that matches the given rowId
     *
     * @return Cursor positioned to matching field, or null if not found
     */
    public static Cursor fetch(SQLiteDatabase db, long rowId) {
        // The lookup includes inactive fields, so ids stored on old matches still resolve. The
        // caller closes a non-null cursor.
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
     * Return a Cursor positioned at the field that matches the given name
     *
     * @return Cursor positioned to matching field, or null if not found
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
     * Returns an empty string when no row has this id. The cursor is closed on both branches.
     */
    public static String getName(SQLiteDatabase db, long id) {
        String fieldName = "";
        Cursor fieldCursor = db.query(true, TABLE, new String[]{NAME}, ID + "=" + id, null, null, null, null,
                                      null);
        if (fieldCursor != null) {
            if (fieldCursor.moveToFirst()) {
                int name_col = fieldCursor.getColumnIndexOrThrow(NAME);
                fieldName = fieldCursor.getString(name_col);
                fieldCursor.close();
            } else {
                fieldCursor.close();
            }
        }
        return fieldName;
    }
}
