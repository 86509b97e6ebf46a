/*
 * Shows the stored prefill setting as a checkbox and writes it back as soon as the box is toggled.
 * The database helper is opened in onCreate and kept open until onDestroy so each click can save
 * directly.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class SettingsActivity extends Activity {
	protected SimpleDbAdapter mDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		mDbHelper = new SimpleDbAdapter(this);
		mDbHelper.open();

		CheckBox prefillCheckbox = (CheckBox)findViewById(R.id.settings_prefill);
		prefillCheckbox.setChecked(mDbHelper.readPrefillSetting());
	}

	@Override
	protected void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}
	
	public void prefillClick(View view) {
		CheckBox prefillCheckbox = (CheckBox)view;

		mDbHelper.setPrefillSetting(prefillCheckbox.isChecked());
	}
}
