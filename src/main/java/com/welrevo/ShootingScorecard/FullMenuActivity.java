/*
 * Serves as the app's full menu screen, where each button handler launches one other screen. The
 * new-match handler shows a list dialog, and the tapped index picks one of five match screens. The
 * resume handler opens the match selector with five ready-made match intents, so a tapped finished
 * match opens in its own screen instead of being returned as a result.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class FullMenuActivity extends Activity {
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_menu);
    }
    
    /**
     * Builds a titled list dialog from the start_match_types array; the listener fires only after
     * the user taps an item, so nothing starts until then.
     */
    public void newMatchClick(View v){
    	DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which){
    			// which is the tapped item's index in start_match_types, so the case order must
    			// follow that array's order: index 3, for example, starts the doubles skeet
    			// screen.
    			switch(which){
    			case 0:
    				// Inside the anonymous listener this refers to the listener, so the
    				// application context supplies the Context for each intent.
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
				// Reached only if the array holds more than five items.
				default:
					Log.e("StartMatchDialog", "Invalid selection");
					break;
    			}
    		}
    	};
    	
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.start_match_title);
        ad.setItems(R.array.start_match_types, clickHandler);
        ad.show();
    }
    
    /**
     * These extras make the selector's incoming extras non-null, so MatchSelectorActivity forwards
     * a tapped match to the intent stored under its type's key, adding the match Id, rather than
     * returning Id and Type to this screen.
     */
    public void resumeClick(View v){
    	Intent defaultIntent = new Intent(this, MatchSelectorActivity.class);
        Intent passThroughSkeetIntent = new Intent(this, SkeetMatchActivity.class);
        Intent passThroughDoublesSkeetIntent = new Intent(this, DoublesSkeetMatchActivity.class);
        Intent passThroughInternationalSkeetIntent = new Intent(this, InternationalSkeetMatchActivity.class);
        Intent passThroughTrapIntent = new Intent(this, TrapMatchActivity.class);
        Intent passThroughFiveStandIntent = new Intent(this, FiveStandMatchActivity.class);
        // Each key must be present, because the selector throws if the tapped match's type has no
        // intent under its key.
        defaultIntent.putExtra(MatchSelectorActivity.IncomingIntentKeys.SKEET_INTENT, passThroughSkeetIntent);
        defaultIntent.putExtra(MatchSelectorActivity.IncomingIntentKeys.DOUBLES_SKEET_INTENT, passThroughDoublesSkeetIntent);
        defaultIntent.putExtra(MatchSelectorActivity.IncomingIntentKeys.INTERNATIONAL_SKEET_INTENT, passThroughInternationalSkeetIntent);
        defaultIntent.putExtra(MatchSelectorActivity.IncomingIntentKeys.TRAP_INTENT, passThroughTrapIntent);
        defaultIntent.putExtra(MatchSelectorActivity.IncomingIntentKeys.FIVE_STAND_INTENT, passThroughFiveStandIntent);
        startActivity(defaultIntent);
    }
    
    public void manageInfoClick(View v){
    	Intent manageInfoIntent = new Intent(this, ManageInfoMenuActivity.class);
    	startActivity(manageInfoIntent);
    }
    
    public void statisticsClick(View v){
    	Intent statsIntent = new Intent(this, StatisticsMenuActivity.class); 
	    startActivity(statsIntent);
    }
    
    public void settingsClick(View v){
    	Intent settingsIntent = new Intent(this, SettingsActivity.class); 
	    startActivity(settingsIntent);
    }
    
    public void aboutClick(View v){
    	Intent aboutIntent = new Intent(this, AboutActivity.class); 
	    startActivity(aboutIntent);
    }
}
