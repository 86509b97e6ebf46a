/*
 * Checks the statistics screens against match data built two ways: by playing scorecards through
 * the UI with play, or by writing rows straight through SimpleDbAdapter. Match stats are reached
 * from the statistics menu through the match selector, which lists the newest match first; shooter
 * stats open with the shooter's id in the Id extra. The deprecated Date constructor counts years
 * from 1900 and months from 0, so new Date(115, 2, 7, 9, 0) is 2015-03-07 09:00. Each assertion's
 * averages, percentiles and breakout values trace back to the seeded hits and misses.
 */
package com.welrevo.ShootingScorecard;

import static com.welrevo.ShootingScorecard.ScorecardTest.button;
import static com.welrevo.ShootingScorecard.ScorecardTest.chooseShooter;
import static com.welrevo.ShootingScorecard.TestSupport.clickRow;
import static com.welrevo.ShootingScorecard.TestSupport.follow;
import static com.welrevo.ShootingScorecard.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Twenty-five hits: a perfect 25-target round.
     */
    private static final String ALL = "/////////////////////////";
    private SimpleDbAdapter db;
    private long ann;
    private long bo;

    @Before
    public void addShooters() {
        db = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open();
        ann = db.createShooter("Ann", "Oakley", false, true);
        bo = db.createShooter("Bo", "Lee", true, false);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** Plays a match on the scorecard: rows get shooters in list order, a tap misses shot i. */
    private long play(Class<? extends MatchActivityBase> type, Date start, int[]... missesPerRow) {
        // Row r gets the r-th listed shooter, Ann then Bo. With prefill on, each tap turns a hit
        // into a miss, so new int[] {0, 1} scores 23. Only the first six shots can be missed.
        MatchActivityBase match = start(type);
        int[] rows = {R.id.shooter1, R.id.shooter2};
        int[] shots = {R.id.shot_01, R.id.shot_02, R.id.shot_03, R.id.shot_04, R.id.shot_05, R.id.shot_06};
        for (int r = 0; r < missesPerRow.length; r++) {
            chooseShooter(match, rows[r], r);
            for (int shot : missesPerRow[r]) {
                button(match, rows[r], shots[shot]).performClick();
            }
        }
        // Overwrites the start time after the screen created the match, so tests control both the
        // dates and the selector's order.
        db.updateMatchStartTime(match.matchId, start);
        match.findViewById(R.id.scorecard_finished).performClick();
        shadowOf(match).getNextStartedActivity();
        return match.matchId;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the decor view, so the View overload serves both whole screens and single
        // rows.
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Goes menu, then match selector, then the row at the given index, counted from the newest
     * match.
     */
    private static Activity openMatchStats(int row, Class<? extends Activity> expected) {
        StatisticsMenuActivity menu = start(StatisticsMenuActivity.class);
        menu.findViewById(R.id.statistics_menu_match_stats).performClick();
        MatchSelectorActivity selector = follow(menu, MatchSelectorActivity.class);
        clickRow(selector.getListView(), row);
        return follow(selector, expected);
    }

    @Test
    public void matchStatsShowScoresAgainstEarlierRoundsAndReview() {
        // Mar 7: Ann 25, Bo 24. Mar 8: Ann 23, Bo 25.
        play(SkeetMatchActivity.class, new Date(115, 2, 7, 9, 0), new int[] {}, new int[] {0});
        long second = play(SkeetMatchActivity.class, new Date(115, 2, 8, 9, 0), new int[] {0, 1}, new int[] {});

        // Row 0 is the newer Mar 8 match.
        Activity stats = openMatchStats(0, SkeetMatchStatsActivity.class);
        assertEquals(stats.getString(R.string.match_stats_skeet_title), text(stats, R.id.match_stats_title));
        assertEquals("2015-03-08 09:00:00", text(stats, R.id.match_stats_time_start));
        ViewGroup rows = (ViewGroup) stats.findViewById(R.id.match_stats_shooters);
        assertEquals(2, rows.getChildCount());
        assertEquals("Ann Oakley", text(rows.getChildAt(0), R.id.shooter_name));
        assertEquals("23/25", text(rows.getChildAt(0), R.id.shooter_score));
        // The lifetime average counts only rounds before this match: Ann's 25 and Bo's 24 from Mar
        // 7. Ann's 23 below her 25 gives percentile 0.0; Bo's 25 above his 24 gives 100.0.
        assertEquals("Lifetime average 25.0", text(rows.getChildAt(0), R.id.shooter_lifetime_score));
        assertEquals("Percentile 0.0", text(rows.getChildAt(0), R.id.shooter_percentile));
        assertEquals("Bo Lee", text(rows.getChildAt(1), R.id.shooter_name));
        assertEquals("Lifetime average 24.0", text(rows.getChildAt(1), R.id.shooter_lifetime_score));
        assertEquals("Percentile 100.0", text(rows.getChildAt(1), R.id.shooter_percentile));

        // Review reopens the match's scorecard read-only.
        stats.findViewById(R.id.review_button).performClick();
        Intent review = shadowOf(stats).getNextStartedActivity();
        assertEquals(SkeetMatchActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(second, review.getLongExtra("Id", -1));
        assertTrue(review.getBooleanExtra("ReadOnly", false));

        // The first match is compared with nothing, though a later one exists.
        ViewGroup firstRows = (ViewGroup) openMatchStats(1, SkeetMatchStatsActivity.class).findViewById(R.id.match_stats_shooters);
        // Bo's 24, with no earlier rounds, still reads 100.0.
        assertEquals("Percentile 100.0", text(firstRows.getChildAt(1), R.id.shooter_percentile));
        assertEquals("24/25", text(firstRows.getChildAt(1), R.id.shooter_score));
    }

    @Test
    public void matchStatsOpenTheScreenOfEachType() {
        Class<?>[] types = ScorecardTest.TYPES;
        Class<?>[] stats = ScorecardTest.STATS;
        int[] titles = {R.string.match_stats_skeet_title, R.string.match_stats_trap_title, R.string.match_stats_five_stand_title,
                R.string.match_stats_doubles_skeet_title, R.string.match_stats_international_skeet_title};
        for (int t = 0; t < types.length; t++) {
            // Each type is played once with Ann missing shot 0, on Mar 1–5 in TYPES order.
            play(types[t].asSubclass(MatchActivityBase.class), new Date(115, 2, 1 + t, 9, 0), new int[] {0});
        }
        for (int t = 0; t < types.length; t++) {
            // Newest first.
            Activity screen = openMatchStats(types.length - 1 - t, stats[t].asSubclass(Activity.class));
            assertEquals(screen.getString(titles[t]), text(screen, R.id.match_stats_title));
            ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.match_stats_shooters)).getChildAt(0);
            // Doubles skeet scores out of 26.
            assertEquals(t == 3 ? "25/26" : "24/25", text(row, R.id.shooter_score));
            if (t == 1) {
                // Trap rows also show the default handicap of 16.
                assertEquals("Round Handicap 16", text(row, R.id.shooter_round_handicap));
            }
        }
    }

    @Test
    public void shooterStatsShowTypesRoundsAndBreakouts() {
        // Ann shoots skeet 24 on Mar 7, skeet 25 on Mar 8 and trap 24 on Mar 9.
        play(SkeetMatchActivity.class, new Date(115, 2, 7, 9, 30), new int[] {0});
        long best = play(SkeetMatchActivity.class, new Date(115, 2, 8, 21, 0), new int[] {});
        play(TrapMatchActivity.class, new Date(115, 2, 9, 9, 30), new int[] {5});

        StatisticsMenuActivity menu = start(StatisticsMenuActivity.class);
        menu.findViewById(R.id.statistics_menu_shooter_stats).performClick();
        ShooterSelectorActivity selector = follow(menu, ShooterSelectorActivity.class);
        // Row 0 of the selector is Ann.
        clickRow(selector.getListView(), 0);
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertEquals(ann, open.getLongExtra("Id", -1));
        // Built from the selector's intent through a controller, so the screen can be recreated
        // later.
        ActivityController<ShooterStatsActivity> controller = Robolectric.buildActivity(ShooterStatsActivity.class, open).setup();
        ShooterStatsActivity stats = controller.get();

        assertEquals("Ann Oakley", text(stats, R.id.shooter_stats_name));
        // Ann has no doubles rounds, so that header is hidden.
        assertEquals(View.GONE, stats.findViewById(R.id.shooter_stats_doubles_skeet_header).getVisibility());
        View skeet = stats.findViewById(R.id.shooter_stats_skeet_overview);
        // Skeet only: 24 + 25 = 49 kills over 2 rounds gives an average of 24.5, and the best and
        // worst rounds show their score and date.
        assertEquals("49", text(skeet, R.id.shooter_stats_total_kill_value));
        assertEquals("2", text(skeet, R.id.shooter_stats_round_count_value));
        assertEquals("24.5", text(skeet, R.id.shooter_stats_lifetime_average_value));
        assertEquals("25 3/8/2015", text(skeet, R.id.shooter_stats_best_round_value));
        assertEquals("24 3/7/2015", text(skeet, R.id.shooter_stats_worst_round_value));

        ViewGroup details = (ViewGroup) stats.findViewById(R.id.shooter_stats_skeet_details);
        // Details stay hidden until the section's expand button is tapped.
        assertEquals(View.GONE, details.getVisibility());
        stats.findViewById(R.id.shooter_stats_skeet_expand_button).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        TextView recent = (TextView) ((ViewGroup) details.findViewById(R.id.shooter_stats_list)).getChildAt(0);
        // The most recent skeet round comes first; tapping it opens that match's stats.
        assertEquals("3/8/2015 25/25", recent.getText().toString());
        recent.performClick();
        Intent round = shadowOf(stats).getNextStartedActivity();
        assertEquals(SkeetMatchStatsActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(best, round.getLongExtra("Id", -1));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.shooter_stats_firearms_breakout_table)).getChildCount());
        // Six time blocks; the trap test below reads rows 2 and 3 as 8-12 and 12-16.
        assertEquals(6, ((ViewGroup) details.findViewById(R.id.shooter_stats_time_breakout_table)).getChildCount());
        assertEquals(25, ((ViewGroup) details.findViewById(R.id.shooter_stats_round_breakout_table)).getChildCount());

        // Recreating keeps which sections are expanded: skeet open, trap still closed.
        stats = controller.recreate().get();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.shooter_stats_skeet_details).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.shooter_stats_trap_details).getVisibility());
    }

    @Test
    public void shooterWithNoRoundsGetsTheEmptyScreen() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShooterStatsActivity.class).putExtra("Id", bo);
        ActivityController<ShooterStatsActivity> controller = Robolectric.buildActivity(ShooterStatsActivity.class, open).setup();
        ShooterStatsActivity stats = controller.get();
        assertEquals("Bo Lee", text(stats, R.id.shooter_stats_name));
        assertTrue(TestSupport.findText(stats.getWindow().getDecorView(), stats.getString(R.string.shooter_stats_no_info)) != null);
        // The empty screen has no sections to save when it is recreated.
        assertEquals("Bo Lee", text(controller.recreate().get(), R.id.shooter_stats_name));
    }

    /**
     * Returns the texts of the given views from one row of a breakout table, in the order of ids.
     */
    private static String[] breakout(View details, int tableId, int row, int... ids) {
        View tableRow = ((ViewGroup) details.findViewById(tableId)).getChildAt(row);
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = text(tableRow, ids[i]);
        }
        return texts;
    }

    @Test
    public void trapBreakoutsFollowStationsDirectionsHandicapAndTimeBlocks() {
        // Type 1 is trap. The start at 13:15 falls in the 12-16 block, and the shot string has 20
        // hits.
        long match = db.createMatch(new Date(115, 2, 7, 13, 15), 1, "device", SimpleDbAdapter.UNKNOWN_FIELD_ID);
        // Position 2 starts at station 2; its second five targets, from station 3, are all missed.
        db.createTrapShooterMatch(match, ann, -1, -1, 2, 21, "/////OOOOO///////////////", "<>                       ");
        db.setMatchFinish(match, new Date(115, 2, 7, 14, 0));
        ShooterStatsActivity stats = start(ShooterStatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShooterStatsActivity.class).putExtra("Id", ann));
        stats.findViewById(R.id.shooter_stats_trap_expand_button).performClick();
        View details = stats.findViewById(R.id.shooter_stats_trap_details);

        int label = R.id.shooter_stats_round_breakout_label;
        int value = R.id.shooter_stats_round_breakout_value;
        // Targets 1–5, at station 2, are all hit: 100.0. Targets 6–10, at station 3, are all
        // missed: 0.0, drawn in the horrible_round colour.
        assertEquals("Station 2 100.0", String.join(" ", breakout(details, R.id.shooter_stats_round_breakout_table, 1, label, value)));
        assertEquals("Station 3 0.0", String.join(" ", breakout(details, R.id.shooter_stats_round_breakout_table, 2, label, value)));
        assertEquals(stats.getResources().getColor(R.color.horrible_round), ((TextView) ((ViewGroup) ((ViewGroup)
                details.findViewById(R.id.shooter_stats_round_breakout_table)).getChildAt(2)).findViewById(value)).getCurrentTextColor());

        int name = R.id.shooter_stats_breakout_name;
        int percent = R.id.shooter_stats_breakout_percent;
        int score = R.id.shooter_stats_breakout_score;
        // Target 1 is '<' and hit, target 2 is '>', and the other 23 are blank. Far Left: 1 of 25
        // targets is 4.0%, and 1 hit of 1 scaled to 25 is 25.0. Not Set: 23 of 25 is 92.0%, with
        // 18 hits, and 18 × 25 / 23 = 19.565…, shown as 19.56.
        assertEquals("Far Left 4.0 25.0", String.join(" ", breakout(details, R.id.shooter_stats_direction_breakout_table, 1, name, percent, score)));
        assertEquals("Not Set 92.0 19.56", String.join(" ", breakout(details, R.id.shooter_stats_direction_breakout_table, 0, name, percent, score)));
        // All targets are shot from 21 yards: 100.0%, 20 hits of 25.
        assertEquals("21 100.0 20.0", String.join(" ", breakout(details, R.id.shooter_stats_handicap_breakout_table, 0, name, percent, score)));
        // The 13:15 start puts every target in the 12-16 block, leaving 8-12 at zero.
        assertEquals("12-16 100.0 20.0", String.join(" ", breakout(details, R.id.shooter_stats_time_breakout_table, 3, name, percent, score)));
        assertEquals("8-12 0.0 0.0", String.join(" ", breakout(details, R.id.shooter_stats_time_breakout_table, 2, name, percent, score)));
        // The ammo table's first row is the unknown entry.
        assertEquals(SimpleDbAdapter.UNKNOWN_TEXT, breakout(details, R.id.shooter_stats_ammo_breakout_table, 0, name)[0]);
    }

    @Test
    public void fiveStandBreakoutCountsEveryStand() {
        // Type 2 is five stand. Targets 1–10 are hits; with five targets to a stand, that is 2 of
        // 5 first targets and 8 of the other 20, 40.0 each.
        long match = db.createMatch(new Date(115, 2, 7, 9, 0), 2, "device", SimpleDbAdapter.UNKNOWN_FIELD_ID);
        db.createFiveStandShooterMatch(match, ann, -1, -1, 1, "//////////OOOOOOOOOOOOOOO");
        ShooterStatsActivity stats = start(ShooterStatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShooterStatsActivity.class).putExtra("Id", ann));
        View details = stats.findViewById(R.id.shooter_stats_five_stand_details);
        int label = R.id.shooter_stats_round_breakout_label;
        int value = R.id.shooter_stats_round_breakout_value;
        assertEquals("First target of a stand 40.0", String.join(" ", breakout(details, R.id.shooter_stats_round_breakout_table, 0, label, value)));
        assertEquals("Other targets 40.0", String.join(" ", breakout(details, R.id.shooter_stats_round_breakout_table, 1, label, value)));
    }

    @Test
    public void moreRecentRoundsOpenInTheirTypesSection() {
        for (int m = 0; m < 6; m++) {
            // Six perfect trap rounds on Mar 1–6, each with an empty direction string.
            long match = db.createMatch(new Date(115, 2, 1 + m), 1, "device", SimpleDbAdapter.UNKNOWN_FIELD_ID);
            db.createTrapShooterMatch(match, ann, -1, -1, 1, 16, ALL, "");
        }
        ShooterStatsActivity stats = start(ShooterStatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShooterStatsActivity.class).putExtra("Id", ann));
        stats.findViewById(R.id.shooter_stats_trap_expand_button).performClick();
        View details = stats.findViewById(R.id.shooter_stats_trap_details);
        View more = details.findViewById(R.id.shooter_stats_last_round_more);
        // With six rounds, the more link is shown.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        ViewGroup extended = (ViewGroup) details.findViewById(R.id.shooter_stats_extended_list);
        assertEquals(View.VISIBLE, extended.getVisibility());
        // The extended list starts with the oldest round, Mar 1, and its next slot is hidden.
        assertEquals("3/1/2015 25/25", ((TextView) extended.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, extended.getChildAt(1).getVisibility());
    }

    @Test
    public void awardsNeedOneHundredShotsForBestAverageAndOpenShooterStats() {
        for (int m = 0; m < 4; m++) {
            // Four skeet matches: Ann hits 21 of 25 in each (84 broken on 100 targets), and Bo
            // shoots a perfect 25 in the first three (75 of 75).
            long match = db.createMatch(new Date(115, 2, 1 + m), 0, "device", SimpleDbAdapter.UNKNOWN_FIELD_ID);
            db.createSkeetShooterMatch(match, ann, -1, -1, 1, "OOOO/////////////////////");
            if (m < 3) {
                db.createSkeetShooterMatch(match, bo, -1, -1, 2, ALL);
            }
        }
        AwardsActivity awards = start(AwardsActivity.class);
        // Most broken: Ann's 84 beats Bo's 75.
        assertEquals("84 Ann Oakley", ((TextView) awards.findViewById(R.id.awards_most_broken_value)).getText().toString());
        // Bo's perfect 75 shots are short of the 100 that an average needs.
        assertEquals("21.0 Ann Oakley", ((TextView) awards.findViewById(R.id.awards_best_skeet_average_value)).getText().toString());
        // There are no trap rounds, so the trap average is empty.
        assertEquals("", ((TextView) awards.findViewById(R.id.awards_best_trap_average_value)).getText().toString());

        // A filled award opens that shooter's stats; an empty one starts nothing.
        awards.findViewById(R.id.awards_best_skeet_average_value).performClick();
        Intent open = shadowOf(awards).getNextStartedActivity();
        assertEquals(ShooterStatsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ann, open.getLongExtra("Id", -1));
        awards.findViewById(R.id.awards_best_trap_average_value).performClick();
        assertEquals(null, shadowOf(awards).getNextStartedActivity());
    }
}
