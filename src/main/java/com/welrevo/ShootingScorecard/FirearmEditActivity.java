/*
 * Edits or creates one firearm record by name and returns its row id to the caller. onCreate takes
 * the name and optional id from saved state, or loads the row whose id came in the intent, and
 * onSaveInstanceState stores those keys again so unsaved text survives a restart. A save inserts a
 * new row when no id is known and updates the existing one otherwise, opening and closing the
 * adapter around each database use.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class FirearmEditActivity extends Activity {

	private Long mRowId;
	private EditText mName;

	private SimpleDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new SimpleDbAdapter(this);

		setContentView(R.layout.firearm_edit);

		mName = (EditText) findViewById(R.id.firearm_name);

		if (savedInstanceState != null) {
			mName.setText(savedInstanceState.getString(
					SavedStateKeys.NAME));
			// A Bundle long cannot be null, so HAS_ID records whether an id exists; without it a
			// new firearm would restore id 0 and be updated rather than inserted.
			if (savedInstanceState.getBoolean(SavedStateKeys.HAS_ID))
			{
				mRowId = savedInstanceState.getLong(SavedStateKeys.ID);
			}
		} else if (getIntent().getExtras() != null) {
			mRowId = getIntent().getExtras().getLong(
					IncomingIntentKeys.ID);
			loadFirearm();
		} else {
			setDefaults();
		}
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(SavedStateKeys.HAS_ID, (mRowId != null));
	    if (mRowId != null)
	    	outState.putLong(SavedStateKeys.ID, mRowId);
	    outState.putString(SavedStateKeys.NAME, mName.getText().toString());
	}



	public void firearmsSaveClick(View view)
	{
		saveState();
		
		Intent intent = new Intent();
		// If the insert gave no positive id, mRowId is still null and the result carries no usable
		// id.
		intent.putExtra(ResultIntentKeys.ID, mRowId);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void firearmsCancelClick(View view)
	{
		Intent intent = new Intent();
		// Cancel reports RESULT_OK too, but adds no id and writes nothing to the database.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void saveState() {
		final String firearmName = mName.getText().toString();

		mDbHelper.open();
		if (mRowId == null) {
			long id = mDbHelper.createFirearm(firearmName);
			// Only a positive id is accepted; otherwise mRowId stays null and a later save inserts
			// again.
			if (id > 0) {
				mRowId = id;
			}
		} else {
			mDbHelper.updateFirearm(mRowId, firearmName);
		}
		mDbHelper.close();
	}

	private void setDefaults() {
	}
	
	private void loadFirearm() {
		if (mRowId != null)
		{
			mDbHelper.open();
			Cursor firearm = mDbHelper.fetchFirearm(mRowId);
			startManagingCursor(firearm);
			// The cursor is not moved before reading, so fetchFirearm has to return it already
			// positioned on the row.
			mName.setText(firearm.getString(
					firearm.getColumnIndexOrThrow("name")));
			// Handed back before closing, so a restart does not requery a closed cursor.
			stopManagingCursor(firearm);
			firearm.close();
			mDbHelper.close();
		}
	}

	private class SavedStateKeys {
		public static final String ID="Id";
		public static final String NAME="Name";
		public static final String HAS_ID="has_id";
	}
	
	public class IncomingIntentKeys {
		public static final String ID = "Id";
	}
	
	public class ResultIntentKeys {
		public static final String ID = "Id";
	}



}
