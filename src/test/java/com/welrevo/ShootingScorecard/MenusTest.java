/*
 * Checks menu navigation by clicking buttons and reading the next intent each menu started,
 * without running the started screens. It covers the new-match dialog in both the main and the
 * full menu, the menus' buttons, the ClayMetrics dialog text, and the prefill setting written
 * through the database. It also covers the About screen's version, change log and privacy button.
 */
package com.welrevo.ShootingScorecard;

import static com.welrevo.ShootingScorecard.TestSupport.clickText;
import static com.welrevo.ShootingScorecard.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private static String started(Activity activity) {
        // Takes the next intent the activity started and returns its target class name; it throws
        // if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertClickStarts(Activity activity, int buttonId, Class<?> expected) {
        activity.findViewById(buttonId).performClick();
        assertEquals(expected.getName(), started(activity));
    }

    @Test
    public void newMatchDialogStartsEachTypeFromBothMenus() {
        // The dialog's item order has to match TYPES, because item index which is checked against
        // TYPES[which].
        Class<?>[] types = ScorecardTest.TYPES;
        Activity[] menus = {start(MainMenuActvity.class), start(FullMenuActivity.class)};
        int[] buttons = {R.id.main_menu_new_match, R.id.full_menu_new_match};
        for (int m = 0; m < menus.length; m++) {
            for (int which = 0; which < types.length; which++) {
                // Each pass opens a fresh dialog and picks one item from it.
                menus[m].findViewById(buttons[m]).performClick();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The label comes from the class name: DoublesSkeetMatchActivity becomes
                // DoublesSkeet, and the regex puts a space before each inner capital to give
                // "Doubles Skeet".
                assertEquals(types[which].getSimpleName().replace("MatchActivity", "").replaceAll("(.)([A-Z])", "$1 $2"),
                        shadowOf(dialog).getItems()[which].toString());
                shadowOf(dialog).clickOnItem(which);
                assertEquals(types[which].getName(), started(menus[m]));
            }
        }
    }

    @Test
    public void menuButtonsStartTheirScreens() {
        MainMenuActvity main = start(MainMenuActvity.class);
        assertClickStarts(main, R.id.main_menu_full_menu, FullMenuActivity.class);
        assertClickStarts(main, R.id.main_menu_statistics, StatisticsMenuActivity.class);

        FullMenuActivity full = start(FullMenuActivity.class);
        assertClickStarts(full, R.id.full_menu_manage_info, ManageInfoMenuActivity.class);
        assertClickStarts(full, R.id.full_menu_statistics, StatisticsMenuActivity.class);
        assertClickStarts(full, R.id.full_menu_settings, SettingsActivity.class);
        assertClickStarts(full, R.id.full_menu_about, AboutActivity.class);
        full.findViewById(R.id.full_menu_resume_match).performClick();
        Intent resume = shadowOf(full).getNextStartedActivity();
        assertEquals(MatchSelectorActivity.class.getName(), resume.getComponent().getClassName());
        // Resume Match opens MatchSelectorActivity and passes it a "trap_intent" aimed at
        // TrapMatchActivity.
        assertEquals(TrapMatchActivity.class.getName(), ((Intent) resume.getParcelableExtra("trap_intent")).getComponent().getClassName());

        ManageInfoMenuActivity manage = start(ManageInfoMenuActivity.class);
        assertClickStarts(manage, R.id.manage_info_menu_shooters, ShooterSelectorActivity.class);
        assertClickStarts(manage, R.id.manage_info_menu_firearms, FirearmSelectorActivity.class);
        assertClickStarts(manage, R.id.manage_info_menu_ammo, AmmoSelectorActivity.class);
        assertClickStarts(manage, R.id.manage_info_menu_fields, FieldSelectorActivity.class);
        assertClickStarts(manage, R.id.manage_info_menu_tags, TagSelectorActivity.class);
        assertClickStarts(manage, R.id.manage_info_menu_export_import, ExportImportMenuActivity.class);

        StatisticsMenuActivity stats = start(StatisticsMenuActivity.class);
        assertClickStarts(stats, R.id.statistics_menu_match_stats, MatchSelectorActivity.class);
        assertClickStarts(stats, R.id.statistics_menu_shooter_stats, ShooterSelectorActivity.class);
        assertClickStarts(stats, R.id.statistics_menu_awards, AwardsActivity.class);
    }

    @Test
    public void claymetricsDialogShowsItsText() {
        StatisticsMenuActivity stats = start(StatisticsMenuActivity.class);
        stats.findViewById(R.id.statistics_menu_claymetrics).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) shadowOf(dialog).getView().findViewById(R.id.claymetrics_text);
        assertTrue(text.getText().toString().startsWith("ClayMetrics works out"));
    }

    @Test
    public void settingsCheckBoxReadsAndWritesPrefill() {
        SettingsActivity settings = start(SettingsActivity.class);
        CheckBox prefill = (CheckBox) settings.findViewById(R.id.settings_prefill);
        // Prefill starts checked; one click writes false to the database, and a new settings
        // screen then shows it unchecked.
        assertTrue(prefill.isChecked());
        prefill.performClick();

        SimpleDbAdapter db = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open();
        assertFalse(db.readPrefillSetting());
        db.close();
        assertFalse(((CheckBox) start(SettingsActivity.class).findViewById(R.id.settings_prefill)).isChecked());
    }

    @Test
    public void aboutShowsVersionChangeLogAndPrivacy() {
        AboutActivity about = start(AboutActivity.class);
        // The version text comes from the package info, which is "1.0" in this test build.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        clickText(about, about.getString(R.string.about_changelog_button_text));
        TextView log = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.change_log_text);
        assertTrue(log.getText().toString().startsWith("Change log"));

        clickText(about, about.getString(R.string.about_privacy_button_text));
        assertEquals(PrivacyActivity.class.getName(), started(about));
        // PrivacyActivity is also started directly to show that it can be created.
        TestSupport.start(PrivacyActivity.class);
    }
}
