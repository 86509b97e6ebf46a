/*
 * Ties the inherited shooter-match table code to the international_skeet_shooter_matches table,
 * and creates that table when upgrading from version 7 or older.
 */
package com.welrevo.ShootingScorecard.Database.Tables;

import android.database.sqlite.SQLiteDatabase;

public class InternationalSkeetShooterMatches extends ShooterMatches {

    public InternationalSkeetShooterMatches() {
        super("international_skeet_shooter_matches");
    }

    /**
     * Upgrade table
     */
    public void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        if (fromVersion <= 7) {
            create(db);
            fromVersion = 8;
        }
        // From 5 to 8, creating the table is the whole upgrade, since fromVersion becomes 8 and
        // equals toVersion.
        if (fromVersion < toVersion) {
            super.upgrade(db, fromVersion, toVersion);
        }
    }

}
