package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base for the per-discipline shooter-match tables. Subclasses pass the table name and may add
 * columns through getExtraColumns and getParams.
 */
public abstract class ShooterMatches {

	/**
	 * Character codes for a single shot; NOT_SET is a space.
	 */
	public static class Shots {
		public static final char NOT_SET	= ' ';
		public static final char MISS		= 'O';
		public static final char HIT		= '/';
	}
	
	protected final String TABLE;
	
	// Table field keys
	public static final String ID = "_id";
	public static final String SHOOTER_ID = "shooter_id";
	public static final String FIREARM_ID = "firearm_id";
	public static final String AMMO_ID = "ammo_id";
	public static final String SHOTS = "shots";
	public static final String MATCH_ID = "match_id";
	public static final String POSITION = "position";

	public ShooterMatches(String tableName) {
		TABLE = tableName;
	}
	
	/**
	 * Generate the create String for the created table.
	 * 
	 * @return Complete CREATE String
	 */
	public String buildCreateString(int dbVersion) {
		// Columns depend on dbVersion through getExtraColumns. The version passed must match the
		// columns that later inserts and queries use.
		return "CREATE TABLE " + TABLE +
			" (" + 
				ID + " integer primary key autoincrement, " +
				MATCH_ID + " integer not null, " +
				SHOOTER_ID + " integer not null, " +
				FIREARM_ID + " integer not null, " +
				AMMO_ID + " integer not null, " +
				POSITION + " integer not null, " +
				SHOTS + " string not null" + 
				getExtraColumns(dbVersion) +
			"); " +
			"CREATE INDEX " + TABLE + "_index ON " + TABLE + 
			"(" + ID + ");";
	}
	
	/**
	 * Allows subclasses to append custom columns or custom sql
	 * to the CREATE String that will be executed.
	 * 
	 * @param dbVersion Version of current database, used to determine
	 * if new columns and upgrades are necessary (for existing tables)
	 * 
	 * @return String to append to default CREATE string
	 */
	public String getExtraColumns(int dbVersion) {
		// An override is appended straight after the SHOTS definition, so it must begin with ", ".
		return "";
	};
	
	/**
	 * Returns all of the fields for the table managed by the class.
	 */
	public String[] getParams() {
		// This is the projection for fetchForMatch and fetchAll. A subclass that adds columns
		// overrides it, or the added columns are not returned.
		return new String[] {ID, SHOOTER_ID, FIREARM_ID, AMMO_ID, 
			SHOTS, MATCH_ID, POSITION};
	}
	
	/**
	 * Create the table.
	 * 
	 * @param db Database to create table in.
	 */
	public void create(SQLiteDatabase db) {
		Log.d("ShooterMatches", "Create");
		// Built for db.getVersion(), not for any upgrade target. When create runs inside an
		// upgrade, the later upgrade steps must add the newer columns.
		// execSQL runs one statement at a time, and the string holds the table and its index.
		for (String statement : buildCreateString(db.getVersion()).split("; ")) {
			db.execSQL(statement);
		}
	}
	
