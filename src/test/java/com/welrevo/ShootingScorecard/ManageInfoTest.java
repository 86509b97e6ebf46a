/*
 * Tests the Manage Info screens for shooters, firearms, ammo, fields and tags, with a fresh
 * SimpleDbAdapter opened for each test. Each flow opens a selector from the Manage Info menu, adds
 * a row through its edit screen and edits it by clicking the row. It then removes the row through
 * the context menu, pausing and resuming the selector after each edit screen so the list is read
 * again. Direct database calls set up rows and check what the screens left behind. Other tests
 * cover the built-in Unknown entry, the tag multi-selector and the fetchOrInsert lookups.
 */
package com.welrevo.ShootingScorecard;

import static com.welrevo.ShootingScorecard.TestSupport.clickRow;
import static com.welrevo.ShootingScorecard.TestSupport.clickText;
import static com.welrevo.ShootingScorecard.TestSupport.contextItem;
import static com.welrevo.ShootingScorecard.TestSupport.follow;
import static com.welrevo.ShootingScorecard.TestSupport.rowText;
import static com.welrevo.ShootingScorecard.TestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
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

@RunWith(RobolectricTestRunner.class)
public class ManageInfoTest {
    /**
     * Context-menu item ids for Edit and Delete passed to contextItem; they have to equal the ids
     * the selectors register for those items.
     */
    private static final int EDIT = android.view.Menu.FIRST + 1;
    private static final int DELETE = android.view.Menu.FIRST + 2;

    /**
     * Opened before each test and closed after it; tests use it to seed rows and to inspect what
     * the screens saved.
     */
    private SimpleDbAdapter db;

