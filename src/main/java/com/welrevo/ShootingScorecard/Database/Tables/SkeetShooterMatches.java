/*
 * Binds the shared shooter-match table code to the skeet table; an upgrade from version 1 renames
 * the old shooter_matches table to this name, then hands later versions to the base upgrade.
 */
package com.welrevo.ShootingScorecard.Database.Tables;

import android.database.sqlite.SQLiteDatabase;

public class SkeetShooterMatches extends ShooterMatches {

	public SkeetShooterMatches() {
		super ("skeet_shooter_matches");
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Rename the old shooter_matches table to this table
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE shooter_matches" + 
					" RENAME TO " + TABLE);
			oldVersion = 2;
		}
		
		// Only runs the base upgrade when the rename still leaves versions to go.
		if (oldVersion < newVersion)
			super.upgrade(db, oldVersion, newVersion);
	}
}
