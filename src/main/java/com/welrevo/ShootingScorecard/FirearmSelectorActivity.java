/*
 * Lists firearm records in the shared selector screen, giving SimpleSelectorActivity the firearm
 * queries, help strings, menu labels and column names it needs. New and edit launch
 * FirearmEditActivity for a result, and delete marks a firearm inactive instead of removing its
 * row. The reserved unknown firearm is listed only when the base requests it and is ignored by
 * edit and delete.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class FirearmSelectorActivity extends SimpleSelectorActivity {

	@Override
	protected Cursor getDataCursor(boolean includeUnknown, SimpleDbAdapter mDbHelper) {
		// With false the user-only query is used, so the unknown firearm is left out.
		return includeUnknown ?
				mDbHelper.fetchAllFirearms() :
					mDbHelper.fetchAllUserFirearms() ;
	}

	@Override
	protected String getEmptyHelp() {
		return getResources().getString(R.string.firearm_selector_empty_help);
	}

	@Override
	protected String getHelp() {
		return getResources().getString(R.string.firearm_selector_help);
	}

	@Override
	protected void newEntry() {
		final Intent i = new Intent(this, FirearmEditActivity.class);
		startActivityForResult(i, Activity.ACTIVITY_CREATE);
	}

	
	@Override
	protected void edit(AdapterView.AdapterContextMenuInfo info) {
		// info.id is the adapter row id; the id passed to the editor is read back from the _id
		// column by lookupId.
		if (info.id != SimpleDbAdapter.UNKNOWN_FIREARM_ID)
		{
			final Intent i = new Intent(this, FirearmEditActivity.class);
			i.putExtra(FirearmEditActivity.IncomingIntentKeys.ID, lookupId(info.position));
			startActivityForResult(i, Activity.ACTIVITY_EDIT);
		}
	}

	
	@Override
	protected void delete(AdapterView.AdapterContextMenuInfo info, SimpleDbAdapter mDbHelper) {
		if (info.id != SimpleDbAdapter.UNKNOWN_FIREARM_ID) {
			mDbHelper.inactivateFirearm(lookupId(info.position));
		}
	}

	@Override
	protected int getNewId() {
		return R.string.firearm_selector_menu_new;
	}

	@Override
	protected int getContextEditId() {
		return R.string.firearm_selector_context_edit;
	}

	@Override
	protected int getContextDeleteId() {
		return R.string.firearm_selector_context_delete;
	}

	@Override
	protected String getTableNameColumn() {
		return "name";
	}

	@Override
	protected String getTableIdColumn() {
		return "_id";
	}

	
	protected long lookupId(int position)
	{
		// The list item is cast to a Cursor at that row and its _id is read as text then parsed,
		// so non-numeric text would throw NumberFormatException.
		final Cursor selectedCursor = (Cursor) getListAdapter().getItem(position);
		final String idText = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("_id"));
		return Long.valueOf(idText);
	}

}
