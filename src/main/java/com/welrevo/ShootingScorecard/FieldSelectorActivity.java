/*
 * Lists field records in the shared selector screen, supplying the field queries, help strings,
 * menu labels and column names that SimpleSelectorActivity uses. New and edit open
 * FieldEditActivity for a result, and delete marks a field inactive instead of removing its row.
 * The reserved unknown field is listed only when the base asks for it and is skipped by edit and
 * delete.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class FieldSelectorActivity extends SimpleSelectorActivity {

	@Override
	protected Cursor getDataCursor(boolean includeUnknown, SimpleDbAdapter mDbHelper) {
		// Passing false hides the unknown field by using the user-only query.
		return includeUnknown ?
				mDbHelper.fetchAllFields() :
					mDbHelper.fetchAllUserFields() ;
	}

	@Override
	protected String getEmptyHelp() {
		return getResources().getString(R.string.field_selector_empty_help);
	}

	@Override
	protected String getHelp() {
		return getResources().getString(R.string.field_selector_help);
	}

	@Override
	protected void newEntry() {
		final Intent i = new Intent(this, FieldEditActivity.class);
		startActivityForResult(i, Activity.ACTIVITY_CREATE);
	}

	
	@Override
	protected void edit(AdapterView.AdapterContextMenuInfo info) {
		// info.id is the adapter's row id; the id sent to the editor is re-read from the _id
		// column through lookupId.
		if (info.id != SimpleDbAdapter.UNKNOWN_FIELD_ID)
		{
			final Intent i = new Intent(this, FieldEditActivity.class);
			i.putExtra(FieldEditActivity.IncomingIntentKeys.ID, lookupId(info.position));
			startActivityForResult(i, Activity.ACTIVITY_EDIT);
		}
	}

	
	@Override
	protected void delete(AdapterView.AdapterContextMenuInfo info, SimpleDbAdapter mDbHelper) {
		if (info.id != SimpleDbAdapter.UNKNOWN_FIELD_ID) {
			mDbHelper.inactivateField(lookupId(info.position));
		}
	}

	@Override
	protected int getNewId() {
		return R.string.field_selector_menu_new;
	}

	@Override
	protected int getContextEditId() {
		return R.string.field_selector_context_edit;
	}

	@Override
	protected int getContextDeleteId() {
		return R.string.field_selector_context_delete;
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
		// The list item is cast to a Cursor at that row, and its _id is read as text and parsed;
		// non-numeric text would throw NumberFormatException.
		final Cursor selectedCursor = (Cursor) getListAdapter().getItem(position);
		final String idText = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("_id"));
		return Long.valueOf(idText);
	}

}
