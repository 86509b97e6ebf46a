package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Shooters are hidden by setting ACTIVE to 0. fetch by id and getName ignore ACTIVE, so old
 * matches still resolve their shooters.
 */
public class Shooters {
	// Table name
	static final String TABLE = "shooters";
	
	// Table field keys
	public static final String ID = "_id";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String GENDER = "gender";
	public static final String HANDEDNESS = "handedness";
	public static final String ACTIVE = "active";
	
	// Field values
	public static final String LEFT_HANDED = "left";
	public static final String RIGHT_HANDED = "right";
	public static final String MALE_GENDER = "male";
	public static final String FEMALE_GENDER = "female";
	
	/** Create shooters table. */
	public static void create(SQLiteDatabase db) {
		// The column list depends on db.getVersion(), which must match what upgrade expects for
		// that version.
		String CREATE = "CREATE table " +  TABLE + " (" +
				ID + " integer primary key autoincrement, " +
				FIRST_NAME + " string not null, " +
				LAST_NAME + " string not null, " +
				GENDER + " string not null, ";
		
		// Handedness column only exists for database versions after 4
		if (db.getVersion() > 4) {
			// At version 5 this already adds HANDEDNESS, so the ALTER in upgrade can hit an
			// existing column.
			CREATE += HANDEDNESS + " string not null, ";
		}
		
		CREATE +=
				ACTIVE + " int not null" +
				");";
		db.execSQL(CREATE);
	}
	
	/**
	 * Upgrade the Shooters table.
	 * @param oldVersion Version of the existing database
	 * @param newVersion Version of the incoming database
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The DEFAULT fills existing rows so that NOT NULL holds for them.
		if (oldVersion <= 5) {
			try {
				// A failure such as the column already existing is swallowed so the rest of the
				// upgrade still runs.
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " +
					HANDEDNESS + " string not null DEFAULT '" + 
					RIGHT_HANDED + "'");
			} catch (SQLiteException e) {}
			// Versions 6 and 7 need no further change to this table.
			oldVersion = 6;
		}
		if (oldVersion > 7)
			throw new RuntimeException("Shooters upgrade not yet implemented");
	}
	
	/** Delete shooters table */
	public static void destroy(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}
	
	/**
	 * Create a new Shooter using the first name and last name provided. If the
	 * shooter is successfully created return the new rowId for that shooter,
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param first_name
	 *            the name of the shooter
	 * @return rowId or -1 if failed
	 */
	public static long createV1Shooter(SQLiteDatabase db, 
	String first_name, String last_name, boolean isMale) {
		// Writes no HANDEDNESS. A table built by create above version 4 has that column NOT NULL
		// with no default, so there the insert returns -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIRST_NAME, first_name);
		initialValues.put(LAST_NAME, last_name);
		// Gender is stored as the text "male" or "female", not as a flag.
		initialValues.put(GENDER, isMale ? MALE_GENDER : FEMALE_GENDER);
		initialValues.put(ACTIVE, 1);

		return db.insert(TABLE, null, initialValues);
	}
	
