/*
 * Menu for managing saved data. Five handlers open a selector screen for ammo, fields, firearms,
 * tags or shooters, each given the matching edit screen's intent under the "Intent" key. One more
 * handler opens the export and import menu.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ManageInfoMenuActivity extends Activity {
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_info_menu);
    }
    
    public void ammoClick(View v){
    	// The edit intent is passed unstarted, as an extra alongside DisplayUnknown set to false.
    	Intent i = new Intent(this, AmmoSelectorActivity.class);
		Intent j = new Intent(this, AmmoEditActivity.class);
		i.putExtra("Intent", j);
		i.putExtra("DisplayUnknown", false);
		startActivity(i);
    }
    
    public void fieldsClick(View v){
    	Intent i = new Intent(this, FieldSelectorActivity.class);
		Intent j = new Intent(this, FieldEditActivity.class);
		i.putExtra("Intent", j);
		i.putExtra("DisplayUnknown", false);
		startActivity(i);
    }
    
    public void firearmsClick(View v){
    	Intent i = new Intent(this, FirearmSelectorActivity.class);
		Intent j = new Intent(this, FirearmEditActivity.class);
		i.putExtra("Intent", j);
		i.putExtra("DisplayUnknown", false);
		startActivity(i);
    }
    
    public void tagsClick(View v){
    	Intent i = new Intent(this, TagSelectorActivity.class);
		Intent j = new Intent(this, TagEditActivity.class);
		i.putExtra("Intent", j);
		i.putExtra("DisplayUnknown", false);
		startActivity(i);
    }
    
    public void shootersClick(View v){
    	Intent i = new Intent(this, ShooterSelectorActivity.class);
		Intent j = new Intent(this, ShooterEditActivity.class);
		i.putExtra("Intent", j);
		// Unlike the other four, the shooter selector gets its flag under the DisplayNone key.
		i.putExtra("DisplayNone", false);
		startActivity(i);
    }
    
    public void exportImportClick(View v){
    	Intent exportImportIntent = new Intent(this, ExportImportMenuActivity.class); 
	    startActivity(exportImportIntent);
    }
}
