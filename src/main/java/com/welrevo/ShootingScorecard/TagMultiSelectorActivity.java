/*
 * List screen for picking any number of tags. Ids passed in under "Ids" seed the selectedIds set;
 * tapping a row toggles its id in the set and recolours that row, and the view binder recolours
 * rows whenever they are bound, so colours stay right after scrolling and refreshes. Done returns
 * the set as a long array. Tags are created and edited in TagEditActivity and deleted here, and
 * the list is rebuilt from fetchAllTags on each resume and after each delete.
 */
package com.welrevo.ShootingScorecard;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import java.util.HashSet;

public class TagMultiSelectorActivity extends ListActivity {
	
	/**
	 * Item ids for the options and context menus, all different and counted from Menu.FIRST.
	 */
	class MenuKeys {
		private static final int NEW_ID = Menu.FIRST;
		private static final int EDIT_ID = Menu.FIRST + 1;
		private static final int DELETE_ID = Menu.FIRST + 2;
	}
	
	/**
	 * Request codes passed to startActivityForResult when creating or editing a tag.
	 */
	class Activity {
		static final int ACTIVITY_CREATE = 0;
		static final int ACTIVITY_EDIT = 1;
	}
	
	public class IncomingIntentKeys {
		/**
		 * IDS carries a long array of tag ids that start out selected; the result returns the
		 * final selection under the same name.
		 */
		static final String IDS = "Ids";
		
		public static final String INTENT = "Intent";
	}
	
	public class OutgoingIntentKeys {
		static final String IDS = "Ids";
	}

	private SimpleDbAdapter mDbHelper;

	private Cursor cursor;

	private SimpleCursorAdapter listAdapter;
	