    @Before
    public void openDatabase() {
        db = new SimpleDbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /** Opens a Manage Info entry and returns the selector it starts, kept in a controller. */
    private static <T extends Activity> ActivityController<T> openFromManageInfo(int button, Class<T> selector) {
        ManageInfoMenuActivity manage = start(ManageInfoMenuActivity.class);
        manage.findViewById(button).performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(selector.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(selector, next).setup();
    }

    /**
     * Types the name, clicks the view showing the save text, and requires the edit screen to
     * finish; it returns the typed name.
     */
    private static String save(Activity edit, int nameId, String name, int saveText) {
        ((EditText) edit.findViewById(nameId)).setText(name);
        clickText(edit, edit.getString(saveText));
        assertTrue(edit.isFinishing());
        return name;
    }

    @Test
    public void shooterIsAddedEditedAndRemoved() {
        ActivityController<ShooterSelectorActivity> controller = openFromManageInfo(R.id.manage_info_menu_shooters, ShooterSelectorActivity.class);
        ShooterSelectorActivity selector = controller.get();
        // With no shooters, the help view shows the empty-list text.
        assertEquals(selector.getString(R.string.shooter_selector_empty_help),
                ((TextView) selector.findViewById(R.id.shooter_selector_help)).getText().toString());

        clickText(selector, selector.getString(R.string.shooter_selector_menu_new));
        ShooterEditActivity add = follow(selector, ShooterEditActivity.class);
        ((EditText) add.findViewById(R.id.shooter_first_name)).setText("Ann");
        ((RadioGroup) add.findViewById(R.id.shooter_gender)).check(R.id.shooter_female_option);
        ((RadioGroup) add.findViewById(R.id.shooter_handedness)).check(R.id.shooter_left_handed_option);
        save(add, R.id.shooter_last_name, "Oakley", R.string.shooter_save_text);
        // Pausing and resuming the selector makes it reload its list, so the row saved by the edit
        // screen shows up.
        controller.pause().resume();
        ListView list = selector.getListView();
        assertEquals(1, list.getCount());
        assertEquals("Ann Oakley", rowText(list, 0, R.id.shooters_name));

        clickRow(list, 0);
        ShooterEditActivity edit = follow(selector, ShooterEditActivity.class);
        // The edit screen preloads the stored gender and handedness options.
        assertEquals(R.id.shooter_female_option, ((RadioGroup) edit.findViewById(R.id.shooter_gender)).getCheckedRadioButtonId());
        assertEquals(R.id.shooter_left_handed_option, ((RadioGroup) edit.findViewById(R.id.shooter_handedness)).getCheckedRadioButtonId());
        save(edit, R.id.shooter_last_name, "Smith", R.string.shooter_save_text);
        controller.pause().resume();
        assertEquals("Ann Smith", rowText(selector.getListView(), 0, R.id.shooters_name));

        // The hidden id column gives the database id, used to check the row after the delete.
        long id = Long.parseLong(rowText(selector.getListView(), 0, R.id.shooters_database_id));
        assertTrue(contextItem(selector, selector.getListView(), 0, DELETE));
        assertEquals(0, selector.getListView().getCount());
        // Inactivated, not deleted: old matches still name the shooter.
        assertEquals("Ann Smith", db.getShooterName(id));
    }

    @Test
    public void firearmAmmoAndFieldAreAddedEditedAndRemoved() {
        int[] buttons = {R.id.manage_info_menu_firearms, R.id.manage_info_menu_ammo, R.id.manage_info_menu_fields};
        Class<?>[] selectors = {FirearmSelectorActivity.class, AmmoSelectorActivity.class, FieldSelectorActivity.class};
        Class<?>[] edits = {FirearmEditActivity.class, AmmoEditActivity.class, FieldEditActivity.class};
        int[] names = {R.id.firearm_name, R.id.ammo_name, R.id.field_name};
        int[] saves = {R.string.firearm_save_text, R.string.ammo_save_text, R.string.field_save_text};
        for (int k = 0; k < buttons.length; k++) {
            // selectors[k] is a Class<?>, so the unchecked cast relies on each of the three
            // selectors extending SimpleSelectorActivity.
            @SuppressWarnings("unchecked")
            ActivityController<SimpleSelectorActivity> controller =
                    openFromManageInfo(buttons[k], (Class<SimpleSelectorActivity>) selectors[k]);
            SimpleSelectorActivity selector = controller.get();
            // The built-in Unknown entry is not listed here.
            assertEquals(0, selector.getListView().getCount());

            clickText(selector, "Add");
            // A name with a comma and a quote checks that the edit and list screens keep it
            // verbatim.
            save(follow(selector, edits[k].asSubclass(Activity.class)), names[k], "Club, 12\"", saves[k]);
            controller.pause().resume();
            ListView list = selector.getListView();
            assertEquals("Club, 12\"", rowText(list, 0, R.id.simple_selector_name));

            clickRow(list, 0);
            Activity edit = follow(selector, edits[k].asSubclass(Activity.class));
            assertEquals("Club, 12\"", ((EditText) edit.findViewById(names[k])).getText().toString());
            save(edit, names[k], "Range", saves[k]);
            controller.pause().resume();
            assertEquals("Range", rowText(selector.getListView(), 0, R.id.simple_selector_name));

            assertTrue(contextItem(selector, selector.getListView(), 0, DELETE));
            assertEquals(0, selector.getListView().getCount());
        }
        // Inactivated rows keep their names for the matches that used them.
        Cursor fields = db.fetchAllFields();
        // After the three removals, fetchAllFields reports a single row.
        assertEquals(1, fields.getCount());
        fields.close();
        assertEquals("Range", db.getFieldName(db.fetchOrInsertField("Range")));
    }

    @Test
    public void unknownEntryIsListedForScorecardsButNeitherEditedNorRemoved() {
        // Built without the Manage Info intent, as a scorecard would open it; opened this way,
        // Unknown is listed at row 0.
        ActivityController<FirearmSelectorActivity> controller = Robolectric.buildActivity(FirearmSelectorActivity.class).setup();
        FirearmSelectorActivity selector = controller.get();
        ListView list = selector.getListView();
        assertEquals(1, list.getCount());
        assertEquals(SimpleDbAdapter.UNKNOWN_TEXT, rowText(list, 0, R.id.simple_selector_name));
        // One row selects the empty help.
        assertEquals(selector.getString(R.string.firearm_selector_empty_help),
                ((TextView) selector.findViewById(R.id.simple_selector_help)).getText().toString());

        // Neither Edit nor Delete acts on the Unknown row: no screen starts and the row stays.
        contextItem(selector, list, 0, EDIT);
        assertNull(shadowOf(selector).getNextStartedActivity());
        contextItem(selector, list, 0, DELETE);
        assertEquals(1, selector.getListView().getCount());

        long added = db.createFirearm("Over and under");
        controller.pause().resume();
        // Once a second row exists, the ordinary help text replaces the empty-list one.
        assertEquals(selector.getString(R.string.firearm_selector_help),
                ((TextView) selector.findViewById(R.id.simple_selector_help)).getText().toString());
        // Row 1 is the new firearm after Unknown; picking it returns its id and name in the "Id"
        // and "Name" extras.
        clickRow(selector.getListView(), 1);
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(added, result.getLongExtra("Id", -1));
        assertEquals("Over and under", result.getStringExtra("Name"));
    }

    @Test
    public void tagIsAddedEditedAndDeletedWithItsMatchLinks() {
        ActivityController<TagSelectorActivity> controller = openFromManageInfo(R.id.manage_info_menu_tags, TagSelectorActivity.class);
        TagSelectorActivity selector = controller.get();
        clickText(selector, "Add");
        save(follow(selector, TagEditActivity.class), R.id.tag_name, "Windy", R.string.tag_save_text);
        controller.pause().resume();
        clickRow(selector.getListView(), 0);
        save(follow(selector, TagEditActivity.class), R.id.tag_name, "Very windy", R.string.tag_save_text);
        controller.pause().resume();
        assertEquals("Very windy", rowText(selector.getListView(), 0, R.id.simple_selector_name));

        // fetchOrInsertTag on an existing name returns that tag's id.
        long tag = db.fetchOrInsertTag("Very windy");
        // A match made directly to hold a link to the tag; deleting the tag has to remove that
        // link too.
        long match = db.createMatch(new java.util.Date(), 0, "device", SimpleDbAdapter.UNKNOWN_FIELD_ID);
        db.linkTagToMatch(match, tag);
        assertTrue(contextItem(selector, selector.getListView(), 0, DELETE));
        assertEquals(0, selector.getListView().getCount());
        Cursor links = db.fetchAllTagsForMatch(match);
        assertEquals(0, links.getCount());
        links.close();
    }

    @Test
    public void tagMultiSelectorTogglesTagsAndReturnsIds() {
        long first = db.createTag("Morning");
        long second = db.createTag("League");
        // The "Ids" extra preselects tags, and each row's background color shows whether it is
        // selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagMultiSelectorActivity.class)
                .putExtra("Ids", new long[] {first});
        TagMultiSelectorActivity selector = start(TagMultiSelectorActivity.class, intent);
        ListView list = selector.getListView();
        int selected = selector.getResources().getColor(R.color.tag_selector_selected_background_color);
        int unselected = selector.getResources().getColor(R.color.tag_selector_unselected_background_color);
        assertEquals(selected, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        assertEquals(unselected, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

        // Each click toggles a row: first becomes deselected and second selected, so only second
        // comes back.
        clickRow(list, 0);
        clickRow(list, 1);
        clickText(selector, selector.getString(R.string.tag_multi_selector_finished));
        assertArrayEquals(new long[] {second}, shadowOf(selector).getResultIntent().getLongArrayExtra("Ids"));
    }

    @Test
    public void fetchOrInsertReturnsTheExistingRow() {
        long shooter = db.createShooter("Bo", "Lee", true, false);
        // A name that is already stored returns the existing shooter's id.
        assertEquals(shooter, db.fetchOrInsertShooter("Bo", "Lee", "right", "male"));
        long ammo = db.fetchOrInsertAmmo("Eights");
        assertEquals(ammo, db.fetchOrInsertAmmo("Eights"));
        assertEquals(db.fetchOrInsertFirearm("Pump"), db.fetchOrInsertFirearm("Pump"));
        // The Unknown text maps to the fixed UNKNOWN_FIELD_ID instead of a new row.
        assertEquals(SimpleDbAdapter.UNKNOWN_FIELD_ID, db.fetchOrInsertField(SimpleDbAdapter.UNKNOWN_TEXT));
        // A different ammo name gets a different row.
        assertFalse(ammo == db.fetchOrInsertAmmo("Nines"));
    }
}
