package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Settings are key/value text pairs; KEY is the primary key, so each setting name appears at most
 * once.
 */
public class Settings {
	// Table name
	static final String TABLE = "settings";
	
	// Field keys
	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	// Default Settings List
	public static final String PREFILL_SETTING = "prefill";
	public static final String PREFILL_SETTING_TRUE = "true";
	public static final String PREFILL_SETTING_FALSE = "false";
	
	// Create string
	static final String CREATE = "create table " +  TABLE + " (" +
		KEY + " string primary key, " +
		VALUE + " string not null);";
		
	/** Create the Settings table and any default settings. */
	public static void create(SQLiteDatabase db) {
		
		// Create Settings table
		db.execSQL(CREATE);
		
		// Create default settings
		insertSetting(db, PREFILL_SETTING, PREFILL_SETTING_TRUE);
	}
	
	/**
	 * Upgrade the Settings table.
	 * @param oldVersion Version of the existing database
	 * @param newVersion Version of the incoming database
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The settings table first exists at version 7. Older databases get it here with its
		// defaults and are then treated as version 7.
		if (oldVersion < 7) {
			create(db);
			oldVersion = 7;
		}
		// Any source version above 7 throws, so raising the database version past 7 needs a step
		// added here.
		if (oldVersion > 7)
			throw new RuntimeException("Settings upgrade not yet implemented");
	}
	
	/** Delete Settings table */
	public static void destroy(SQLiteDatabase db) {	
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}
	
	/**
	 * Create a new Setting using the values provided. If the setting is
	 * successfully created return the new rowId for that setting, otherwise 
	 * return a -1 to indicate failure.
	 * 
	 * @param settingName
	 * @param settingValue
	 * @return rowId from creating the new row.
	 */
	public static long insertSetting (SQLiteDatabase db, 
	String settingName, String settingValue) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY, settingName);
		initialValues.put(VALUE, settingValue);

		// A duplicate key breaks the primary key, so insert returns -1 instead of replacing the
		// value.
		return db.insert(TABLE, null, initialValues);
	}

	/**
	 * Update the setting using the provided details.
	 * 
	 * @param settingName
	 * @param settingValue
	 * @return true if the setting was successfully updated, false
	 *         otherwise
	 */
	public static boolean updateSetting(SQLiteDatabase db, 
	String settingName, String settingValue) {
		ContentValues args = new ContentValues();
		args.put(VALUE, settingValue);

		// Returns false when no row has this key; it never inserts a missing setting.
		return db.update(TABLE, args, KEY + "= ?", 
		new String[] {String.valueOf(settingName)}) > 0;
	}

	/**
	 * Retrieve the value of the setting that matches the given key.
	 * 
	 * @param key
	 * @return Value of the matching setting, or an empty String if not found
	 */
	public static String readSetting(SQLiteDatabase db, String key) 
	{
		// A missing key gives "" rather than null.
		String result = "";
		Cursor mCursor =
			db.query(true, TABLE, new String[] {VALUE}, KEY + "= ?",
					new String[] {String.valueOf(key)}, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			int settingIndex = mCursor.getColumnIndexOrThrow(VALUE);
			result = mCursor.getString(settingIndex);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return result;
	}
	
}