	/**
	 * Upgrade the table to a new version, and transfer any existing
	 * data.
	 * 
	 * @param db Database containing the table.
	 */
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only source versions above 7 throw; 7 and below need no change to the shared columns.
		if (oldVersion > 7)
			throw new RuntimeException(
				"ShootersMatches upgrade not yet implemented");
	}
	
	/** Delete table */
	public void destroy(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}
	
	public long createShooterMatch(SQLiteDatabase db, 
	long matchId, long shooterId, long firearmId, long ammoId, 
	long position, String result) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MATCH_ID, matchId);
		initialValues.put(SHOOTER_ID, shooterId);
		initialValues.put(FIREARM_ID, firearmId);
		initialValues.put(AMMO_ID, ammoId);
		initialValues.put(POSITION, position);
		initialValues.put(SHOTS, result);
		return db.insert(TABLE, null, initialValues);
	}

	/**
	 * Delete the shooter match with the given rowId
	 * 
	 * @param shooterMatchId
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(SQLiteDatabase db, long shooterMatchId) 
	{
		// The id is a long written straight into the where clause. Returns false when no row had
		// that id.
		return db.delete(TABLE, ID + "=" + shooterMatchId, null) > 0;
	}
	
	/**
	 * Delete all of the shooters associated with a specific match.
	 * 
	 * @param matchId Match to delete all shooters for
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllShootersForMatch(SQLiteDatabase db, long matchId) {
		// Returns false when the match had no shooters, not only on error.
		return db.delete(TABLE, MATCH_ID + "=" + matchId, null) > 0;
	}

	/**
	 * Update the shooterMatch using the details provided. The shooterMatch to be
	 * updated is specified using the shooterMatchId, and it is altered to use
	 * the values passed in
	 */
	public long updateShooterMatch(SQLiteDatabase db, long shooterMatchId, long matchId, 
	long shooterId, long firearmId, long ammoId, long position, String result) {
	
		ContentValues newValues = new ContentValues();
		newValues.put(MATCH_ID, matchId);
		newValues.put(SHOOTER_ID, shooterId);
		newValues.put(FIREARM_ID, firearmId);
		newValues.put(AMMO_ID, ammoId);
		newValues.put(POSITION, position);
		newValues.put(SHOTS, result);
		String whereClause = ID + " = ?";
		String[] whereArgs = new String[] {String.valueOf(shooterMatchId)};
		
		// Overwrites every column and returns the count of changed rows (0 for an unknown id), not
		// a boolean.
		return db.update(TABLE, newValues, whereClause, whereArgs);
	}	

	/**
	 * Return a Cursor over the list of all the shootings for
	 * a specific match in the database
	 * 
	 * @return Cursor over all shooters for the match
	 */
	public Cursor fetchForMatch(SQLiteDatabase db, long id) {
		// The cursor is left on its first row, or past the end when empty; the caller closes it.
		Cursor mCursor = db.query(true,
				TABLE,
				getParams(), 
				MATCH_ID + "=" + id,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return a Cursor over the list of all the shootings for
	 * a specific shooter in the database.
	 * 
	 * @return Cursor over all matches for the shooter
	 */
	public Cursor fetchAllForShooter(SQLiteDatabase db, long id) {
		// The inner join drops rows whose match is not in the matches table, and results run in
		// order of match start.
		String sql = "SELECT sm.* FROM " + TABLE + " sm " + 
			"INNER JOIN matches m ON sm." +
			MATCH_ID + "=m._id " +
			"WHERE sm." + SHOOTER_ID + "=? " +
			"ORDER BY m.start";
		Cursor mCursor = db.rawQuery(sql, new String[] {String.valueOf(id)});

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return a Cursor over the list of all the shootings for
	 * a specific shooter in the database, up to the provided date.
	 * 
	 * @return Cursor over all matches for the shooter before the date
	 */
	public Cursor fetchAllForShooterBeforeMatch(SQLiteDatabase db, 
	long id, Date matchDate) {
		// The comparison with m.start is text. It orders correctly only if start is stored in this
		// same zero-padded pattern. Locale.US keeps the digits ASCII on any device locale.
		SimpleDateFormat mysqlDateFormatter = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String startDate = mysqlDateFormatter.format(matchDate);
		
		String sql = "SELECT sm.* FROM " + TABLE + " sm " + 
			"INNER JOIN matches m ON sm." +
			MATCH_ID + "=m._id " +
			"WHERE sm." + SHOOTER_ID + "=? AND m.start < ?"; 
		// Strict less-than, so a match starting exactly at matchDate is left out. No ORDER BY, so
		// row order is not defined.
		Cursor mCursor = db.rawQuery(sql, new String[] {String.valueOf(id), 
		startDate});

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return a Cursor over the list of all the shootings in the
	 * database, sorted by match.
	 * 
	 * @return Cursor over all shootings
	 */
	public Cursor fetchAll(SQLiteDatabase db) {

		// Sorted by match id, not by match date.
		Cursor mCursor = db.query(true,
				TABLE, 
				getParams(), null, null, null, null,
				MATCH_ID, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
