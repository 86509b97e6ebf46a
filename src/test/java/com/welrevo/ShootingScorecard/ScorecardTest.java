/*
 * Drives each match scorecard screen under Robolectric and checks both what its buttons show and
 * what it stores through SimpleDbAdapter. Two shooters, Ann Oakley and Bo Lee, are created before
 * every test, and the shooter selector lists them in that order, so on an empty row position 0
 * picks Ann and position 1 picks Bo. The static helpers open a selector from a button, tap a list
 * row and hand the selector's result back to the match; StatisticsTest reuses them. Tests read the
 * activity's matchId field to query its stored rows directly, often before the match is finished.
 */
package com.welrevo.ShootingScorecard;

import static com.welrevo.ShootingScorecard.TestSupport.clickRow;
import static com.welrevo.ShootingScorecard.TestSupport.clickText;
import static com.welrevo.ShootingScorecard.TestSupport.contextItem;
import static com.welrevo.ShootingScorecard.TestSupport.follow;
import static com.welrevo.ShootingScorecard.TestSupport.returnResult;
import static com.welrevo.ShootingScorecard.TestSupport.rowText;
import static com.welrevo.ShootingScorecard.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScorecardTest {
    /** The five match types in the order of their type ids, and the stats screen of each. */
    static final Class<?>[] TYPES = {SkeetMatchActivity.class, TrapMatchActivity.class, FiveStandMatchActivity.class,
            DoublesSkeetMatchActivity.class, InternationalSkeetMatchActivity.class};
    static final Class<?>[] STATS = {SkeetMatchStatsActivity.class, TrapMatchStatsActivity.class, FiveStandMatchStatsActivity.class,
            DoublesSkeetMatchStatsActivity.class, InternationalSkeetMatchStatsActivity.class};

    /**
     * Opened before each test and closed after it; tests use it to seed shooters, tags and
     * settings, and to check what the screens wrote.
     */
    private SimpleDbAdapter db;

    @Before
    public void addShooters() {
        // The shooters and items created here show up in the activities' selectors, so the screens
        // and this adapter work on the same stored data.
        db = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.createShooter("Ann", "Oakley", false, true);
        db.createShooter("Bo", "Lee", true, false);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Every shooter row reuses the same child ids, so rowId (shooter1…shooter6) picks the row and
     * buttonId picks the button inside it.
     */
    static Button button(Activity match, int rowId, int buttonId) {
        return (Button) match.findViewById(rowId).findViewById(buttonId);
    }

    /** Taps a view that opens a selector, picks the row at position and returns the result. */
    static void choose(Activity match, View opener, Class<? extends ListActivity> selectorType, int position) {
        opener.performClick();
        ListActivity selector = follow(match, selectorType);
        clickRow(selector.getListView(), position);
        returnResult(match, selector);
    }

    /** Toggles the tag at position in the notes' tag selector and finishes it. */
    static void toggleTag(Activity match, int position) {
        match.findViewById(R.id.scorecard_notes).performClick();
        TagMultiSelectorActivity selector = follow(match, TagMultiSelectorActivity.class);
        clickRow(selector.getListView(), position);
        clickText(selector, selector.getString(R.string.tag_multi_selector_finished));
        returnResult(match, selector);
    }

    static void chooseShooter(Activity match, int rowId, int position) {
        choose(match, button(match, rowId, R.id.shooter_button), ShooterSelectorActivity.class, position);
    }

    /**
     * Picks the fetch for the type's own shooter-row table; SkeetMatchActivity, and any class not
     * listed, falls through to the skeet query.
     */
    static Cursor rows(SimpleDbAdapter db, Class<?> type, long matchId) {
        if (type == TrapMatchActivity.class) return db.fetchAllTrapShooterMatches(matchId);
        if (type == FiveStandMatchActivity.class) return db.fetchAllFiveStandShooterMatches(matchId);
        if (type == DoublesSkeetMatchActivity.class) return db.fetchAllDoublesSkeetShooterMatches(matchId);
        if (type == InternationalSkeetMatchActivity.class) return db.fetchAllInternationalSkeetShooterMatches(matchId);
        return db.fetchAllSkeetShooterMatches(matchId);
    }

    @Test
    public void newMatchOfEachTypeTakesShootersAndShotsAndFinishesToItsStats() {
        Class<?>[] types = TYPES;
        Class<?>[] stats = STATS;
        // Doubles skeet rows hold 26 targets and the others 25; with prefill on, a fresh row's
        // total starts at that count.
        int[] shotCounts = {25, 25, 25, 26, 25};
        for (int t = 0; t < types.length; t++) {
            Activity match = start(types[t].asSubclass(Activity.class));
            // Both rows start empty, so their lists hold no None entry and positions 0 and 1 are
            // Ann and Bo.
            chooseShooter(match, R.id.shooter1, 0);
            chooseShooter(match, R.id.shooter2, 1);
            assertEquals("Ann", button(match, R.id.shooter1, R.id.shooter_button).getText().toString());
            assertEquals("Bo", button(match, R.id.shooter2, R.id.shooter_button).getText().toString());
            // Prefill is on: a new row starts with every target hit.
            assertEquals(String.valueOf(shotCounts[t]), button(match, R.id.shooter2, R.id.total_score).getText().toString());

            // Each tap cycles the second shot from hit '/' to miss 'O', then blank ' ', then back
            // to hit. A miss and a blank each drop one from the total, so skeet reads 24, 24, then
            // 25 again.
            Button shot = button(match, R.id.shooter2, R.id.shot_02);
            String[] marks = {"O", " ", "/"};
            int[] totals = {shotCounts[t] - 1, shotCounts[t] - 1, shotCounts[t]};
            for (int tap = 0; tap < marks.length; tap++) {
                shot.performClick();
                assertEquals(marks[tap], shot.getText().toString());
                assertEquals(String.valueOf(totals[tap]), button(match, R.id.shooter2, R.id.total_score).getText().toString());
            }
            // A fourth tap leaves the shot a miss, which the stored row for position 2 is checked
            // against below.
            shot.performClick();

            match.findViewById(R.id.scorecard_finished).performClick();
            // Finishing starts the type's stats screen with the match id in the Id extra and
            // closes the scorecard; -1 is the default if the extra were absent.
            Intent next = shadowOf(match).getNextStartedActivity();
            assertEquals(stats[t].getName(), next.getComponent().getClassName());
            long id = next.getLongExtra("Id", -1);
            assertTrue(match.isFinishing());
            Cursor stored = db.fetchMatch(id);
            assertTrue(stored.moveToFirst());
            assertNotNull(stored.getString(stored.getColumnIndexOrThrow("finish")));
            stored.close();
            Cursor shooterRows = rows(db, types[t], id);
            assertEquals(2, shooterRows.getCount());
            // Each stored shot string has one character per target. Position 1 (Ann) kept every
            // prefilled hit, so its second character is '/', while only position 2 was tapped to
            // 'O'.
            for (boolean more = shooterRows.moveToFirst(); more; more = shooterRows.moveToNext()) {
                String shots = shooterRows.getString(shooterRows.getColumnIndexOrThrow("shots"));
                int position = shooterRows.getInt(shooterRows.getColumnIndexOrThrow("position"));
                assertEquals(shotCounts[t], shots.length());
                assertEquals(position == 2 ? 'O' : '/', shots.charAt(1));
            }
            shooterRows.close();
        }
    }

    @Test
    public void firearmAmmoFieldDateAndTagsAreSet() {
        long firearm = db.createFirearm("Over and under");
        db.createAmmo("Eights");
        db.createField("North");
        long tag = db.createTag("Windy");
        SkeetMatchActivity match = start(SkeetMatchActivity.class);
        // Before a field is chosen, the field button shows the adapter's unknown text.
        assertEquals(SimpleDbAdapter.UNKNOWN_TEXT, ((Button) match.findViewById(R.id.scorecard_field_button)).getText().toString());
        chooseShooter(match, R.id.shooter1, 0);
        // The one firearm, ammo and field created above sit at position 1 of their selectors, not
        // position 0.
        choose(match, button(match, R.id.shooter1, R.id.firearm_button), FirearmSelectorActivity.class, 1);
        choose(match, button(match, R.id.shooter1, R.id.ammo_button), AmmoSelectorActivity.class, 1);
        choose(match, match.findViewById(R.id.scorecard_field_button), FieldSelectorActivity.class, 1);
        // Toggles Windy, the only tag.
        toggleTag(match, 0);
        assertEquals("Over and under", button(match, R.id.shooter1, R.id.firearm_button).getText().toString());
        assertEquals("Eights", button(match, R.id.shooter1, R.id.ammo_button).getText().toString());
        assertEquals("North", ((Button) match.findViewById(R.id.scorecard_field_button)).getText().toString());

        match.findViewById(R.id.scorecard_match_time_button).performClick();
        // DatePicker.updateDate counts months from 0, so (2015, 2, 7) is March 7. The button shows
        // only the date, 3/7/2015, while the stored start keeps the 09:30 time.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_date_picker)).updateDate(2015, 2, 7);
        ((TimePicker) dialog.findViewById(R.id.dialog_time_picker)).setCurrentHour(9);
        ((TimePicker) dialog.findViewById(R.id.dialog_time_picker)).setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so anything the positive button queued has run before the button
        // text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("3/7/2015", ((Button) match.findViewById(R.id.scorecard_match_time_button)).getText().toString());

        // The notes button lists the chosen tag names, each ending in a newline.
        assertEquals("Windy\n", ((Button) match.findViewById(R.id.scorecard_notes)).getText().toString());

        // Checked without tapping finished: the choices are already stored while the match is
        // still open.
        long id = match.matchId;
        assertEquals("2015-03-07 09:30:00", db.getMatchStart(id));
        assertEquals("North", db.getFieldName(db.getMatchField(id)));
        Cursor tags = db.fetchAllTagsForMatch(id);
        assertEquals(1, tags.getCount());
        assertEquals(tag, tags.getLong(0));
        tags.close();
        Cursor row = db.fetchAllSkeetShooterMatches(id);
        assertEquals(firearm, row.getLong(row.getColumnIndexOrThrow("firearm_id")));
        row.close();
    }

    @Test
    public void prefillSettingOffStartsRowsBlank() {
        // Turning prefill off before the activity starts makes new rows start blank, with a total
        // of 0.
        db.setPrefillSetting(false);
        SkeetMatchActivity match = start(SkeetMatchActivity.class);
        chooseShooter(match, R.id.shooter1, 0);
        assertEquals("0", button(match, R.id.shooter1, R.id.total_score).getText().toString());
        assertEquals(" ", button(match, R.id.shooter1, R.id.shot_25).getText().toString());
        // From blank, one tap makes a hit '/' and counts 1.
        button(match, R.id.shooter1, R.id.shot_25).performClick();
        assertEquals("/", button(match, R.id.shooter1, R.id.shot_25).getText().toString());
        assertEquals("1", button(match, R.id.shooter1, R.id.total_score).getText().toString());
    }

    @Test
    public void trapRowTakesHandicapAndCyclesDirections() {
        TrapMatchActivity match = start(TrapMatchActivity.class);
        chooseShooter(match, R.id.shooter3, 0);
        button(match, R.id.shooter3, R.id.handicap_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 of the handicap dialog reads "20 yards"; choosing it puts just "20" on the button
        // and 20 in the row's handicap column.
        assertEquals("20 yards", shadowOf(dialog).getItems()[4].toString());
        shadowOf(dialog).clickOnItem(4);
        assertEquals("20", button(match, R.id.shooter3, R.id.handicap_button).getText().toString());

        Button direction = button(match, R.id.shooter3, R.id.direction_25);
        // Direction taps step through six states, each with its own text and background drawable,
        // and wrap back to blank.
        String[] texts = {"<", "\\", "|", "/", ">", " "};
        int[] art = {R.drawable.far_left, R.drawable.slight_left, R.drawable.up, R.drawable.slight_right, R.drawable.far_right, R.drawable.empty};
        for (int i = 0; i < texts.length; i++) {
            direction.performClick();
            assertEquals(texts[i], direction.getText().toString());
            assertEquals(art[i], shadowOf(direction.getBackground()).getCreatedFromResId());
        }
        // A seventh tap wraps to '<', which is stored at index 24, the 25th target.
        direction.performClick();

        Cursor row = db.fetchAllTrapShooterMatches(match.matchId);
        assertEquals(20, row.getLong(row.getColumnIndexOrThrow("handicap")));
        // The row's position comes from the row it sits in, so shooter3 stores 3.
        assertEquals(3, row.getInt(row.getColumnIndexOrThrow("position")));
        assertEquals('<', row.getString(row.getColumnIndexOrThrow("direction")).charAt(24));
        row.close();
    }

    @Test
    public void tapsOnRowsWithoutShooterShowHintEveryFifthTime() {
        FiveStandMatchActivity match = start(FiveStandMatchActivity.class);
        // A row without a shooter ignores taps but counts them. Four taps show nothing, and the
        // fifth, here on another button of the same row, shows the hint toast.
        for (int tap = 1; tap <= 4; tap++) {
            button(match, R.id.shooter4, R.id.shot_01).performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        button(match, R.id.shooter4, R.id.firearm_button).performClick();
        assertEquals("Select a shooter to enable row", ShadowToast.getTextOfLatestToast());
        // The shot stays blank and no selector starts.
        assertEquals(" ", button(match, R.id.shooter4, R.id.shot_01).getText().toString());
        assertNull(shadowOf(match).getNextStartedActivity());
    }

    @Test
    public void clubLinkOpensTheBrowser() {
        SkeetMatchActivity match = start(SkeetMatchActivity.class);
        // The club banner opens a web link with ACTION_VIEW; only the scheme is checked.
        match.findViewById(R.id.scorecard_ad).performClick();
        Intent view = shadowOf(match).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http"));
    }

    /** Plays a short trap match through to its end and returns its id. */
    private long playTrapMatch() {
        // Bo takes row 2. One tap turns his prefilled first hit into a miss (total 24), and one
        // sets that target's direction to '<'. The handicap is left at its default, which the
        // resume test reads as 16.
        db.createTag("League");
        TrapMatchActivity match = start(TrapMatchActivity.class);
        chooseShooter(match, R.id.shooter2, 1);
        button(match, R.id.shooter2, R.id.shot_01).performClick();
        button(match, R.id.shooter2, R.id.direction_01).performClick();
        toggleTag(match, 0);
        match.findViewById(R.id.scorecard_finished).performClick();
        // Takes the stats intent off the queue, so later getNextStartedActivity calls see only
        // what the test itself triggers.
        shadowOf(match).getNextStartedActivity();
        return match.matchId;
    }

    @Test
    public void resumeListsFinishedMatchAndRestoresIt() {
        long id = playTrapMatch();
        FullMenuActivity menu = start(FullMenuActivity.class);
        menu.findViewById(R.id.full_menu_resume_match).performClick();
        MatchSelectorActivity selector = follow(menu, MatchSelectorActivity.class);
        assertEquals(1, selector.getListView().getCount());
        // The resume list shows the type as "Tr" and the start time cut to its first 16
        // characters, year through minute.
        assertEquals("Tr", rowText(selector.getListView(), 0, R.id.match_type));
        assertEquals(db.getMatchStart(id).substring(0, 16), rowText(selector.getListView(), 0, R.id.match_start_time));

        clickRow(selector.getListView(), 0);
        TrapMatchActivity match = follow(selector, TrapMatchActivity.class);
        assertEquals(id, match.matchId);
        // A restored row shows the shooter's full name, while a freshly chosen one shows only the
        // first name, as in the first test.
        assertEquals("Bo Lee", button(match, R.id.shooter2, R.id.shooter_button).getText().toString());
        assertEquals("O", button(match, R.id.shooter2, R.id.shot_01).getText().toString());
        assertEquals("24", button(match, R.id.shooter2, R.id.total_score).getText().toString());
        assertEquals("<", button(match, R.id.shooter2, R.id.direction_01).getText().toString());
        assertEquals("16", button(match, R.id.shooter2, R.id.handicap_button).getText().toString());
        assertEquals("League\n", ((Button) match.findViewById(R.id.scorecard_notes)).getText().toString());
        // No firearm was chosen, so the button keeps the unknown text.
        assertEquals(SimpleDbAdapter.UNKNOWN_TEXT, button(match, R.id.shooter2, R.id.firearm_button).getText().toString());
        // Resumed matches take taps again.
        button(match, R.id.shooter2, R.id.shot_01).performClick();
        // From a miss 'O', a tap gives blank, continuing the cycle.
        assertEquals(" ", button(match, R.id.shooter2, R.id.shot_01).getText().toString());
    }

    @Test
    public void matchSelectorPicksEditsAndDeletesMatch() {
        long id = playTrapMatch();
        MatchSelectorActivity selector = start(MatchSelectorActivity.class);
        // Started with no intents to pass the match on to, a tap hands it back.
        clickRow(selector.getListView(), 0);
        assertEquals(id, shadowOf(selector).getResultIntent().getLongExtra("Id", -1));
        // Type 1 is trap, its index in TYPES.
        assertEquals(1, shadowOf(selector).getResultIntent().getIntExtra("Type", -1));

        // Context item Menu.FIRST opens the match for editing, not read-only.
        assertTrue(contextItem(selector, selector.getListView(), 0, android.view.Menu.FIRST));
        Intent edit = shadowOf(selector).getNextStartedActivity();
        assertEquals(TrapMatchActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("Id", -1));
        assertFalse(edit.getBooleanExtra("ReadOnly", false));

        // Menu.FIRST + 1 deletes the match. The list empties, the help text switches to the empty
        // message, and both the shooter rows and the match record are gone.
        assertTrue(contextItem(selector, selector.getListView(), 0, android.view.Menu.FIRST + 1));
        assertEquals(0, selector.getListView().getCount());
        assertEquals(selector.getString(R.string.match_selector_empty_text),
                ((android.widget.TextView) selector.findViewById(R.id.match_selector_help)).getText().toString());
        Cursor rows = db.fetchAllTrapShooterMatches(id);
        assertEquals(0, rows.getCount());
        rows.close();
        assertNull(db.getMatchStart(id));
    }

    @Test
    public void readOnlyMatchIgnoresTaps() {
        long id = playTrapMatch();
        // ReadOnly true opens the finished match for review.
        Intent review = new Intent(RuntimeEnvironment.getApplication(), TrapMatchActivity.class)
                .putExtra("Id", id).putExtra("ReadOnly", true);
        TrapMatchActivity match = start(TrapMatchActivity.class, review);
        // The finished button is hidden.
        assertEquals(View.INVISIBLE, match.findViewById(R.id.scorecard_finished).getVisibility());
        // Taps on a shot, a direction, the shooter button, the time button and an empty row must
        // all do nothing.
        button(match, R.id.shooter2, R.id.shot_01).performClick();
        button(match, R.id.shooter2, R.id.direction_01).performClick();
        button(match, R.id.shooter2, R.id.shooter_button).performClick();
        match.findViewById(R.id.scorecard_match_time_button).performClick();
        button(match, R.id.shooter5, R.id.shot_01).performClick();
        assertEquals("O", button(match, R.id.shooter2, R.id.shot_01).getText().toString());
        assertEquals("<", button(match, R.id.shooter2, R.id.direction_01).getText().toString());
        assertNull(shadowOf(match).getNextStartedActivity());
        // No date dialog opened either; Robolectric clears shadow state between tests, so a dialog
        // from another test cannot show up here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rowTakesAnotherShooterAndIsClearedWhenSetBackToNone() {
        DoublesSkeetMatchActivity match = start(DoublesSkeetMatchActivity.class);
        // Ann takes the empty row at position 0.
        chooseShooter(match, R.id.shooter6, 0);
        // Another shooter takes over the row's marks, and its total is not counted twice.
        chooseShooter(match, R.id.shooter6, 2);
        // With Ann in the row, its list reads None, Ann, Bo, so position 2 picked Bo; the doubles
        // total stays 26.
        assertEquals("Bo", button(match, R.id.shooter6, R.id.shooter_button).getText().toString());
        assertEquals("26", button(match, R.id.shooter6, R.id.total_score).getText().toString());
        // A row that holds a shooter offers None first.
        chooseShooter(match, R.id.shooter6, 0);
        // Choosing None restores the default button text, zeroes the total, blanks the marks and
        // deletes the row from the database.
        assertEquals(match.getString(R.string.scorecard_shooter_button_text),
                button(match, R.id.shooter6, R.id.shooter_button).getText().toString());
        assertEquals("0", button(match, R.id.shooter6, R.id.total_score).getText().toString());
        assertEquals(" ", button(match, R.id.shooter6, R.id.shot_26).getText().toString());
        Cursor rows = db.fetchAllDoublesSkeetShooterMatches(match.matchId);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void savedInstanceStateRestoresRowsAndMarks() {
        // setup() runs create, start and resume; the controller is kept so recreate() can rebuild
        // the same activity from its saved state.
        ActivityController<InternationalSkeetMatchActivity> controller =
                Robolectric.buildActivity(InternationalSkeetMatchActivity.class).setup();
        InternationalSkeetMatchActivity match = controller.get();
        long id = match.matchId;
        // Bo takes the empty row 1. Tapping shot 10 turns its prefilled hit into a miss, giving a
        // total of 24.
        chooseShooter(match, R.id.shooter1, 1);
        button(match, R.id.shooter1, R.id.shot_10).performClick();

        // recreate() destroys and rebuilds the activity through its saved instance state; the
        // rebuilt screen keeps the match id.
        match = controller.recreate().get();
        assertEquals(id, match.matchId);
        assertEquals("Bo", button(match, R.id.shooter1, R.id.shooter_button).getText().toString());
        assertEquals("O", button(match, R.id.shooter1, R.id.shot_10).getText().toString());
        assertEquals("24", button(match, R.id.shooter1, R.id.total_score).getText().toString());
        // The rebuilt screen still writes through: another tap blanks shot 10, stored at index 9.
        button(match, R.id.shooter1, R.id.shot_10).performClick();
        Cursor row = db.fetchAllInternationalSkeetShooterMatches(id);
        assertEquals(1, row.getCount());
        assertEquals(' ', row.getString(row.getColumnIndexOrThrow("shots")).charAt(9));
        row.close();
    }
}
