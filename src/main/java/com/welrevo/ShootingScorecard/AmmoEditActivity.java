/*
 * Edits one ammo entry's name, creating a database row or updating an existing one, and returns
 * the row id to the caller. onCreate takes the id and name from saved state when recreated, from
 * the incoming Id extra when editing, or starts blank; onSaveInstanceState writes the same keys
 * back so an unsaved edit survives recreation.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class AmmoEditActivity extends Activity {
	private class SavedStateKeys {
    	public static final String HAS_ID = "has_id";
    	public static final String ID = "Id";
    	public static final String NAME = "Name";
    }
    
    public class IncomingIntentKeys {
    	public static final String ID = "Id";
    }
    
    public class ResultIntentKeys {
    	public static final String ID = "Id";
    }

    private EditText mName;

    private SimpleDbAdapter mDbHelper;
    /**
     * Null means the entry has no database row yet; saveState fills it once a row is created.
     */
    private Long mRowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new SimpleDbAdapter(this);
        
        setContentView(R.layout.ammo_edit);
        
        mName = (EditText) findViewById(R.id.ammo_name);

        if (savedInstanceState != null) {
	        mName.setText(savedInstanceState.getString(SavedStateKeys.NAME));
	        // HAS_ID is stored separately because a Bundle cannot hold a null long.
	        if (savedInstanceState.getBoolean(SavedStateKeys.HAS_ID)) {
	        	mRowId = savedInstanceState.getLong(SavedStateKeys.ID); 
	        }
        } else if (getIntent().getExtras() != null) {
        	// if editing existing ammo, load that ammo
        	mRowId = getIntent().getExtras().getLong(IncomingIntentKeys.ID);
            loadAmmo();
        } else {
        	// for new entry, set defaults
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
        outState.putString(SavedStateKeys.NAME, mName.getText().toString());
    }
    
	public void ammoSaveClick(View view) {
        saveState();
        
        Intent intent = new Intent();
        // mRowId is still null if the insert gave an id of 0 or less, and the Id extra is then
        // null.
        intent.putExtra(ResultIntentKeys.ID, mRowId);

        setResult(RESULT_OK,intent);
        finish();
	}
    
    public void ammoCancelClick(View view) {
        Intent intent = new Intent();
    	
        // The cancel path also reports RESULT_OK, but with no Id extra.
        setResult(RESULT_OK,intent);
        finish();
    }

    private void saveState() {
    	// The adapter is opened only for the length of this write and closed at the end.
    	mDbHelper.open();
    	
        if (mRowId == null) {
        	long id = mDbHelper.createAmmo(mName.getText().toString());
            // Only a positive id is kept; otherwise mRowId stays null and the next save tries an
            // insert again.
            if (id > 0) {
                mRowId = id;
            }
        } else {
            mDbHelper.updateAmmo(mRowId, mName.getText().toString());
        }
        
        mDbHelper.close();
    }

    private void loadAmmo() {
        if (mRowId != null) {
        	mDbHelper.open();
            Cursor ammo = mDbHelper.fetchAmmo(mRowId);
            startManagingCursor(ammo);
            // The name is read without moving the cursor, so fetchAmmo's cursor must already be on
            // the row.
            mName.setText(ammo.getString(ammo.getColumnIndexOrThrow("name")));
            
            // Handed back before closing, so a restart does not requery a closed cursor.
            stopManagingCursor(ammo);
            ammo.close();
            mDbHelper.close();
        }
    }
    
    private void setDefaults() {
    	// no defaults everything is required    	
    }
}
