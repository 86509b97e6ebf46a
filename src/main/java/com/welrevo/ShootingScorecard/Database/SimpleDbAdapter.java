package com.welrevo.ShootingScorecard.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welrevo.ShootingScorecard.Database.Tables.Ammo;
import com.welrevo.ShootingScorecard.Database.Tables.DoublesSkeetShooterMatches;
import com.welrevo.ShootingScorecard.Database.Tables.Fields;
import com.welrevo.ShootingScorecard.Database.Tables.Firearms;
import com.welrevo.ShootingScorecard.Database.Tables.FiveStandShooterMatches;
import com.welrevo.ShootingScorecard.Database.Tables.InternationalSkeetShooterMatches;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;
import com.welrevo.ShootingScorecard.Database.Tables.MatchesTags;
import com.welrevo.ShootingScorecard.Database.Tables.Settings;
import com.welrevo.ShootingScorecard.Database.Tables.Shooters;
import com.welrevo.ShootingScorecard.Database.Tables.SkeetShooterMatches;
import com.welrevo.ShootingScorecard.Database.Tables.Tags;
import com.welrevo.ShootingScorecard.Database.Tables.TrapShooterMatches;
import com.welrevo.ShootingScorecard.Database.Tables.V1ShooterMatches;

import java.util.Date;

/**
 * Database access helper class for the scorecard data. Uses SQLite and
 * returns Cursors for queries.
 */
public class SimpleDbAdapter {

	private static final String TAG = "ShotgunScorecardDbAdapter";

	public static String UNKNOWN_TEXT = "Unknown";
	/**
	 * Set in createTables and again on every onOpen. They stay 0 until a database has been opened
	 * at least once in this process.
	 */
	public static long UNKNOWN_FIREARM_ID;
	public static long UNKNOWN_AMMO_ID;
	public static long UNKNOWN_FIELD_ID;

	private static final String DATABASE_NAME = "data";

	/**
	 * Database version number used when handling upgrades.
	 */
	private static final int DATABASE_VERSION = 8;

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * The helper holds the version it was built with, and createTables uses that version to decide
	 * which tables exist. Opening with a lower version therefore builds an older schema, e.g.
	 * version 1 gets the v1 shooter match table and none of the per-discipline tables.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private int mVersion;