	/**
	 * Create a new Shooter using the first name, last name, and if they are
	 * male/female provided. If the
	 * shooter is successfully created return the new rowId for that shooter,
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param first_name
	 *            the name of the shooter
	 * @return rowId or -1 if failed
	 */
	public static long createShooter(SQLiteDatabase db,
	String first_name, String last_name, boolean isMale, boolean isRightHanded) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIRST_NAME, first_name);
		initialValues.put(LAST_NAME, last_name);
		initialValues.put(GENDER, isMale ? MALE_GENDER : FEMALE_GENDER);
		initialValues.put(HANDEDNESS, isRightHanded ? 
			RIGHT_HANDED : LEFT_HANDED);
		initialValues.put(ACTIVE, 1);

		return db.insert(TABLE, null, initialValues);
	}

	/**
	 * Update the shooter using the details provided. The shooter to be updated is
	 * specified using the rowId, and it is altered to use the first_name and
	 * last_name values passed in
	 * 
	 * @param rowId
	 * @param first
	 * @param last
	 * @return true if the shooter was successfully updated, false otherwise
	 */
	public static boolean updateShooter(SQLiteDatabase db, long rowId, 
			String first, String last, boolean isMale, boolean isRightHanded) {
		ContentValues args = new ContentValues();
		args.put(FIRST_NAME, first);
		args.put(LAST_NAME, last);
		args.put(GENDER, isMale ? MALE_GENDER : FEMALE_GENDER);
		args.put(HANDEDNESS, isRightHanded ? RIGHT_HANDED : LEFT_HANDED);

		// ACTIVE is left alone, so editing an inactive shooter keeps it inactive.
		return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Returns false when no row has that id; the row and its id stay in place.
	 */
	public static boolean inactivateShooter(SQLiteDatabase db, long rowId) {
		ContentValues args = new ContentValues();
		args.put(ACTIVE, 0);

		return db.update(TABLE, args, ID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all active shooters in the database.
	 * 
	 * @return Cursor over all shooters
	 */
	public static Cursor fetchAllActive(SQLiteDatabase db) {

		// Selects HANDEDNESS, so it needs a table that has that column.
		return db.query(TABLE, new String[] {ID, FIRST_NAME, LAST_NAME, 
			GENDER, HANDEDNESS}, ACTIVE + "= 1", null, null, 
			null, null);
	}

	/**
	 * Return a Cursor positioned at the shooter that matches the given rowId
	 * 
	 * @param rowId
	 * @return Cursor positioned to matching shooter, or null if not found
	 */
	public static Cursor fetch(SQLiteDatabase db, long rowId) 
	{
		Cursor mCursor =
				db.query(true, TABLE, new String[] {ID, FIRST_NAME, LAST_NAME, 
					GENDER, HANDEDNESS}, 
						ID + "=" + rowId, null,
						null, null, null, null);
		// No match gives null instead of an empty cursor. Callers must check for null and close a
		// non-null cursor.
		if (mCursor != null && !mCursor.moveToFirst()) {
			mCursor.close();          // <---- closing the cursor 
			mCursor = null;           // <--- assigning to null for the return
		}
		return mCursor;
	}

	/**
	 * Return a String representing the name of the shooter that matches the given rowId
	 * 
	 * @param rowId
	 * @return String representing the name of the shooter
	 */
	public static String getName(SQLiteDatabase db, long rowId) 
	{
		// An unknown id gives "". Otherwise the result is first and last name joined by one space.
		String result = "";
		Cursor mCursor =
				db.query(true, TABLE, new String[] {FIRST_NAME, LAST_NAME},
						ID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			int firstNameIndex = mCursor.getColumnIndexOrThrow(FIRST_NAME);
			int lastNameIndex = mCursor.getColumnIndexOrThrow(LAST_NAME);
			result = mCursor.getString(firstNameIndex) + " " + 
				mCursor.getString(lastNameIndex);
		}
		if (mCursor != null) {
			mCursor.close();		// <---- closing the cursor 
		}
		return result;
	}

	/**
	 * Return a Cursor positioned at the shooter that matches the given first + 
	 * last name combination.
	 * 
	 * @param first_name + last_name
	 * @return Cursor positioned to matching shooter, or null if not found
	 */
	public static Cursor fetch(SQLiteDatabase db, String first_name, 
	String last_name) {

		// String.valueOf turns a null name into the text "null", which is then searched for. Names
		// are not unique, so the cursor may hold several ids and sits on the first.
		Cursor mCursor =

		db.query(true, TABLE, new String[] {ID}, FIRST_NAME + "=?" 
				+ " AND " + LAST_NAME + "=?", 
				new String[] {String.valueOf(first_name), 
				String.valueOf(last_name)}, 
				null, null, null, null);
		if (mCursor != null && !mCursor.moveToFirst()) {
			mCursor.close();          // <---- closing the cursor 
			mCursor = null;           // <--- assigning to null for the return
		}
		return mCursor;
	}
}
