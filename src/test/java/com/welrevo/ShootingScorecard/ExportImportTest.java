/*
 * Tests the export and import menu end to end. The setup plays a trap, a skeet and a doubles skeet
 * match through the real scorecard screens, then reaches the export/import menu from Manage Info.
 * Each test clicks an export or import button and polls until the worker thread reports through
 * the progress dialog. It then reads the written file at the path the matching help dialog shows.
 * The tests cover CSV quoting and column layout, a raw-file round trip through an emptied
 * database, and refusal of a bad raw file, a path that cannot be written and a path that does not
 * exist.
 */
package com.welrevo.ShootingScorecard;

import static com.welrevo.ShootingScorecard.ScorecardTest.button;
import static com.welrevo.ShootingScorecard.ScorecardTest.choose;
import static com.welrevo.ShootingScorecard.ScorecardTest.chooseShooter;
import static com.welrevo.ShootingScorecard.ScorecardTest.toggleTag;
import static com.welrevo.ShootingScorecard.TestSupport.clickRow;
import static com.welrevo.ShootingScorecard.TestSupport.follow;
import static com.welrevo.ShootingScorecard.TestSupport.returnResult;
import static com.welrevo.ShootingScorecard.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * The shooter, field and tag names hold commas and double quotes, so every CSV export has to
     * quote them.
     */
    private static final String SHOOTER = "O\"Neil, Jr";
    private static final String FIELD = "North, \"A\"";
    private static final String TAG = "Windy, gusts";

    /**
     * Set by playMatches before each test; every test starts its clicks from it.
     */
    private ExportImportMenuActivity menu;

    /** Plays a trap, a skeet and a doubles skeet match on the scorecards. */
    @Before
    public void playMatches() {
        SimpleDbAdapter db = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open();
        // Going by the exported rows, the third flag makes Ann female and Bo male, and the fourth
        // makes Ann right handed and Bo left handed.
        db.createShooter("Ann", SHOOTER, false, true);
        db.createShooter("Bo", "Lee", true, false);
        db.createField(FIELD);
        db.createTag(TAG);
        db.createFirearm("Pump");

        TrapMatchActivity trap = start(TrapMatchActivity.class);
        chooseShooter(trap, R.id.shooter1, 0);
        button(trap, R.id.shooter1, R.id.shot_02).performClick();
        button(trap, R.id.shooter1, R.id.direction_01).performClick();
        // Row 1 of the field selector is FIELD, because scorecard selectors list the Unknown entry
        // at row 0.
        choose(trap, trap.findViewById(R.id.scorecard_field_button), FieldSelectorActivity.class, 1);
        toggleTag(trap, 0);
        // Fixed start times make the exported dates predictable and order the three matches.
        db.updateMatchStartTime(trap.matchId, new Date(115, 2, 7, 9, 0));

        SkeetMatchActivity skeet = start(SkeetMatchActivity.class);
        chooseShooter(skeet, R.id.shooter1, 0);
        chooseShooter(skeet, R.id.shooter2, 1);
        // Row 1 of the firearm selector is Pump, after Unknown; the skeet export later shows it in
        // Bo's row.
        choose(skeet, button(skeet, R.id.shooter2, R.id.firearm_button), FirearmSelectorActivity.class, 1);
        button(skeet, R.id.shooter2, R.id.shot_25).performClick();
        db.updateMatchStartTime(skeet.matchId, new Date(115, 2, 8, 9, 0));

        DoublesSkeetMatchActivity doubles = start(DoublesSkeetMatchActivity.class);
        chooseShooter(doubles, R.id.shooter3, 1);
        db.updateMatchStartTime(doubles.matchId, new Date(115, 2, 9, 9, 0));
        for (MatchActivityBase match : new MatchActivityBase[] {trap, skeet, doubles}) {
            match.findViewById(R.id.scorecard_finished).performClick();
            // Takes the intent that finishing the match started, so it is not mistaken for a later
            // one.
            shadowOf(match).getNextStartedActivity();
        }
        db.close();

        ManageInfoMenuActivity manage = start(ManageInfoMenuActivity.class);
        manage.findViewById(R.id.manage_info_menu_export_import).performClick();
        menu = follow(manage, ExportImportMenuActivity.class);
    }

    /** Waits for the worker thread to report its end through the progress dialog. */
    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Polls up to 1000 times at 10 ms each, running queued main-looper tasks so that the
        // dialog update posted by the worker thread gets applied.
        for (int i = 0; i < 1000 && !title.equals(String.valueOf(shadowOf(dialog).getTitle())); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // If the polling ran out, this fails and shows the last title seen.
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /** The file path that a help dialog names. */
    private String helpPath(int helpButton) {
        // Opens the help dialog, checks that it has text, and strips the export-help prefix from
        // the shown path to leave a filesystem path.
        menu.findViewById(helpButton).performClick();
        View help = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String path = ((TextView) help.findViewById(R.id.export_import_help_path)).getText().toString();
        assertTrue(((TextView) help.findViewById(R.id.export_import_help_text)).getText().length() > 0);
        assertTrue(path.startsWith(menu.getString(R.string.export_import_menu_export_help_path)));
        return path.substring(menu.getString(R.string.export_import_menu_export_help_path).length());
    }

    private List<String> export(int button, String file) throws Exception {
        menu.findViewById(button).performClick();
        awaitDialog("Export Finished");
        // The CSV files are found by name in the directory of the path that the CSV help names.
        return Files.readAllLines(new File(new File(helpPath(R.id.csv_export_help)).getParentFile(), file).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void csvExportWritesOneRowPerShooterMatch() throws Exception {
        List<String> lines = export(R.id.export_import_menu_pretty_export, "ShotgunScorecard.csv");
        assertTrue(lines.get(0).startsWith("Date, Type, Shooter,Gender,Handedness, Position, Field, Handicap, Firearm, Ammo, Notes, result1"));
        // A header line plus one line per shooter: Ann's trap, Ann and Bo in skeet, and Bo in
        // doubles, which makes 5.
        assertEquals(5, lines.size());
        String trap = lines.stream().filter(l -> l.contains(",Trap,")).findFirst().get();
        // Shows the CSV quoting at work: inner quotes are doubled and each value that holds a
        // comma or a quote is wrapped in quotes.
        assertTrue(trap, trap.startsWith("2015-03-07 09:00:00,Trap,\"Ann O\"\"Neil, Jr\",female,right,1,\"North, \"\"A\"\"\",16,Unknown,Unknown,\"Windy, gusts\",1,0,1,"));
        // 26 result columns, then directions: far left is -22, an unset one is empty.
        assertTrue(trap, trap.endsWith(",1, ,-22" + ",".repeat(24)));
        String skeetBo = lines.stream().filter(l -> l.contains("Bo Lee")).filter(l -> l.contains(",Skeet,")).findFirst().get();
        // Bo's skeet row carries the chosen firearm, Unknown ammo and empty notes.
        assertTrue(skeetBo, skeetBo.contains(",Pump,Unknown,,"));
        String doubles = lines.stream().filter(l -> l.contains(",DoublesSkeet,")).findFirst().get();
        // Bo played in the third slot with no field chosen, so his row shows position 3 and the
        // Unknown field.
        assertTrue(doubles, doubles.contains(",Bo Lee,male,left,3,Unknown,,Unknown,Unknown,,1,"));
        Intent offered = shadowOf(menu).getNextStartedActivity();
        // When the export finishes, the menu offers the file through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, offered.getAction());
    }

    @Test
    public void shotExportWritesTwentySixRowsPerShooterMatch() throws Exception {
        List<String> lines = export(R.id.export_import_menu_shot_export, "ShotgunScorecardShots.csv");
        assertTrue(lines.get(0).endsWith(", Notes, Station, Shot, Result, Direction"));
        // Four shooter matches at 26 rows each, plus the header, gives 105 lines.
        assertEquals(1 + 4 * 26, lines.size());
        List<String> trap = lines.stream().filter(l -> l.contains(",Trap,")).collect(java.util.stream.Collectors.toList());
        assertEquals(26, trap.size());
        // After the notes come station, shot, result and direction. Row 2 holds the toggled shot,
        // row 6 is the first shot of station 2, and row 26 has a blank result.
        assertTrue(trap.get(0), trap.get(0).endsWith(",\"Windy, gusts\",1,1,1,-22"));
        assertTrue(trap.get(1), trap.get(1).endsWith(",1,2,0,"));
        assertTrue(trap.get(5), trap.get(5).endsWith(",2,6,1,"));
        assertTrue(trap.get(25), trap.get(25).endsWith(",1,26, ,"));
        String skeet = lines.stream().filter(l -> l.contains(",Skeet,")).findFirst().get();
        // The first skeet row has empty notes, station 1, shot 1, result 1 and no direction.
        assertTrue(skeet, skeet.endsWith(",,1,1,"));
    }

    @Test
    public void rawFileImportsIntoAFreshDatabaseOnce() throws Exception {
        menu.findViewById(R.id.export_import_menu_raw_export).performClick();
        // Four records, one per shooter match; the file holds the "1.0" version line and then
        // those four lines.
        assertTrue(String.valueOf(shadowOf(awaitDialog("Export Finished")).getMessage()).startsWith("4 records written"));
        File raw = new File(helpPath(R.id.raw_export_help));
        List<String> exported = Files.readAllLines(raw.toPath(), StandardCharsets.UTF_8);
        assertEquals("1.0", exported.get(0));
        assertEquals(5, exported.size());

        // Deleting the database first proves that the import rebuilds every row from the file
        // alone.
        RuntimeEnvironment.getApplication().deleteDatabase("data");
        importThroughFileSelector(raw);
        assertTrue(String.valueOf(shadowOf(awaitDialog("Import Finished")).getMessage()).startsWith("4 entries added.\n0 errors."));

        // Deleting the file makes sure the comparison below reads a fresh export.
        raw.delete();
        menu.findViewById(R.id.export_import_menu_raw_export).performClick();
        awaitDialog("Export Finished");
        assertEquals(exported, Files.readAllLines(raw.toPath(), StandardCharsets.UTF_8));

        // The same lines again are no newer than what the database holds for their device.
        importThroughFileSelector(raw);
        assertTrue(String.valueOf(shadowOf(awaitDialog("Import Finished")).getMessage()).startsWith("0 entries added."));

        // A later line from that device is newer, and is added.
        Files.write(raw.toPath(), List.of("1.0", exported.get(4).replace("2015-03-09", "2015-04-09")), StandardCharsets.UTF_8);
        importThroughFileSelector(raw);
        assertTrue(String.valueOf(shadowOf(awaitDialog("Import Finished")).getMessage()).startsWith("1 entries added."));
    }

    /**
     * Opens the file selector from the menu and checks that it starts in the file's own directory.
     * It clicks the row whose text is the file name and checks the "SelectedFile" result. It then
     * hands that result back to the menu, which starts the import.
     */
    private void importThroughFileSelector(File file) {
        menu.findViewById(R.id.export_import_menu_raw_import).performClick();
        FileSelectorActivity selector = follow(menu, FileSelectorActivity.class);
        ListView list = selector.getListView();
        assertEquals(file.getParent(), ((EditText) selector.findViewById(R.id.file_selector_header)).getText().toString());
        for (int i = 0; i < list.getCount(); i++) {
            if (file.getName().equals(list.getItemAtPosition(i))) {
                clickRow(list, i);
            }
        }
        assertEquals(file.getPath(), shadowOf(selector).getResultIntent().getStringExtra("SelectedFile"));
        returnResult(menu, selector);
    }

    @Test
    public void rawFileOfAnotherVersionOrWithAShortLineIsRefused() throws Exception {
        File raw = new File(helpPath(R.id.raw_export_help));
        raw.getParentFile().mkdirs();
        // A file whose only line names another version gives one error and adds nothing.
        Files.write(raw.toPath(), List.of("0.9"), StandardCharsets.UTF_8);
        importThroughFileSelector(raw);
        assertEquals("0 entries added.\n1 errors. First error message: Version Mismatch. Current Version: 1.0 Rawfile Version: 0.9",
                String.valueOf(shadowOf(awaitDialog("Import Finished")).getMessage()));

        // A data line with too few fields is reported as invalid rather than partly imported.
        Files.write(raw.toPath(), List.of("1.0", "2015-05-01 09:00:00,,elsewhere,Skeet,Ann,Lee"), StandardCharsets.UTF_8);
        importThroughFileSelector(raw);
        assertEquals("0 entries added.\n1 errors. First error message: Invalid line in raw file",
                String.valueOf(shadowOf(awaitDialog("Import Finished")).getMessage()));
    }

    @Test
    public void exportThatCannotOpenItsFileShowsTheFailure() throws Exception {
        // Making a directory at the exact path the CSV help names means the export cannot open a
        // file there.
        assertTrue(new File(helpPath(R.id.csv_export_help)).mkdirs());
        menu.findViewById(R.id.export_import_menu_pretty_export).performClick();
        String message = "";
        // Polls the latest dialog's message instead of its title, for up to 1000 tries at 10 ms.
        for (int i = 0; i < 1000 && !message.startsWith("Export Failure: "); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertTrue(message, message.startsWith("Export Failure: "));
    }

    @Test
    public void fileSelectorRefusesAPathThatDoesNotExist() {
        menu.findViewById(R.id.export_import_menu_raw_import).performClick();
        FileSelectorActivity selector = follow(menu, FileSelectorActivity.class);
        EditText header = (EditText) selector.findViewById(R.id.file_selector_header);
        // Clicking the header shows the OK button used for a typed path.
        header.performClick();
        assertEquals(View.VISIBLE, selector.findViewById(R.id.file_selector_ok).getVisibility());
        header.setText("/no/such/file.raw");
        selector.findViewById(R.id.file_selector_ok).performClick();
        // A missing path gives a toast, keeps OK visible and sets no result intent.
        assertEquals("Unable to open path", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, selector.findViewById(R.id.file_selector_ok).getVisibility());
        assertNull(shadowOf(selector).getResultIntent());
    }
}