		public DatabaseHelper(Context context, String dbName, int version) {
			super(context, dbName, null, version);
			mVersion = version;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "onCreate");
			db.setVersion(mVersion);
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			Ammo.upgrade(db, oldVersion, newVersion);
			Firearms.upgrade(db, oldVersion, newVersion);
			Matches.upgrade(db, oldVersion, newVersion);
			v1ShooterMatches.upgrade(db, oldVersion, newVersion);
			skeetShooterMatches.upgrade(db, oldVersion, newVersion);
			doublesSkeetShooterMatches.upgrade(db, oldVersion, newVersion);
			internationalSkeetShooterMatches.upgrade(db, oldVersion, newVersion);
			trapShooterMatches.upgrade(db, oldVersion, newVersion);
			fiveStandShooterMatches.upgrade(db, oldVersion, newVersion);
			Shooters.upgrade(db, oldVersion, newVersion);
			Fields.upgrade(db, oldVersion, newVersion);
			Tags.upgrade(db, oldVersion, newVersion);
			MatchesTags.upgrade(db, oldVersion, newVersion);
			Settings.upgrade(db, oldVersion, newVersion);
		}

		/**
		 * Runs on every open, after onCreate or onUpgrade, so the unknown IDs are set even when
		 * the tables already existed. Each fetch must return null when no row matches, or else a
		 * cursor already on its row, because getLong is called with no move first.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// Read the built in firearm/ammo/field data
			Cursor foundFireams = Firearms.fetch(db, UNKNOWN_TEXT);
			Cursor foundAmmo = Ammo.fetch(db, UNKNOWN_TEXT);
			Cursor foundFields = Fields.fetch(db, UNKNOWN_TEXT);
			// Check results (possibly throw exception)
			if (foundFireams == null)
				throw new RuntimeException("Missing default firearm");
			if (foundAmmo == null)
				throw new RuntimeException("Missing default ammo");
			if (foundFields == null)
				throw new RuntimeException("Missing default field");
			// Set the static fields
			UNKNOWN_FIREARM_ID = foundFireams.getLong(foundFireams
					.getColumnIndexOrThrow("_id"));
			UNKNOWN_AMMO_ID = foundAmmo.getLong(foundAmmo
					.getColumnIndexOrThrow("_id"));
			UNKNOWN_FIELD_ID = foundFields.getLong(foundFields
					.getColumnIndexOrThrow("_id"));
			// Close the cursors
			foundFireams.close();
			foundAmmo.close();
			foundFields.close();
		}

		/**
		 * Each version threshold here must match the matching table's upgrade code, so a fresh
		 * database at version N has the same tables as one upgraded to N. For example, Settings
		 * appears from 7 and the doubles and international skeet tables from 8.
		 */
		private void createTables(SQLiteDatabase db) {
			// Create tables
			Shooters.create(db);
			Matches.create(db);
			if (mVersion == 1) {
				v1ShooterMatches.create(db);
			}
			if (mVersion >= 2) {
				skeetShooterMatches.create(db);
				trapShooterMatches.create(db);
			}
			if (mVersion >= 3) {
				fiveStandShooterMatches.create(db);
			}
			if (mVersion >= 4) {
				Tags.create(db);
				MatchesTags.create(db);
			}
			if (mVersion >= 7) {
				Settings.create(db);
			}
			if (mVersion >= 8) {
				doublesSkeetShooterMatches.create(db);
				internationalSkeetShooterMatches.create(db);
			}
			// These three tables are created whatever the version, because the unknown rows below
			// must exist for onOpen to succeed.
			Firearms.create(db);
			Ammo.create(db);
			Fields.create(db);
			// Add the unknown firearm, ammo and field
			UNKNOWN_FIREARM_ID = Firearms.createFirearm(db, UNKNOWN_TEXT);
			UNKNOWN_AMMO_ID = Ammo.createAmmo(db, UNKNOWN_TEXT);
			UNKNOWN_FIELD_ID = Fields.createField(db, UNKNOWN_TEXT);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public SimpleDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public SimpleDbAdapter open() throws SQLException {
		return open(DATABASE_NAME, DATABASE_VERSION);
	}


	/**
	 * Open the database with the given name and version. If it cannot be
	 * opened, try to create a new instance of the database. If it cannot be
	 * created, throw an exception to signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public SimpleDbAdapter open(String dbName, int dbVersion) throws SQLException {
		// A new helper is built only when the version differs, so a call with a different name but
		// the same version reuses the existing helper.
		if (mDbHelper == null || mDbHelper.mVersion != dbVersion) {
			mDbHelper = new DatabaseHelper(mCtx, dbName, dbVersion);
		}
		// An already open database is kept as is, so repeated open calls are cheap and return the
		// same connection.
		if (mDb == null || !mDb.isOpen()) {
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Drops all tables
	 */
	public void destroy() {
		Shooters.destroy(mDb);
		Matches.destroy(mDb);
		skeetShooterMatches.destroy(mDb);
		doublesSkeetShooterMatches.destroy(mDb);
		internationalSkeetShooterMatches.destroy(mDb);
		v1ShooterMatches.destroy(mDb);
		trapShooterMatches.destroy(mDb);
		fiveStandShooterMatches.destroy(mDb);
		Firearms.destroy(mDb);
		Ammo.destroy(mDb);
		Fields.destroy(mDb);
		Tags.destroy(mDb);
		MatchesTags.destroy(mDb);
		Settings.destroy(mDb);
	}


	/**
	 * The helper is closed but kept, so a later open with the same version reuses it and reopens
	 * the database through it.
	 */
	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * Standard Android transaction wrapper. Changes are committed at endTransaction only if
	 * successfulTransaction was called first, and otherwise they are rolled back.
	 */
	public void beginTransaction() {
	    mDb.beginTransaction();
	}

	public void successfulTransaction() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	//--------------
	// Insert values
	//--------------

	/**
	 * Inserting V1 Shooter
	 */
	public long createV1Shooter(String firstName, String lastName, boolean isMale) {
		return Shooters.createV1Shooter(mDb, firstName, lastName, isMale);
	}

	/**
	 * Inserting shooter
	 */
	public long createShooter(String firstName, String lastName, boolean isMale, boolean isRightHanded) {
		return Shooters.createShooter(mDb, firstName, lastName, isMale, isRightHanded);
	}

	/**
	 * Inserting match
	 */
	public long createMatch(Date date, int type, String deviceId, long fieldId) {
		return Matches.createMatch(mDb, date, type, deviceId, fieldId);
	}

	/**
	 * Inserting an empty V1 shooter match
	 */
	public long createEmptyV1ShooterMatch() {
		return v1ShooterMatches.createShooterMatch(mDb, -1l, -1l, UNKNOWN_FIREARM_ID, UNKNOWN_AMMO_ID, -1, "");
	}

	/**
	 * Inserting firearm
	 */
	public long createFirearm(String firearmName) {
		return Firearms.createFirearm(mDb, firearmName);
	}

	/**
	 * Inserting ammo
	 */
	public long createAmmo(String ammoName) {
		return Ammo.createAmmo(mDb, ammoName);
	}

	/**
	 * Inserting field
	 */
	public long createField(String fieldName) {
		return Fields.createField(mDb, fieldName);
	}

	/**
	 * Inserting tag
	 */
	public long createTag(String fieldName) {
		return Tags.createTag(mDb, fieldName);
	}

	/**
	 * Linking a tag to a match
	 */
	public long linkTagToMatch(long matchId, long tagId) {
		return MatchesTags.createLink(mDb, matchId, tagId);
	}

	//--------------
	// update values
	//--------------

	/**
	 * Update the shooter using the details provided. The shooter to be updated is
	 * specified using the rowId, and it is altered to use the first and last name values
	 * passed in
	 *
	 * @return true if the shooter was successfully updated, false otherwise
	 */
	public boolean updateShooter(long rowId, String first, String last, boolean isMale, boolean isRightHanded) {
		return Shooters.updateShooter(mDb, rowId, first, last, isMale, isRightHanded);
	}

	/**
	 * Update the match using the details provided. The match to be updated is
	 * specified using the rowId, and it is altered to use the field ID
	 * (the unknown field if the ID is negative)
	 */
	public long updateMatchField(long rowId, long fieldId) {
		if (fieldId < 0) {
			fieldId = SimpleDbAdapter.UNKNOWN_FIELD_ID;
		}
		return Matches.updateField(mDb, rowId, fieldId);
	}

	/**
	 * Update the match using the details provided. The match to be updated is
	 * specified using the rowId, and it is altered to use the start time
	 */
	public long updateMatchStartTime(long rowId, Date startTime) {
		return Matches.updateStartTime(mDb, rowId, startTime);
	}

	/**
	 * Update the firearm using the details provided. The firearm to be updated is
	 * specified using the rowId.
	 *
	 * @return true if the firearm was successfully updated, false otherwise
	 */
	public boolean updateFirearm(long rowId, String name) {
		return Firearms.updateFirearm(mDb, rowId, name);
	}

	/**
	 * Update the ammo using the details provided. The ammo to be updated is
	 * specified using the rowId.
	 *
	 * @return true if the ammo was successfully updated, false otherwise
	 */
	public boolean updateAmmo(long rowId, String name) {
		return Ammo.updateAmmo(mDb, rowId, name);
	}

	/**
	 * Update the field using the details provided. The field to be updated is
	 * specified using the rowId.
	 *
	 * @return true if the field was successfully updated, false otherwise
	 */
	public boolean updateField(long rowId, String name) {
		return Fields.updateField(mDb, rowId, name);
	}

	/**
	 * Update the tag using the details provided. The tag to be updated is
	 * specified using the rowId.
	 *
	 * @return true if the tag was successfully updated, false otherwise
	 */
	public boolean updateTag(long rowId, String name) {
		return Tags.updateTag(mDb, rowId, name);
	}

	/**
	 * Update (add) a finish time
	 */
	public boolean setMatchFinish(long rowId, Date finish) {
		return Matches.finishMatch(mDb, rowId, finish);
	}

	/**
	 * Remove a finish time from a match
	 */
	public boolean removeMatchFinish(long rowId) {
		return Matches.unfinishMatch(mDb, rowId);
	}

	//----------------------
	// remove/delete entries
	//----------------------

	public boolean inactivateShooter(long rowId) {
		return Shooters.inactivateShooter(mDb, rowId);
	}

	public boolean inactivateFirearm(long rowId) {
		return Firearms.inactivateFirearm(mDb, rowId);
	}

	public boolean inactivateAmmo(long rowId) {
		return Ammo.inactivateAmmo(mDb, rowId);
	}

	public boolean inactivateField(long rowId) {
		return Fields.inactivateField(mDb, rowId);
	}

	/**
	 * Links are removed before the tag itself, so no match keeps a reference to a deleted tag.
	 */
	public boolean deleteTag(long tagId) {
		MatchesTags.deleteAllMatchesForTag(mDb, tagId);
		return Tags.deleteTag(mDb, tagId);
	}

	/**
	 * Delete the match with the given rowId, along with its shooter entries
	 * and tag links
	 *
	 * @param rowId id of match to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMatch(long rowId) {
		skeetShooterMatches.deleteAllShootersForMatch(mDb, rowId);
		doublesSkeetShooterMatches.deleteAllShootersForMatch(mDb, rowId);
		internationalSkeetShooterMatches.deleteAllShootersForMatch(mDb, rowId);
		trapShooterMatches.deleteAllShootersForMatch(mDb, rowId);
		fiveStandShooterMatches.deleteAllShootersForMatch(mDb, rowId);
		MatchesTags.deleteAllTagsForMatch(mDb, rowId);
		return Matches.deleteMatch(mDb, rowId);
	}

	/**
	 * Removes the placeholder rows made by the createEmpty methods, which store -1 as their match
	 * ID.
	 */
	public void cleanupOrphanMatches() {
		skeetShooterMatches.deleteAllShootersForMatch(mDb, -1);
		doublesSkeetShooterMatches.deleteAllShootersForMatch(mDb, -1);
		internationalSkeetShooterMatches.deleteAllShootersForMatch(mDb, -1);
		trapShooterMatches.deleteAllShootersForMatch(mDb, -1);
		fiveStandShooterMatches.deleteAllShootersForMatch(mDb, -1);
	}

	//--------------------------
	// Get all shooters / matches
	//--------------------------

	public Cursor fetchAllActiveShooters() {
		return Shooters.fetchAllActive(mDb);
	}

	public Cursor fetchAllFinishedMachesByDate() {
		return Matches.fetchAllFinishedByDate(mDb);
	}

	public Cursor fetchMatchDevicesByStart() {
		return Matches.fetchDevicesByStart(mDb);
	}

	public Cursor fetchAllFirearms() {
		return Firearms.fetchAllActive(mDb, new long[]{});
	}

	/**
	 * Leaves out the built-in unknown firearm, so users see only the entries they made.
	 * fetchAllFirearms passes an empty array and excludes nothing.
	 */
	public Cursor fetchAllUserFirearms() {
		return Firearms.fetchAllActive(mDb, new long[]{UNKNOWN_FIREARM_ID});
	}

	public Cursor fetchAllAmmo() {
		return Ammo.fetchAllActive(mDb, new long[]{});
	}

	/**
	 * Leaves out the built-in unknown ammo.
	 */
	public Cursor fetchAllUserAmmo() {
		return Ammo.fetchAllActive(mDb, new long[]{UNKNOWN_AMMO_ID});
	}

	public Cursor fetchAllFields() {
		return Fields.fetchAllActive(mDb, new long[]{});
	}

	/**
	 * Leaves out the built-in unknown field.
	 */
	public Cursor fetchAllUserFields() {
		return Fields.fetchAllActive(mDb, new long[]{UNKNOWN_FIELD_ID});
	}

	public Cursor fetchAllTags() {
		return Tags.fetchAll(mDb);
	}

	//-------------------------------
	// get a single shooter/match/etc
	//-------------------------------

	public Cursor fetchShooter(long rowId) {
		return Shooters.fetch(mDb, rowId);
	}

	public Cursor fetchMatch(long rowId) {
		return Matches.fetch(mDb, rowId);
	}

	public Cursor fetchMatchDetails(long rowId) {
		return Matches.fetchAll(mDb, rowId);
	}

	public Cursor fetchFirearm(long rowId) {
		return Firearms.fetch(mDb, rowId);
	}

	public Cursor fetchAmmo(long rowId) {
		return Ammo.fetch(mDb, rowId);
	}

	public Cursor fetchField(long rowId) {
		return Fields.fetch(mDb, rowId);
	}

	/**
	 * Returns the ID of the ammo with this exact name, inserting it first if no row matches.
	 * Calling it twice with the same name yields the same ID.
	 */
	public long fetchOrInsertAmmo(String ammoName) {
		long id;
		Cursor cursor = Ammo.fetch(mDb, ammoName);
		if (cursor == null) {
			id = Ammo.createAmmo(mDb, ammoName);
		} else {
			id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		}
		return id;
	}

	public long fetchOrInsertField(String fieldName) {
		long id;
		Cursor cursor = Fields.fetch(mDb, fieldName);
		if (cursor == null) {
			id = Fields.createField(mDb, fieldName);
		} else {
			id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		}
		return id;
	}

	public long fetchOrInsertFirearm(String firearmName) {
		long id;
		Cursor cursor = Firearms.fetch(mDb, firearmName);
		if (cursor == null) {
			id = Firearms.createFirearm(mDb, firearmName);
		} else {
			id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		}
		return id;
	}

	/**
	 * Matches on first and last name only. Handedness and gender are used only when a new row is
	 * inserted. They are compared exactly, so "right" and "male" give true and any other text,
	 * such as "Right", gives false. A null Handed or Gender throws here only when an insert is
	 * needed.
	 */
	public long fetchOrInsertShooter(String firstName, String lastName, String Handed, String Gender) {
		long id;
		Cursor cursor = Shooters.fetch(mDb, firstName, lastName);
		if (cursor == null) {
			id = Shooters.createShooter(mDb, firstName, lastName, Gender.equals("male"), Handed.equals("right"));
		} else {
			id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		}
		return id;
	}

	/**
	 * The lookup uses date, finish, type and field but not deviceId. A match with the same values
	 * recorded on another device therefore resolves to the existing row, and deviceId is stored
	 * only on insert.
	 */
	public long fetchOrInsertMatch(String date, String finish, int type, String deviceId, long fieldId) {
		long id;
		Cursor cursor = Matches.fetch(mDb, date, finish, type, fieldId);
		if (cursor == null) {
			id = Matches.insertMatch(mDb, date, finish, type, deviceId, fieldId);
		} else {
			id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		}
		return id;
	}

	public long fetchOrInsertTag(String tagName) {
		long id;
		Cursor cursor = Tags.fetch(mDb, tagName);
		if (cursor == null) {
			id = Tags.createTag(mDb, tagName);
		} else {
			id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		}
		return id;
	}

	//------------------
	// Get match details
	//-----------------

	public Cursor fetchAllTagsForMatch(long rowId) {
		return MatchesTags.fetchTagsForMatch(mDb, rowId);
	}

	//------------------
	// Skeet Match Entry
	//-----------------

	/**
	 * Inserting a skeet shooter match; negative firearm or ammo IDs map to
	 * the unknown entries
	 */
	public long createSkeetShooterMatch(long matchId, long shooterId,
										long firearmId, long ammoId, long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return skeetShooterMatches.createShooterMatch(mDb, matchId, shooterId,
				firearmId, ammoId, position, result);
	}


	/**
	 * Inserting an empty skeet shooter match
	 */
	public long createEmptySkeetShooterMatch() {
		return skeetShooterMatches.createShooterMatch(mDb, -1, -1,
				UNKNOWN_FIREARM_ID,
				UNKNOWN_AMMO_ID, -1, "");
	}

	/**
	 * As on create, a negative firearm or ammo ID is replaced with the matching unknown entry's ID
	 * before the row is written.
	 */
	public long updateSkeetShooterMatch(long rowId, long matchId,
										long shooterId, long firearmId, long ammoId,
										long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return skeetShooterMatches.updateShooterMatch(mDb, rowId, matchId,
				shooterId, firearmId, ammoId, position, result);
	}

	public Cursor fetchAllSkeetShooterMatches() {
		return skeetShooterMatches.fetchAll(mDb);
	}

	public Cursor fetchAllSkeetShooterMatches(long matchId) {
		return skeetShooterMatches.fetchForMatch(mDb, matchId);
	}

	public Cursor fetchAllSkeetShooterMatchesForShooter(long shooterId) {
		return skeetShooterMatches.fetchAllForShooter(mDb, shooterId);
	}

	/**
	 * The given match's date is the cutoff, so the result holds this shooter's skeet entries from
	 * matches dated before it.
	 */
	public Cursor fetchAllSkeetShooterMatchesForShooterBeforeMatch(
			long shooterId, long matchId) {
		Date beforeDate = Matches.getMatchDate(mDb, matchId);
		return skeetShooterMatches.fetchAllForShooterBeforeMatch(mDb, shooterId,
				beforeDate);
	}

	public void deleteAllTagsForMatch(long matchId) {
		MatchesTags.deleteAllTagsForMatch(mDb, matchId);
	}

	public boolean deleteSkeetShooterMatch(long rowId) {
		return skeetShooterMatches.delete(mDb, rowId);
	}


	//-----------------------------
	// Doubles Skeet Match Entry
	//----------------------------

	/**
	 * Inserting a doubles skeet shooter match; negative firearm or ammo IDs
	 * map to the unknown entries
	 */
	public long createDoublesSkeetShooterMatch(long matchId, long shooterId,
											   long firearmId, long ammoId, long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return doublesSkeetShooterMatches.createShooterMatch(mDb, matchId, shooterId,
				firearmId, ammoId, position, result);
	}


	/**
	 * Inserting an empty doubles skeet shooter match
	 */
	public long createEmptyDoublesSkeetShooterMatch() {
		return doublesSkeetShooterMatches.createShooterMatch(mDb, -1, -1,
				UNKNOWN_FIREARM_ID,
				UNKNOWN_AMMO_ID, -1, "");
	}

	/**
	 * Negative firearm or ammo IDs map to the unknown entries.
	 */
	public long updateDoublesSkeetShooterMatch(long rowId, long matchId,
											   long shooterId, long firearmId, long ammoId,
											   long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return doublesSkeetShooterMatches.updateShooterMatch(mDb, rowId, matchId,
				shooterId, firearmId, ammoId, position, result);
	}

	public Cursor fetchAllDoublesSkeetShooterMatches() {
		return doublesSkeetShooterMatches.fetchAll(mDb);
	}

	public Cursor fetchAllDoublesSkeetShooterMatches(long matchId) {
		return doublesSkeetShooterMatches.fetchForMatch(mDb, matchId);
	}

	public Cursor fetchAllDoublesSkeetShooterMatchesForShooter(long shooterId) {
		return doublesSkeetShooterMatches.fetchAllForShooter(mDb, shooterId);
	}

	/**
	 * Uses the given match's date as the cutoff for this shooter's earlier doubles entries.
	 */
	public Cursor fetchAllDoublesSkeetShooterMatchesForShooterBeforeMatch(
			long shooterId, long matchId) {
		Date beforeDate = Matches.getMatchDate(mDb, matchId);
		return doublesSkeetShooterMatches.fetchAllForShooterBeforeMatch(mDb, shooterId,
				beforeDate);
	}

	public boolean deleteDoublesSkeetShooterMatch(long rowId) {
		return doublesSkeetShooterMatches.delete(mDb, rowId);
	}


	//------------------------------------
	// International Skeet Match Entry
	//-----------------------------------

	/**
	 * Inserting an international skeet shooter match; negative firearm or
	 * ammo IDs map to the unknown entries
	 */
	public long createInternationalSkeetShooterMatch(long matchId, long shooterId,
													 long firearmId, long ammoId, long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return internationalSkeetShooterMatches.createShooterMatch(mDb, matchId, shooterId,
				firearmId, ammoId, position, result);
	}


	/**
	 * Inserting an empty international skeet shooter match
	 */
	public long createEmptyInternationalSkeetShooterMatch() {
		return internationalSkeetShooterMatches.createShooterMatch(mDb, -1, -1,
				UNKNOWN_FIREARM_ID,
				UNKNOWN_AMMO_ID, -1, "");
	}

	/**
	 * Negative firearm or ammo IDs map to the unknown entries.
	 */
	public long updateInternationalSkeetShooterMatch(long rowId, long matchId,
													 long shooterId, long firearmId, long ammoId,
													 long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return internationalSkeetShooterMatches.updateShooterMatch(mDb, rowId, matchId,
				shooterId, firearmId, ammoId, position, result);
	}

	public Cursor fetchAllInternationalSkeetShooterMatches() {
		return internationalSkeetShooterMatches.fetchAll(mDb);
	}

	public Cursor fetchAllInternationalSkeetShooterMatches(long matchId) {
		return internationalSkeetShooterMatches.fetchForMatch(mDb, matchId);
	}

	public Cursor fetchAllInternationalSkeetShooterMatchesForShooter(long shooterId) {
		return internationalSkeetShooterMatches.fetchAllForShooter(mDb, shooterId);
	}

	/**
	 * Uses the given match's date as the cutoff for this shooter's earlier international entries.
	 */
	public Cursor fetchAllInternationalSkeetShooterMatchesForShooterBeforeMatch(
			long shooterId, long matchId) {
		Date beforeDate = Matches.getMatchDate(mDb, matchId);
		return internationalSkeetShooterMatches.fetchAllForShooterBeforeMatch(mDb, shooterId,
				beforeDate);
	}

	public boolean deleteInternationalSkeetShooterMatch(long rowId) {
		return internationalSkeetShooterMatches.delete(mDb, rowId);
	}


	//-----------------------------
	// Trap Shooter Match Entry
	//-----------------------------

	/**
	 * Inserting a trap shooter match; negative firearm or ammo IDs map to the
	 * unknown entries
	 */
	public long createTrapShooterMatch(long matchId, long shooterId,
									   long firearmId, long ammoId, long position, long handicap, String result, String directions) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return trapShooterMatches.createShooterMatch(mDb, matchId, shooterId,
				firearmId, ammoId, position, handicap, result, directions);
	}

	/**
	 * Inserting an empty trap shooter match
	 */
	public long createEmptyTrapShooterMatch() {
		return trapShooterMatches.createShooterMatch(mDb, -1, -1,
				UNKNOWN_FIREARM_ID,
				UNKNOWN_AMMO_ID, -1, -1, "", null);
	}

	/**
	 * Negative firearm or ammo IDs map to the unknown entries. The handicap and directions are
	 * passed through unchanged.
	 */
	public long updateTrapShooterMatch(long rowId, long matchId,
									   long shooterId, long firearmId, long ammoId,
									   long position, long handicap, String result, String directions) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return trapShooterMatches.updateShooterMatch(mDb, rowId, matchId,
				shooterId, firearmId, ammoId, position, handicap, result, directions);
	}

	public Cursor fetchAllTrapShooterMatches() {
		return trapShooterMatches.fetchAll(mDb);
	}

	public Cursor fetchAllTrapShooterMatches(long matchId) {
		return trapShooterMatches.fetchForMatch(mDb, matchId);
	}

	public Cursor fetchAllTrapShooterMatchesForShooter(long shooterId) {
		return trapShooterMatches.fetchAllForShooter(mDb, shooterId);
	}

	/**
	 * Uses the given match's date as the cutoff for this shooter's earlier trap entries.
	 */
	public Cursor fetchAllTrapShooterMatchesForShooterBeforeMatch(
			long shooterId, long matchId) {
		Date beforeDate = Matches.getMatchDate(mDb, matchId);
		return trapShooterMatches.fetchAllForShooterBeforeMatch(mDb, shooterId,
				beforeDate);
	}

	public boolean deleteTrapShooterMatch(long rowId) {
		return trapShooterMatches.delete(mDb, rowId);
	}

	//--------------------------------------
	// 5-stand Shooter Match entry Functions
	//--------------------------------------

	/**
	 * Inserting a five stand shooter match; negative firearm or ammo IDs map
	 * to the unknown entries
	 */
	public long createFiveStandShooterMatch(long matchId, long shooterId,
											long firearmId, long ammoId, long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return fiveStandShooterMatches.createShooterMatch(mDb, matchId, shooterId,
				firearmId, ammoId, position, result);
	}

	/**
	 * Inserting an empty five stand shooter match
	 */
	public long createEmptyFiveStandShooterMatch() {
		return fiveStandShooterMatches.createShooterMatch(mDb, -1, -1,
				UNKNOWN_FIREARM_ID,
				UNKNOWN_AMMO_ID, -1, "");
	}

	/**
	 * Negative firearm or ammo IDs map to the unknown entries.
	 */
	public long updateFiveStandShooterMatch(long rowId, long matchId,
											long shooterId, long firearmId, long ammoId,
											long position, String result) {
		if (firearmId < 0) {
			firearmId = UNKNOWN_FIREARM_ID;
		}
		if (ammoId < 0) {
			ammoId = UNKNOWN_AMMO_ID;
		}
		return fiveStandShooterMatches.updateShooterMatch(mDb, rowId, matchId,
				shooterId, firearmId, ammoId, position, result);
	}

	public Cursor fetchAllFiveStandShooterMatches() {
		return fiveStandShooterMatches.fetchAll(mDb);
	}

	public Cursor fetchAllFiveStandShooterMatches(long matchId) {
		return fiveStandShooterMatches.fetchForMatch(mDb, matchId);
	}

	public Cursor fetchAllFiveStandShooterMatchesForShooter(long shooterId) {
		return fiveStandShooterMatches.fetchAllForShooter(mDb, shooterId);
	}

	/**
	 * Uses the given match's date as the cutoff for this shooter's earlier five stand entries.
	 */
	public Cursor fetchAllFiveStandShooterMatchesForShooterBeforeMatch(
			long shooterId, long matchId) {
		Date beforeDate = Matches.getMatchDate(mDb, matchId);
		return fiveStandShooterMatches.fetchAllForShooterBeforeMatch(mDb, shooterId,
				beforeDate);
	}

	public boolean deleteFiveStandShooterMatch(long rowId) {
		return fiveStandShooterMatches.delete(mDb, rowId);
	}

	//-------------------------------------
	// Get name (or other value) for an ID
	//-------------------------------------

	public String getShooterName(long shooterId) {
		return Shooters.getName(mDb, shooterId);
	}

	public String getFirearmName(long firearmId) {
		return Firearms.getName(mDb, firearmId);
	}

	public String getAmmoName(long ammoId) {
		return Ammo.getName(mDb, ammoId);
	}

	public String getFieldName(long fieldId) {
		return Fields.getName(mDb, fieldId);
	}

	public String getTagName(long tagId) {
		return Tags.getName(mDb, tagId);
	}

	public Date getMatchDate(long matchId) {
		return Matches.getMatchDate(mDb, matchId);
	}

	public String getMatchStart(long matchId) {
		return Matches.getMatchStart(mDb, matchId);
	}

	public long getMatchField(long matchId) {
		return Matches.getMatchField(mDb, matchId);
	}

	//------------------
	// Database Settings
	//------------------

	public void setPrefillSetting(boolean setting) {
		// Stored as the text "true" or "false" under the key "prefill".
		String settingStr = "false";
		if (setting) {
			settingStr = "true";
		}
		Settings.updateSetting(mDb, "prefill", settingStr);
	}

	public boolean readPrefillSetting() {
		String st = Settings.readSetting(mDb, "prefill");
		// Only the exact text "true" reads as on. Any other stored value reads as off.
		return st.equals("true");
	}

	//-------------------
	// Raw database access
	//-------------------

	public SQLiteDatabase getDb() {
		return mDb;
	}

	//----------
	// Old Shooter matches, v1
	//----------

	private static final V1ShooterMatches v1ShooterMatches = new V1ShooterMatches();

	//----------
	// Skeet matches, DB v2 (doubles and international, DB v8)
	//----------

	private static final SkeetShooterMatches skeetShooterMatches = new SkeetShooterMatches();
	private static final DoublesSkeetShooterMatches doublesSkeetShooterMatches = new DoublesSkeetShooterMatches();
	private static final InternationalSkeetShooterMatches internationalSkeetShooterMatches = new InternationalSkeetShooterMatches();

	//----------
	// Trap matches, DB v2
	//----------

	private static final TrapShooterMatches trapShooterMatches = new TrapShooterMatches();

	//----------
	// Five stand matches, DB v3
	//----------

	private static final FiveStandShooterMatches fiveStandShooterMatches = new FiveStandShooterMatches();

}