	/**
	 * A set, so a duplicate in the incoming array counts once and each toggle is a plain add or
	 * remove.
	 */
	private HashSet<Long> selectedIds = new HashSet<Long>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent.hasExtra(IncomingIntentKeys.IDS)) {
			for(Long id: intent.getExtras().getLongArray(IncomingIntentKeys.IDS)) {
				selectedIds.add(id);
			}
		}
		
		setContentView(R.layout.tag_multi_selector);

		mDbHelper = new SimpleDbAdapter(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Opened before fillData, which queries tags through it; rebuilding on each resume picks
		// up tags added or renamed in TagEditActivity.
		mDbHelper.open();
		fillData();
		registerForContextMenu(getListView());
	}

	@Override
	public void onPause() {
		super.onPause();

		mDbHelper.close();
	}
	
	@Override
	protected void onStop() {
		// Exceptions are discarded so stopping never throws; the adapter's cursor, the last
		// fetched cursor and the helper are each closed.
		try {
			super.onStop();
			
			if (listAdapter != null) {
				// Handed back first, so a restart does not requery a closed cursor.
				stopManagingCursor(listAdapter.getCursor());
				listAdapter.getCursor().close();
				listAdapter = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			if (mDbHelper != null) {
				mDbHelper.close();
			}
		} catch(Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MenuKeys.NEW_ID, 0, R.string.tag_multi_selector_new);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) l.getItemAtPosition(position);
				
		// A selected id is removed and the row shown unselected, an unselected one is added and
		// shown selected, so tapping the same row twice restores its first state.
		Long clickedId = c.getLong(c.getColumnIndexOrThrow("_id"));
		
		if(selectedIds.contains(clickedId)) {
			selectedIds.remove(clickedId);
			v.setBackgroundColor(getResources().getColor(R.color.tag_selector_unselected_background_color));
		} else {
			selectedIds.add(clickedId);
			v.setBackgroundColor(getResources().getColor(R.color.tag_selector_selected_background_color));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MenuKeys.EDIT_ID, 0, R.string.tag_multi_selector_context_edit);
		menu.add(0, MenuKeys.DELETE_ID, 0, R.string.tag_multi_selector_context_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MenuKeys.DELETE_ID:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			delete(info, mDbHelper);
			// Rebuilt after the delete so the removed tag leaves the list.
			fillData();
			return true;
		case MenuKeys.EDIT_ID:
			AdapterView.AdapterContextMenuInfo editInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			edit(editInfo);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MenuKeys.NEW_ID:
			newEntry();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	public void addClick(View view) {
		newEntry();
	}

	public void finishedClick(View view) {
		// The array is sized from the set and filled in the set's iteration order, which is
		// unspecified; an empty selection returns an empty array, not null. A set of {4, 9} gives
		// a two-element array holding 4 and 9 in some order.
		long[] ids = new long[selectedIds.size()];
		
		int i = 0;
		for(Long id : selectedIds) {
			ids[i] = id;
			i++;
		}
		
		Intent intent = new Intent();
		intent.putExtra(OutgoingIntentKeys.IDS, ids);
		setResult(RESULT_OK, intent);
		finish();
	}


	private void fillData() {
		// The query must supply "name" and "_id" columns. The adapter and the view binder look
		// both up by name. The cursor it replaces is released.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = mDbHelper.fetchAllTags();
		startManagingCursor(cursor);

		String[] from = new String[] { "name", "_id" };
		int[] to = new int[] { R.id.simple_selector_name, R.id.simple_selector_database_id };

		listAdapter = new SimpleCursorAdapter(this, R.layout.simple_selector_row, cursor, from, to);
		setListAdapter(listAdapter);
		// With the binder set, each row's colour is recomputed from selectedIds whenever the
		// adapter binds it, including row views that get reused.
		listAdapter.setViewBinder(customViewBinder);
	}

	protected void newEntry() {
		Intent i = new Intent(this, TagEditActivity.class);
		startActivityForResult(i, Activity.ACTIVITY_CREATE);
	}

	private void edit(AdapterView.AdapterContextMenuInfo info) {
		Intent i = new Intent(this, TagEditActivity.class);
		// The long-pressed row's id goes under TagEditActivity's own "Id" key so that screen loads
		// and updates that tag.
		i.putExtra(TagEditActivity.IncomingIntentKeys.ID, lookupId(info.position));
		startActivityForResult(i, Activity.ACTIVITY_EDIT);
	}

	/**
	 * Resolves the long-pressed position to its tag id before deleting; the context handler then
	 * rebuilds the list.
	 */
	private void delete(AdapterView.AdapterContextMenuInfo info, SimpleDbAdapter mDbHelper) {
		long id = lookupId(info.position);
		mDbHelper.deleteTag(id);
		// A deleted tag is no longer offered, so it is not returned either.
		selectedIds.remove(id);
	}

	private long lookupId(int position) {
		// The adapter item is the cursor at that position; "_id" is read as text and parsed into a
		// long.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		return Long.valueOf(c.getString(c
				.getColumnIndexOrThrow("_id")));
	}
	
	/**
	 * One binder instance, installed on every new adapter by fillData.
	 */
	CustomViewBinder customViewBinder = new CustomViewBinder();

	/** Colours each row's background by whether its tag is selected. */
	private class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {
		
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Only the id view triggers colouring, so this happens once per bound row; the name
			// view passes straight through.
			Integer compare = Integer.valueOf(view.getId());
			if (compare == R.id.simple_selector_database_id)
			{
				final Long id = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			
				int color;
				if(selectedIds.contains(id)) {
					color = getResources().getColor(R.color.tag_selector_selected_background_color);
				} else {
					color = getResources().getColor(R.color.tag_selector_unselected_background_color);
				}
				// The id view's parent must be a LinearLayout, and it is the parent, not the id
				// view, whose background changes.
				LinearLayout parent = (LinearLayout)view.getParent();

				parent.setBackgroundColor(color);
			}			
			
			// Returning false leaves the normal text binding to the adapter, so the id view still
			// shows its value.
			return false;
		}
		
	}

}
