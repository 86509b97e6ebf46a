/*
 * Supplies the ammo pieces of a shared list-selection screen: which cursor to list, the help and
 * menu strings, the column names, and the editor opened for new or existing entries. Edit and
 * delete do nothing for the row whose id equals SimpleDbAdapter.UNKNOWN_AMMO_ID.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class AmmoSelectorActivity extends SimpleSelectorActivity {
	
	@Override
	protected Cursor getDataCursor(boolean includeUnknown, SimpleDbAdapter mDbHelper) {
		// includeUnknown picks between the full ammo list and the user-created one.
		if (includeUnknown) {
			return mDbHelper.fetchAllAmmo();
		}
		return mDbHelper.fetchAllUserAmmo();
	}

	@Override
	protected String getEmptyHelp() {
		return getResources().getString(R.string.ammo_selector_empty_help);
	}

	@Override
	protected String getHelp() {
		return getResources().getString(R.string.ammo_selector_help);
	}
	
	@Override
	protected void newEntry() {
		Intent i = new Intent(this, AmmoEditActivity.class);		
		startActivityForResult(i, Activity.ACTIVITY_CREATE);
	}
	
	@Override
	protected void edit(AdapterView.AdapterContextMenuInfo info) {
		if (info.id != SimpleDbAdapter.UNKNOWN_AMMO_ID) {
			Intent i = new Intent(this, AmmoEditActivity.class);
			// "Id" must match AmmoEditActivity.IncomingIntentKeys.ID.
			i.putExtra("Id", lookupId(info.position));		
			startActivityForResult(i, Activity.ACTIVITY_EDIT);
		}
	}
	
	@Override
	protected void delete(AdapterView.AdapterContextMenuInfo info, SimpleDbAdapter mDbHelper) {
		if (info.id != SimpleDbAdapter.UNKNOWN_AMMO_ID) {			
			// Deletion marks the ammo inactive rather than removing the row.
			mDbHelper.inactivateAmmo(lookupId(info.position));
		}
	}

	@Override
	protected int getNewId() {
		return R.string.ammo_selector_menu_new;
	}

	@Override
	protected int getContextEditId() {
		return R.string.ammo_selector_context_edit;
	}

	@Override
	protected int getContextDeleteId() {
		return R.string.ammo_selector_context_delete;
	}

	@Override
	protected String getTableNameColumn() {
		return "name";
	}

	@Override
	protected String getTableIdColumn() {
		return "_id";
	}
	
	protected long lookupId(int position) {
		Cursor c = (Cursor) getListAdapter().getItem(position);
		// The id is read from the adapter's cursor row at that position as text and parsed, so
		// Long.valueOf throws NumberFormatException on a non-numeric value.
		String idString = c.getString(c.getColumnIndexOrThrow("_id"));

		return Long.valueOf(idString);
	}
}
