/*
 * Supplies the tag-specific parts of the shared SimpleSelectorActivity list screen: the cursor of
 * all tags, help texts, menu label resources, and the name and id column names. New and edit both
 * open TagEditActivity for a result; edit also passes the row id under the "Id" extra. Delete
 * removes the tag through the database adapter.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class TagSelectorActivity extends SimpleSelectorActivity {

	@Override
	protected Cursor getDataCursor(boolean unknownId,
			SimpleDbAdapter db) {
		return db.fetchAllTags();
	}

	@Override
	protected String getEmptyHelp() {
		return getResources().
			getString(R.string.tag_selector_empty_help);
	}

	@Override
	protected String getHelp() {
		return getResources().
			getString(R.string.tag_selector_help);
	}

	@Override
	protected void newEntry() {
		Intent i = new Intent(this, TagEditActivity.class);
		startActivityForResult(i, Activity.ACTIVITY_CREATE);
	}

	@Override
	protected void edit(AdapterView.AdapterContextMenuInfo info) {
		Intent i = new Intent(this, TagEditActivity.class);
		i.putExtra("Id", lookupId(info.position));
		startActivityForResult(i, Activity.ACTIVITY_EDIT);
	}

	@Override
	protected void delete(AdapterView.AdapterContextMenuInfo info,
			SimpleDbAdapter db) {
		db.deleteTag(lookupId(info.position));
	}

	@Override
	protected int getNewId() {
		return R.string.tag_selector_menu_new;
	}

	@Override
	protected int getContextEditId() {
		return R.string.tag_selector_context_edit;
	}

	@Override
	protected int getContextDeleteId() {
		return R.string.tag_selector_context_delete;
	}

	@Override
	protected String getTableNameColumn() {
		return "name";
	}

	@Override
	protected String getTableIdColumn() {
		return "_id";
	}

	/**
	 * Used by edit and delete to turn a context-menu list position into the tag's row id; the id
	 * is read as text and parsed, so a non-numeric value throws NumberFormatException.
	 */
	protected long lookupId(int position) {
		// Read the database row id from the adapter's row at this list position.
		Cursor c = ((Cursor)getListAdapter().getItem(position));
		String tagId = c.getString(c.getColumnIndexOrThrow("_id"));
		return new Long(tagId).longValue();
	}
}
