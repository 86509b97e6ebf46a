package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * Trap rows add a required handicap and, from version 4, a DIRECTION column.
 */
public class TrapShooterMatches extends ShooterMatches {
	/**
	 * Character codes for the direction of each target.
	 */
	public static class Directions {
		public static final char NOT_SET	= ' ';
		public static final char FAR_LEFT	= '<';
		public static final char LEFT		= '\\';
		public static final char STRAIGHT	= '|';
		public static final char RIGHT		= '/';
		public static final char FAR_RIGHT	= '>';
		
		/**
		 * Must equal the number of entries in getDirections, NOT_SET included.
		 */
		public static final int count = 6;

		public static List<Character> getDirections() {
			return Arrays.asList(NOT_SET, FAR_LEFT, LEFT, STRAIGHT, RIGHT, 
					FAR_RIGHT);
		}
		
		public static String directionToString(char direction) {
			// Characters outside the set above give "Unknown".
			String result = "Unknown";
			
			switch (direction) {
				case (NOT_SET):
					result = "Not Set";
					break;
				case (FAR_LEFT):
					result = "Far Left";
					break;
				case (LEFT):
					result = "Left";
					break;
				case (STRAIGHT):
					result = "Straight";
					break;
				case (RIGHT):
					result = "Right";
					break;
				case (FAR_RIGHT):
					result = "Far Right";
					break;
			}
			
			return result;
		}
	}

	public static final String HANDICAP = "handicap";
	public static final String DIRECTION = "direction";
	
	public TrapShooterMatches() {
		super ("trap_shooter_matches");
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Databases from version 1 have no trap table yet, so create it
		if (oldVersion == 1) {
			// Moving to 3 lets the next step add DIRECTION. That only works if create here built
			// the table without it, at a db.getVersion() of 3 or below.
			create(db);
			oldVersion = 3;
		}
		
		// Upgrade to v4
		// Add direction column, one unset direction per shot
		if (oldVersion <= 3 && newVersion > 3) {
			// Existing rows get a string of NOT_SET spaces. Tables built by create instead default
			// DIRECTION to null.
			db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " +
				DIRECTION + " string DEFAULT '                         '");
			oldVersion = 4;
		}
		
		if (oldVersion < newVersion)
			super.upgrade(db, oldVersion, newVersion);
	}
	
	/**
	 * Extra trap columns to append to the CREATE String.
	 * 
	 * @return String to append to default CREATE string
	 */
	@Override
	public String getExtraColumns(int dbVersion) {
		// The leading ", " follows the SHOTS definition. HANDICAP has no default, so every insert
		// must supply it.
		String result = ", " +
				HANDICAP + " integer not null";

		// Handle direction column added in version 4
		if (dbVersion > 3) {
			result += ", " + DIRECTION + " string DEFAULT null";
		}

		return result;
	}
	
	/**
	 * Returns all of the fields for the table managed by the class.
	 */
	@Override
	public String[] getParams() {
		// Includes DIRECTION, so the fetch methods need a table from version 4 or later.
		return new String[] {ID, SHOOTER_ID, FIREARM_ID, AMMO_ID, 
			SHOTS, MATCH_ID, POSITION, HANDICAP, DIRECTION };
	}
	
	public long createShooterMatch(SQLiteDatabase db, long matchId, 
	long shooterId, long firearmId, long ammoId, long position, 
	long handicap, String result, String directions) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MATCH_ID, matchId);
		initialValues.put(SHOOTER_ID, shooterId);
		initialValues.put(FIREARM_ID, firearmId);
		initialValues.put(AMMO_ID, ammoId);
		initialValues.put(POSITION, position);
		initialValues.put(HANDICAP, handicap);
		initialValues.put(SHOTS, result);
		
		// If the database is at least version 4, then putting these
		// values in won't cause a database error. However, if the
		// version is less, they will cause a database error.
		if (db.getVersion() >= 4)
			initialValues.put(DIRECTION, directions);
		
		return db.insert(TABLE, null, initialValues);
	}
	
	/**
	 * Update the shooterMatch using the details provided. The shooterMatch to be
	 * updated is specified using the shooterMatchId, and it is altered to use
	 * the values passed in
	 */
	public long updateShooterMatch(SQLiteDatabase db, long shooterMatchId, long matchId, 
	long shooterId, long firearmId, long ammoId, long position, long handicap, 
	String result, String directions) {
	
		ContentValues newValues = new ContentValues();
		newValues.put(MATCH_ID, matchId);
		newValues.put(SHOOTER_ID, shooterId);
		newValues.put(FIREARM_ID, firearmId);
		newValues.put(AMMO_ID, ammoId);
		newValues.put(POSITION, position);
		newValues.put(HANDICAP, handicap);
		newValues.put(SHOTS, result);
		// Unlike createShooterMatch, DIRECTION is always written, so this needs a table that has
		// that column.
		newValues.put(DIRECTION, directions);
		String whereClause = ID + " = ?";
		String[] whereArgs = new String[] {String.valueOf(shooterMatchId)};
		
		// Returns the count of changed rows, 0 for an unknown id.
		return db.update(TABLE, newValues, whereClause, whereArgs);
	}	
}
