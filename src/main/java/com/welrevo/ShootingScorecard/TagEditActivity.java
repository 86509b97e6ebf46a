/*
 * Edit screen for one tag name. onCreate restores the name and row id from saved state, otherwise
 * loads an existing tag when the launching Intent has extras, otherwise starts blank;
 * onSaveInstanceState writes the same keys back. Saving creates or updates the tag, opening and
 * closing the helper around each database use, and returns the row id as the result.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class TagEditActivity extends Activity {

	public class IncomingIntentKeys {
		public static final String ID = "Id";
	}
	
	public class ResultIntentKeys {
		public static final String ID = "Id";
	}
	
	private class SavedStateKeys {
		public static final String ID = "Id";
		public static final String HAS_ID = "has_id";
		public static final String NAME = "Name";
	}

	private EditText mName;

	/**
	 * Null means the tag is not stored yet, so saveState creates it instead of updating.
	 */
	private Long mRowId;

	private SimpleDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = new SimpleDbAdapter(this);

		setContentView(R.layout.tag_edit);

		mName = (EditText) findViewById(R.id.tag_name);

		if (savedInstanceState != null) {
			mName.setText(savedInstanceState.getString(SavedStateKeys.NAME));
			// HAS_ID is stored alongside the id because a Bundle cannot hold a null long.
			boolean hasId = savedInstanceState.getBoolean(SavedStateKeys.HAS_ID);
			if (hasId) {
				mRowId = savedInstanceState.getLong(SavedStateKeys.ID);
			}
		} else if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			// Any extras bundle takes this branch; without an "Id" entry getLong yields 0, which
			// becomes the row id.
			mRowId = extras.getLong(IncomingIntentKeys.ID);
			loadTag();
		} else {
			setDefaults();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(SavedStateKeys.HAS_ID, mRowId != null);
		if (mRowId != null) {
			outState.putLong(SavedStateKeys.ID, mRowId);
		}
		outState.putString(SavedStateKeys.NAME, mName.getText()
				.toString());
	}

	private void setDefaults() {
		
	}

	public void tagSaveClick(View view) {
		saveState();

		Intent intent = new Intent();
		// mRowId goes in boxed, so the extra is null when createTag returned zero or less.
		intent.putExtra(ResultIntentKeys.ID, mRowId);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void tagCancelClick(View view) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void saveState() {
		mDbHelper.open();
		if (mRowId == null) {
			long id = mDbHelper.createTag(mName.getText().toString());
			// Only a positive id is kept; otherwise mRowId stays null and a later save tries to
			// create the tag again.
			if (id > 0) {
				mRowId = id;
			}
		} else {
			mDbHelper.updateTag(mRowId, mName.getText().toString());
		}
		mDbHelper.close();
	}

	private void loadTag() {
		if (mRowId != null) {
			mDbHelper.open();
			mName.setText(mDbHelper.getTagName(mRowId));
			mDbHelper.close();
		}
	}	
}
