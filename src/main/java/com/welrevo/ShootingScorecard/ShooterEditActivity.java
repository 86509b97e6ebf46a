/*
 * Form for creating a new shooter or editing an existing one: first and last name plus gender and
 * handedness radio groups. onCreate fills the form from, in priority order, saved instance state,
 * the stored shooter whose id came in the intent, or defaults of male and right-handed. A null
 * mRowId means the shooter is not yet in the database; saving either creates it or updates that
 * row, then finishes with the id in the result. The database helper is opened only around each
 * load and each save.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class ShooterEditActivity extends Activity {
	public class IncomingIntentKeys {
		public static final String ID = "Id";
	}
	
	/**
	 * HAS_ID is stored because a Bundle cannot hold a null long; ID is only written, and only read
	 * back, when HAS_ID is true.
	 */
	private class SavedStateKeys {
		public static final String HAS_ID = "has_id";
		public static final String ID = "Id";
		public static final String GENDER = "Gender";
		public static final String HANDEDNESS = "Handedness";
		public static final String FIRST_NAME = "FirstName";
		public static final String LAST_NAME = "LastName";
	}

	public class ResultIntentKeys {
		public static final String ID = "Id";
	}

	private SimpleDbAdapter mDbHelper;
	/**
	 * Null until the shooter exists in the database; set from the intent, from saved state, or by
	 * a successful create.
	 */
	private Long mRowId;

	private RadioGroup mGender;
	private RadioGroup mHandedness;
	private EditText mFirstName;
	private EditText mLastName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new SimpleDbAdapter(this);

		setContentView(R.layout.shooter_edit);

		mFirstName = (EditText)findViewById(R.id.shooter_first_name);
		mLastName = (EditText)findViewById(R.id.shooter_last_name);
		mGender = (RadioGroup)findViewById(R.id.shooter_gender);
		mHandedness = (RadioGroup)findViewById(R.id.shooter_handedness);

		if (savedInstanceState != null) {
			mFirstName.setText(savedInstanceState.getString(SavedStateKeys.FIRST_NAME));
			mLastName.setText(savedInstanceState.getString(SavedStateKeys.LAST_NAME));
			// Any saved value other than "male" restores female, and any other than "right"
			// restores left-handed.
			if ("male".equals(savedInstanceState.getString(SavedStateKeys.GENDER))) {
				mGender.check(R.id.shooter_male_option);
			} else {
				mGender.check(R.id.shooter_female_option);
			}
			if ("right".equals(savedInstanceState.getString(SavedStateKeys.HANDEDNESS))) {
				mHandedness.check(R.id.shooter_right_handed_option);
			} else {
				mHandedness.check(R.id.shooter_left_handed_option);
			}

			if (savedInstanceState.getBoolean(SavedStateKeys.HAS_ID)) {
				mRowId = savedInstanceState.getLong(SavedStateKeys.ID);
			}

		} else if (getIntent().getExtras() != null) {
			mRowId = getIntent().getExtras().getLong(IncomingIntentKeys.ID);

			loadShooter();
		} else {
			setDefaults();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(SavedStateKeys.HAS_ID, (mRowId != null));
		if (mRowId != null) {
			outState.putLong(SavedStateKeys.ID, mRowId);
		}
		// Radio choices are saved as the same words onCreate compares against, so they survive a
		// restart unchanged.
		String gender = mGender.getCheckedRadioButtonId() == R.id.shooter_male_option ? "male" : "female";
		String handedness = mHandedness.getCheckedRadioButtonId() == R.id.shooter_right_handed_option ? "right" : "left";

		outState.putString(SavedStateKeys.GENDER, gender);
		outState.putString(SavedStateKeys.HANDEDNESS, handedness);
		outState.putString(SavedStateKeys.FIRST_NAME, mFirstName.getText().toString());
		outState.putString(SavedStateKeys.LAST_NAME, mLastName.getText().toString());
	}

	public void shootersSaveClick(View view) {
		saveState();

		Intent result = new Intent();
		// mRowId is a Long, so it goes in boxed and is still null if creation returned a
		// non-positive id.
		result.putExtra(ResultIntentKeys.ID, mRowId);
		setResult(RESULT_OK, result);
		finish();
	}

	public void shootersCancelClick(View view) {
		Intent result = new Intent();
		// Cancel also reports RESULT_OK, but the result carries no id extra.
		setResult(RESULT_OK, result);
		finish();
	}

	private void saveState() {
		mDbHelper.open();

		if (mRowId == null) {
			long id = mDbHelper.createShooter(mFirstName.getText().toString(),
					mLastName.getText().toString(),
					mGender.getCheckedRadioButtonId() == R.id.shooter_male_option,
					mHandedness.getCheckedRadioButtonId() == R.id.shooter_right_handed_option);
			// Only a positive id is kept; otherwise mRowId stays null and the next save tries to
			// create the shooter again.
			if (id > 0) {
				mRowId = id;
			}
		} else {
			mDbHelper.updateShooter(mRowId,
					mFirstName.getText().toString(),
					mLastName.getText().toString(),
					mGender.getCheckedRadioButtonId() == R.id.shooter_male_option,
					mHandedness.getCheckedRadioButtonId() == R.id.shooter_right_handed_option);
		}

		mDbHelper.close();
	}

	private void loadShooter() {
		if (mRowId != null) {
			mDbHelper.open();

			Cursor player = mDbHelper.fetchShooter(mRowId);
			startManagingCursor(player);

			mFirstName.setText(player.getString(player.getColumnIndexOrThrow("first_name")));
			mLastName.setText(player.getString(player.getColumnIndexOrThrow("last_name")));

			// Database values are compared ignoring case; anything other than male or right
			// selects the other option.
			if (player.getString(player.getColumnIndexOrThrow("gender")).equalsIgnoreCase("male")) {
				mGender.check(R.id.shooter_male_option);
			} else {
				mGender.check(R.id.shooter_female_option);
			}
			if (player.getString(player.getColumnIndexOrThrow("handedness")).equalsIgnoreCase("right")) {
				mHandedness.check(R.id.shooter_right_handed_option);
			} else {
				mHandedness.check(R.id.shooter_left_handed_option);
			}

			// Handed back before closing, so a restart does not requery a closed cursor.
			stopManagingCursor(player);
			player.close();

			mDbHelper.close();
		}
	}

	private void setDefaults() {
		mGender.check(R.id.shooter_male_option);
		mHandedness.check(R.id.shooter_right_handed_option);
	}
}
