package com.welrevo.ShootingScorecard.Database.Tables;

import android.database.sqlite.SQLiteDatabase;

/** Represents the original shooter_matches table. */
public class V1ShooterMatches extends ShooterMatches {

	/**
	 * Names the version 1 table, which SkeetShooterMatches later renames.
	 */
	public V1ShooterMatches() {
		super ("shooter_matches");
	}

	/**
	 * No steps and no version check, so this never throws, even above version 7.
	 */
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing to do here
	}
}
