/*
 * Lists active shooters, optionally preceded by a "None" entry, and lets the user pick one, add a
 * shooter, edit one or remove one from the list. The list is rebuilt in fillData on every
 * onResume, which also reopens the database helper that onPause closes, so changes made in
 * ShooterEditActivity appear on return. Picking a row either adds its id to an intent supplied by
 * the caller and starts it, or returns the id, first name and a pass-through value as this
 * activity's result.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShooterSelectorActivity extends ListActivity {
	class MenuKeys {
		/**
		 * Offsets from Menu.FIRST keep the three item ids distinct; NEW_ID goes in the options
		 * menu, the other two in each row's context menu.
		 */
		private static final int NEW_ID = Menu.FIRST;
		private static final int EDIT_ID = Menu.FIRST + 1;
		private static final int DELETE_ID = Menu.FIRST + 2;
	}
	
	class Shooter {
		/**
		 * Request codes for startActivityForResult, telling a create launch from an edit launch.
		 */
		static final int ACTIVITY_CREATE=0;
		static final int ACTIVITY_EDIT=1;
	}
	
	public class IncomingIntentKeys {
		public static final String DISPLAY_NONE = "DisplayNone";
		public static final String PASS_THROUGH = "PassThrough";
		public static final String INTENT = "Intent";
	}

	public class OutgoingIntentKeys {
		public static final String NAME = "Name";
		public static final String PASS_THROUGH = "PassThrough";
		public static final String SELECTION = "Selection";
	}
	
	public class SetIntentKeys {
		public static final String ID = "Id";
	}

	private SimpleDbAdapter mDbHelper;
	/**
	 * Id given to the "None" row; it is stored there as the string "-1".
	 */
	public static final long NONE_ID = -1;
	
	private SimpleAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shooter_selector);

		mDbHelper = new SimpleDbAdapter(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mDbHelper.open();

		fillData();
		
		registerForContextMenu(getListView());
	}

	@Override
	public void onPause() {
		mDbHelper.close();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MenuKeys.NEW_ID, Menu.NONE, R.string.shooter_selector_menu_new);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent incomingIntent = getIntent();
		
		// Each item is one of the maps built in fillData, so "_id" is a decimal string that
		// Long.parseLong accepts.
		HashMap<String, String> currentItem = (HashMap<String, String>)l.getItemAtPosition(position);
		
		if (incomingIntent != null && incomingIntent.hasExtra(IncomingIntentKeys.INTENT)) {
			// The caller's intent is reused as is: the selected id is added under Id, and this
			// activity is not finished.
			Intent intent = (Intent)getIntent().getExtras().get(IncomingIntentKeys.INTENT);
			intent.putExtra(SetIntentKeys.ID, Long.parseLong(currentItem.get("_id")));
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			// PASS_THROUGH is echoed back unchanged, or -1 when it was not supplied; the "None"
			// row has no first_name entry, so NAME is null for it.
			intent.putExtra(OutgoingIntentKeys.PASS_THROUGH, incomingIntent.getIntExtra(IncomingIntentKeys.PASS_THROUGH, -1));
			intent.putExtra(OutgoingIntentKeys.NAME, currentItem.get("first_name"));
			intent.putExtra(OutgoingIntentKeys.SELECTION, Long.parseLong(currentItem.get("_id")));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, MenuKeys.EDIT_ID, Menu.NONE, R.string.shooter_selector_context_edit);
		menu.add(Menu.NONE, MenuKeys.DELETE_ID, Menu.NONE, R.string.shooter_selector_context_delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
			case MenuKeys.EDIT_ID: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
				Intent i = new Intent(this, ShooterEditActivity.class);
				i.putExtra(ShooterEditActivity.IncomingIntentKeys.ID, lookupId(info.position));
				startActivityForResult(i, Shooter.ACTIVITY_EDIT);
				handled = true;
			}
			break;
			case MenuKeys.DELETE_ID: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
				// Marks the shooter inactive, then fillData rebuilds the list from
				// fetchAllActiveShooters so the screen reflects the change.
				mDbHelper.inactivateShooter(lookupId(info.position));
				fillData();
				handled = true;
			}
			break;
			default: {
				handled = super.onContextItemSelected(item);
			}
			break;
		}
		return handled;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case MenuKeys.NEW_ID: {
				newShooter();
				handled = true;
			}
			break;
			default: {
				handled = super.onMenuItemSelected(featureId, item);
			}
			break;
		}
		return handled;
	}

	/**
	 * Positions index the adapter's list, which includes the "None" row when shown, so position 0
	 * may be that row with id -1.
	 */
	private long lookupId(int position) {
		@SuppressWarnings("unchecked")
		Map<String, String> currentItem = ((Map<String, String>)mAdapter.getItem(position));
		long id = Long.valueOf(currentItem.get("_id"));
		return id; 
	}
	
	public void addClick(View view) {
		newShooter();
	}

	private void newShooter() {
		Intent i = new Intent(this, ShooterEditActivity.class);
		startActivityForResult(i, Shooter.ACTIVITY_CREATE);
	}

	private void fillData() {
		List<Map<String, String>> shooters = new ArrayList<Map<String, String>>();

		// DISPLAY_NONE defaults to true, so the None row appears unless the caller passes false.
		if (getIntent().getBooleanExtra(IncomingIntentKeys.DISPLAY_NONE, true)) {
			Map<String, String> shooter = new HashMap<String, String>();
			shooter.put("Name", "None");
			shooter.put("_id", String.valueOf(NONE_ID));
			shooters.add(shooter);
		}

		Cursor shootersCursor = mDbHelper.fetchAllActiveShooters();

		// The empty help shows only while there are no active shooters.
		TextView helpText = (TextView) findViewById(R.id.shooter_selector_help);
		if (shootersCursor.getCount() == 0) {
			helpText.setText(getResources().getString(R.string.shooter_selector_empty_help));
		} else {
			helpText.setText(getResources().getString(R.string.shooter_selector_help));
		}

		// Each map carries Name for display, first_name for the result extra, and _id as a string
		// for later parsing.
		for (int i = 0; i < shootersCursor.getCount(); i++) {
			Map<String, String> shooter = new HashMap<String, String>();
			shootersCursor.moveToPosition(i);
			String firstName = shootersCursor.getString(shootersCursor.getColumnIndexOrThrow("first_name"));
			String lastName = shootersCursor.getString(shootersCursor.getColumnIndexOrThrow("last_name"));
			
			shooter.put("Name", firstName + " " + lastName);
			shooter.put("first_name", firstName);
			shooter.put("_id", shootersCursor.getString(shootersCursor.getColumnIndexOrThrow("_id")));
			shooters.add(shooter);
		}
		shootersCursor.close();
		// Only Name and _id are bound to row views; first_name stays in the map for
		// onListItemClick.
		String[] from = new String[] {"Name", "_id"};
		int[] to = new int[] {R.id.shooters_name, R.id.shooters_database_id};

		// A new adapter replaces the old one on each call, keeping mAdapter in step with the list
		// that lookupId reads.
		mAdapter = new SimpleAdapter(this, shooters, R.layout.shooter_selector_row, from, to);
		setListAdapter(mAdapter);
	}
}
