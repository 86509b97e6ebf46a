/*
 * Edits or creates one named field record and hands its row id back to the caller. onCreate
 * restores the name and optional id from saved state, or loads the row for an id passed in the
 * intent, and onSaveInstanceState writes the same keys so unsaved text survives a restart. Saving
 * inserts when no id is known and updates otherwise, opening and closing the database adapter
 * around each use.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class FieldEditActivity extends Activity {

	private Long mRowId;
	private EditText mName;

	private SimpleDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new SimpleDbAdapter(this);

		setContentView(R.layout.field_edit);

		mName = (EditText) findViewById(R.id.field_name);

		if (savedInstanceState != null) {
			mName.setText(savedInstanceState.getString(
					SavedStateKeys.NAME));
			// HAS_ID is stored because a Bundle long cannot be null; without it a new entry would
			// come back with id 0 and be updated instead of inserted.
			if (savedInstanceState.getBoolean(SavedStateKeys.HAS_ID))
			{
				mRowId = savedInstanceState.getLong(SavedStateKeys.ID);
			}
		} else if (getIntent().getExtras() != null) {
			mRowId = getIntent().getExtras().getLong(
					IncomingIntentKeys.ID);
			loadField();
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



	public void fieldSaveClick(View view)
	{
		saveState();
		
		Intent intent = new Intent();
		// mRowId is still null here if the insert gave no positive id, so the result may carry no
		// usable id.
		intent.putExtra(ResultIntentKeys.ID, mRowId);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void fieldCancelClick(View view)
	{
		Intent intent = new Intent();
		// Cancel also reports RESULT_OK, but with no id extra and nothing written to the database.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void saveState() {
		final String fieldName = mName.getText().toString();

		mDbHelper.open();
		if (mRowId == null) {
			long id = mDbHelper.createField(fieldName);
			// Only a positive id is kept; otherwise mRowId stays null and the next save tries
			// another insert.
			if (id > 0) {
				mRowId = id;
			}
		} else {
			mDbHelper.updateField(mRowId, fieldName);
		}
		mDbHelper.close();
	}

	private void setDefaults() {
	}
	
	private void loadField() {
		if (mRowId != null)
		{
			mDbHelper.open();
			Cursor field = mDbHelper.fetchField(mRowId);
			startManagingCursor(field);
			// Reads the name without moving the cursor, so it relies on fetchField returning a
			// cursor already on the row.
			mName.setText(field.getString(
					field.getColumnIndexOrThrow("name")));
			// Handed back before closing, so a restart does not requery a closed cursor.
			stopManagingCursor(field);
			field.close();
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
