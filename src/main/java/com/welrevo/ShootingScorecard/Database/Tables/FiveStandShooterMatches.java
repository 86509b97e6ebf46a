/*
 * Ties the inherited shooter-match table code to the five_stand_shooter_matches table, and creates
 * that table when upgrading from version 2 or older.
 */
package com.welrevo.ShootingScorecard.Database.Tables;

import android.database.sqlite.SQLiteDatabase;

public class FiveStandShooterMatches extends ShooterMatches {

    public FiveStandShooterMatches() {
        super("five_stand_shooter_matches");
    }

    /**
     * Upgrade table
     */
    public void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        if (fromVersion <= 2) {
            create(db);
            fromVersion = 3;
        }
        // Skipped when creating the table already reaches toVersion; from 2 to 3, the parent is
        // never called.
        if (fromVersion < toVersion) {
            super.upgrade(db, fromVersion, toVersion);
        }
    }

}
