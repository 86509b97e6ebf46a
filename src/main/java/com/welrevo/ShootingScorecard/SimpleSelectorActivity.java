/*
 * Abstract list screen that shows rows from a cursor supplied by a subclass and passes the chosen
 * row's name and id onward. onCreate builds the helper, each onResume opens it and rebuilds the
 * list through fillData, and onPause and onStop close it. A click either starts an Intent supplied
 * by the caller with the selection added, or returns the selection as this activity's result.
 * Subclasses supply the query, the column names, the labels, and the create, edit and delete
 * actions reached from the options and context menus.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

/**
 * Base class for selecting something from a cursor.
 * 
 */
public abstract class SimpleSelectorActivity extends ListActivity {

	/**
	 * Keys read from the launching Intent: INTENT may hold an Intent to start once a row is
	 * chosen, DISPLAY_UNKNOWN is a boolean handed to getDataCursor (true when absent), and
	 * PASS_THROUGH is an int copied to the outgoing Intent unchanged.
	 */
	public class IncomingIntentKeys {
		public static final String INTENT = "Intent";
		public static final String DISPLAY_UNKNOWN = "DisplayUnknown";
		public static final String PASS_THROUGH = "PassThrough";
	}

	/**
	 * Keys written on the outgoing Intent by onListItemClick: the row's name and id, and the
	 * echoed pass-through value.
	 */
	public class OutgoingIntentKeys {
		static final String NAME = "Name";
		static final String ID = "Id";
		static final String PASS_THROUGH = "PassThrough";
	}

	/**
	 * Item ids for the options and context menus, counted from Menu.FIRST and all different, so
	 * the two selection handlers can switch on them.
	 */
	class MenuKeys {
		private static final int NEW_ID = Menu.FIRST;
		private static final int EDIT_ID = Menu.FIRST + 1;
		private static final int DELETE_ID = Menu.FIRST + 2;
	}

	class Activity {
		static final int ACTIVITY_CREATE = 0;
		static final int ACTIVITY_EDIT = 1;
	}

	private SimpleDbAdapter mDbHelper;

	private Cursor cursor;

	private SimpleCursorAdapter listAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_selector);

		// The helper is only built here; onResume opens it and onPause closes it.
		mDbHelper = new SimpleDbAdapter(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Opened before fillData so the subclass query in getDataCursor runs on an open helper;
		// rebuilding on every resume makes changes made in other screens show on return.
		mDbHelper.open();
		fillData();
		registerForContextMenu(getListView());
	}

	@Override
	public void onPause() {
		super.onPause();

		mDbHelper.close();
	}

	/**
	 * Closes the adapter's cursor, the last fetched cursor and the helper, handing the cursor back
	 * first so that a restart does not requery it. Exceptions are discarded so stopping never
	 * throws.
	 */
	@Override
	protected void onStop() {
		try {
			super.onStop();
			
			if(listAdapter != null) {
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
		} catch(Exception e){
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MenuKeys.NEW_ID, 0, getNewId());
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent incoming = getIntent();
		Intent outgoing;
		
		if (incoming.hasExtra(IncomingIntentKeys.INTENT)) {
			Bundle bundle = incoming.getExtras();
			outgoing = (Intent) bundle.get(IncomingIntentKeys.INTENT);
		} else {
			outgoing = new Intent();
		}
		
		// The item at a position is the cursor moved to that row; getColumnIndexOrThrow throws
		// IllegalArgumentException if the cursor lacks the subclass's name or id column.
		Cursor here = (Cursor) l.getItemAtPosition(position);

		String name = here.getString(here
				.getColumnIndexOrThrow(getTableNameColumn()));
		outgoing.putExtra(OutgoingIntentKeys.NAME, name);

		long itemId = here.getLong(here
				.getColumnIndexOrThrow(getTableIdColumn()));
		outgoing.putExtra(OutgoingIntentKeys.ID, itemId);
		
		// An absent PASS_THROUGH is sent as -1; a caller that passes 3 gets 3 back under the same
		// key name.
		outgoing.putExtra(
				OutgoingIntentKeys.PASS_THROUGH,
				incoming.getIntExtra(IncomingIntentKeys.PASS_THROUGH, -1));
		
		// The same check as above decides both the target and the outcome: with a caller's Intent
		// that screen is started and this one stays open, otherwise the data becomes the result
		// and this screen finishes.
		if (incoming.hasExtra(IncomingIntentKeys.INTENT)) {
			startActivity(outgoing);
		} else {
			setResult(RESULT_OK, outgoing);
			finish();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MenuKeys.EDIT_ID, 0, getContextEditId());
		menu.add(0, MenuKeys.DELETE_ID, 0, getContextDeleteId());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MenuKeys.DELETE_ID:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The list is rebuilt straight after a delete so the removed row disappears; an edit
			// does not refresh here and relies on the next onResume.
			delete(info, mDbHelper);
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

	/**
	 * Same action as the New menu item; the single View parameter fits a layout click handler.
	 */
	public void addClick(View view) {
		newEntry();
	}

	/**
	 * Each call builds a new cursor and adapter, and releases the cursor it replaces.
	 */
	private void fillData() {
		Intent intent = getIntent();
		boolean displayUnknown = intent.getBooleanExtra(IncomingIntentKeys.DISPLAY_UNKNOWN, true);
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = getDataCursor(displayUnknown, mDbHelper);
		startManagingCursor(cursor);

		TextView help = (TextView) findViewById(R.id.simple_selector_help);
		// Exactly one row picks the empty-list help text; zero rows or two or more pick the normal
		// help.
		if (cursor.getCount() == 1) {
			help.setText(getEmptyHelp());
		} else {
			help.setText(getHelp());
		}

		// Column i of from is shown in view i of to, so the name and the id fill the two fields of
		// each row.
		String[] from = new String[] { getTableNameColumn(), getTableIdColumn() };
		int[] to = new int[] { R.id.simple_selector_name,
				R.id.simple_selector_database_id };

		listAdapter = new SimpleCursorAdapter(this,
				R.layout.simple_selector_row, cursor, from, to);
		
		setListAdapter(listAdapter);
	}

	/**
	 * Returns a string resource id, used as the New menu item's title.
	 */
	protected abstract int getNewId();

	protected abstract String getHelp();

	protected abstract String getEmptyHelp();

	/**
	 * The cursor must contain the columns named by getTableNameColumn and getTableIdColumn,
	 * because the adapter and onListItemClick look both up by name.
	 */
	protected abstract Cursor getDataCursor(boolean displayUnknown, SimpleDbAdapter mDbHelper);

	protected abstract String getTableNameColumn();

	protected abstract String getTableIdColumn();

	/**
	 * These two return string resource ids used as the context menu titles.
	 */
	protected abstract int getContextEditId();

	protected abstract int getContextDeleteId();

	protected abstract void newEntry();

	protected abstract void edit(AdapterView.AdapterContextMenuInfo info);

	/**
	 * Receives the helper so the subclass can remove the row; the context handler then calls
	 * fillData.
	 */
	protected abstract void delete(AdapterView.AdapterContextMenuInfo info,
			SimpleDbAdapter mDbHelper);
}
