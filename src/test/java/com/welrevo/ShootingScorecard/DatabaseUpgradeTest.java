/*
 * Runs the schema upgrade once for each older database version from 1 to 7. Each pass deletes the
 * "data" database, fills it at the old version with a shooter, a field, a match and score rows,
 * then closes it. It then reopens the database at the current version and checks that the old rows
 * are still readable. It also checks that tags, the newer match types, trap directions and the
 * prefill setting all work afterwards. Versions 1 to 4 need createV1Shooter, and version 1 gets
 * only an empty shooter-match row.
 */
package com.welrevo.ShootingScorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    /**
     * A 25-character direction string: one mark then 24 spaces.
     */
    private static final String DIRECTIONS = "<                        ";

    /**
     * Closes the cursor after counting so that no cursor stays open across passes.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void everyOlderVersionIsUpgradedWithItsRows() {
        for (int version = 1; version <= 7; version++) {
            String at = "from version " + version;
            RuntimeEnvironment.getApplication().deleteDatabase("data");
            SimpleDbAdapter old = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open("data", version);
            long shooter = version <= 4 ? old.createV1Shooter("Ann", "Oakley", false) : old.createShooter("Ann", "Oakley", false, true);
            long field = old.createField("North");
            // The deprecated Date constructor counts years from 1900 and months from zero.
            long match = old.createMatch(new Date(115, 2, 7), 1, "device", field);
            if (version == 1) {
                old.createEmptyV1ShooterMatch();
            } else {
                old.createSkeetShooterMatch(match, shooter, -1, -1, 1, "/O");
                old.createTrapShooterMatch(match, shooter, -1, -1, 2, 18, "O/", DIRECTIONS);
            }
            old.close();

            SimpleDbAdapter db = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open();
            assertEquals(at, "Ann Oakley", db.getShooterName(shooter));
            assertEquals(at, "North", db.getFieldName(db.getMatchField(match)));
            // The version 1 row comes from createEmptyV1ShooterMatch, so it is looked up under
            // match id -1 instead of the created match.
            assertEquals(at, 1, count(db.fetchAllSkeetShooterMatches(version == 1 ? -1 : match)));
            assertTrue(at, db.readPrefillSetting());

            long tag = db.createTag("Windy");
            db.linkTagToMatch(match, tag);
            assertEquals(at, 1, count(db.fetchAllTagsForMatch(match)));
            long trap = db.createTrapShooterMatch(match, db.createShooter("Bo", "Lee", true, true), -1, -1, 3, 20, "//", DIRECTIONS);
            db.updateTrapShooterMatch(trap, match, 1, -1, -1, 3, 21, "/O", DIRECTIONS);
            Cursor trapRows = db.fetchAllTrapShooterMatches(match);
            // No trap row was written at version 1, so only the row created here is counted there;
            // the other versions add their old trap row for a total of 2.
            assertEquals(at, version == 1 ? 1 : 2, trapRows.getCount());
            for (boolean more = trapRows.moveToFirst(); more; more = trapRows.moveToNext()) {
                String directions = trapRows.getString(trapRows.getColumnIndexOrThrow("direction"));
                // Trap rows written before version 4 read back as 25 spaces. The row created after
                // the upgrade, and any row from version 4 on, keep DIRECTIONS.
                assertEquals(at, trapRows.getLong(0) == trap || version >= 4 ? DIRECTIONS : "                         ", directions);
            }
            trapRows.close();
            db.createDoublesSkeetShooterMatch(match, shooter, -1, -1, 4, "//////////////////////////");
            db.createInternationalSkeetShooterMatch(match, shooter, -1, -1, 5, "/");
            db.createFiveStandShooterMatch(match, shooter, -1, -1, 6, "/");
            assertEquals(at, 1, count(db.fetchAllDoublesSkeetShooterMatches(match)));
            assertEquals(at, 1, count(db.fetchAllInternationalSkeetShooterMatches(match)));
            assertEquals(at, 1, count(db.fetchAllFiveStandShooterMatches(match)));
            db.setPrefillSetting(false);
            // The upgrade leaves prefill on, and setPrefillSetting(false) must be readable
            // straight back.
            assertTrue(at, !db.readPrefillSetting());
            db.close();
        }
    }
}
