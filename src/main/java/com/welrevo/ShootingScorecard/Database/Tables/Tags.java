package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Tag names are not unique. createTag accepts duplicates, and fetch by name sits on the first
 * match.
 */
public class Tags {

	// Table name
	static final String TABLE = "tags";
	
	// Table field keys
	public static final String ID = "_id";
	public static final String NAME = "name";
	
	// Create string
	static final String CREATE = "create table " + TABLE + 
			" (" + 
				ID + " integer primary key autoincrement, " +
				NAME + " string not null" + 
			");";
	
	/** Create tags table. */
	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE);
	}
	
	/**
	 * Upgrade the Tags table.
	 * @param oldVersion Version of the existing database
	 * @param newVersion Version of the incoming database
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, 
	int newVersion) {
		// Tags arrived at version 4, so every older source version gets the table.
		if (oldVersion <= 3) {
			create(db);
		}
		// Source versions above 7 throw until an upgrade step is added.
		if (oldVersion > 7)
			throw new RuntimeException("Tags upgrade not yet implemented");
	}
		
	/** Delete tags table */
	public static void destroy(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}
	
	/**
	 * Create a new Tag using the name provided. If the tag is successfully
	 * created return the new rowId for that tag, otherwise return a -1 to
	 * indicate failure.
	 * 
	 * @param name
	 * @return rowId/-1
	 */
	public static long createTag(SQLiteDatabase db, String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, name);

		return db.insert(TABLE, null, initialValues);
	}

	/**
	 * Update the tag using the details provided. The tag to be updated is
	 * specified using the rowId, and it is altered to use the name value passed in.
	 * 
	 * @param rowId
	 * @param name
	 * @return true if the tag was successfully updated, false otherwise
	 */
	public static boolean updateTag(SQLiteDatabase db, long rowId, String name) {
		ContentValues args = new ContentValues();
		args.put(NAME, name);

		return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
	}

	/**
	 * Delete the tag with the given rowId
	 * 
	 * @param rowId
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteTag(SQLiteDatabase db, long rowId) {

		// Returns false when no tag had that id.
		return db.delete(TABLE, ID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all tags in the database.
	 * 
	 * @return Cursor over all tags
	 */
	public static Cursor fetchAll(SQLiteDatabase db) {

		return db.query(TABLE, new String[] {ID, NAME}, null, null, 
				null, null, null);
	}

	/**
	 * Return a Cursor positioned at the tag that matches the given rowId
	 * 
	 * @param rowId
	 * @return Cursor positioned to matching tag, or null if not found
	 */
	public static Cursor fetch(SQLiteDatabase db, long rowId) 
	{
		Cursor mCursor =
			db.query(true, TABLE, new String[] {ID, NAME}, ID + "=" + rowId, 
					null, null, null, null, null);
			// No match gives null instead of an empty cursor; the caller closes a non-null cursor.
			if (mCursor != null && !mCursor.moveToFirst()) {
				mCursor.close();          // <---- closing the cursor 
				mCursor = null;           // <--- assigning to null for the return
			}
			return mCursor;
	}
	
	/**
	 * Return a Cursor positioned at the tag that matches the given name
	 * 
	 * @param name
	 * @return Cursor positioned to matching tag, or null if not found
	 */
	public static Cursor fetch(SQLiteDatabase db, String name) 
	{
		// A null name becomes the text "null" through String.valueOf. DISTINCT does not merge
		// duplicate names because ID is selected.
		Cursor mCursor =
			db.query(true, TABLE, new String[] {ID, NAME}, NAME + "=?", 
					new String[] {String.valueOf(name)}, null, null, null, null);
			if (mCursor != null && !mCursor.moveToFirst()) {
				mCursor.close();          // <---- closing the cursor 
				mCursor = null;           // <--- assigning to null for the return
			}
			return mCursor;
	}
	
	/**
	 * Return a String representing the name of the tag that matches the given rowId
	 * 
	 * @param rowId
	 * @return String representing the name of the tag
	 */
	public static String getName(SQLiteDatabase db, long rowId) 
	{
		// An unknown id gives "" rather than null.
		String result = "";
		Cursor mCursor =
				db.query(true, TABLE, new String[] {NAME},
						ID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			int nameIndex = mCursor.getColumnIndexOrThrow(NAME);
			result = mCursor.getString(nameIndex);
		}
		if (mCursor != null) {
			mCursor.close();		// <---- closing the cursor 
		}
		return result;
	}

	
}
