/*
 * Main menu screen that shows the installed version name and offers the same five-type new-match
 * dialog as FullMenuActivity. It also opens the full menu or the statistics menu.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class MainMenuActvity extends Activity {
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        
        // The version name comes from this app's own package info. If the lookup fails, only the
        // stack trace is printed and the version view keeps its layout text.
        try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView versionString = (TextView) findViewById(R.id.main_menu_version);
			versionString.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    public void newMatchClick(View v){
    	DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which){
    			// Index order must match start_match_types: 0 skeet, 1 trap, 2 five stand, 3
    			// doubles skeet, 4 international skeet; any other index is only logged.
    			switch(which){
    			case 0:
    				// getApplicationContext supplies the Context because this inside the listener
    				// is the listener itself.
    				Intent i0 = new Intent(getApplicationContext(), SkeetMatchActivity.class);
    	    	    startActivity(i0);
    				break;
    			case 1:
    				Intent i1 = new Intent(getApplicationContext(), TrapMatchActivity.class);
        	    	startActivity(i1);
    				break;
    			case 2:
    				Intent i2 = new Intent(getApplicationContext(), FiveStandMatchActivity.class);
        	    	startActivity(i2);
    				break;
    			case 3:
    				Intent i3 = new Intent(getApplicationContext(), DoublesSkeetMatchActivity.class);
        	    	startActivity(i3);
    				break;
    			case 4:
    				Intent i4 = new Intent(getApplicationContext(), InternationalSkeetMatchActivity.class);
        	    	startActivity(i4);
    				break;
    			default:
    				Log.e("StartMatchDialog", "Invalid selection");
    				break;
    			}
    		}
    	};
    	
    	// A tap on an item closes the dialog, and the listener then launches the chosen screen.
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.start_match_title);
        ad.setItems(R.array.start_match_types, clickHandler);
        ad.show();
    }
    
    public void fullMenuClick(View v){
    	Intent fullMenuIntent = new Intent(this, FullMenuActivity.class);
    	startActivity(fullMenuIntent);
    }
    
    public void statisticsClick(View v){
    	Intent statsIntent = new Intent(this, StatisticsMenuActivity.class); 
	    startActivity(statsIntent);
    }
}
