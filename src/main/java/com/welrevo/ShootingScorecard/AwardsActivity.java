/*
 * Computes award values across all recorded matches and shows them on buttons: the shooter with
 * the most total hits, and the best average for each of five match types. For each type,
 * tallyRounds folds the shooter-match rows into a per-shooter Score map; the maps are merged for
 * the hit total and scanned one by one by calculateBestAverage. Each filled button is tagged with
 * the shooter id, which shooterClick reads to open that shooter's stats. The adapter stays open
 * from the cleanup to the last name lookup.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;
import com.welrevo.ShootingScorecard.Utilities.Score;
import com.welrevo.ShootingScorecard.Utilities.Utilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AwardsActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.awards);
	    
	    SimpleDbAdapter mDbHelper = new SimpleDbAdapter(this);
        mDbHelper.open();
    	// Runs before the tallies, so they read the data as it stands after the cleanup.
    	mDbHelper.cleanupOrphanMatches();
	    
    	HashMap<Integer,Score> skeetMap = new HashMap<Integer,Score>();
    	Cursor skeetMatches = mDbHelper.fetchAllSkeetShooterMatches();
    	tallyRounds(skeetMatches,skeetMap);
    	skeetMatches.close();
    	
    	HashMap<Integer,Score> doublesSkeetMap = new HashMap<Integer,Score>();
    	Cursor doublesSkeetMatches = mDbHelper.fetchAllDoublesSkeetShooterMatches();
    	tallyRounds(doublesSkeetMatches,doublesSkeetMap);
    	doublesSkeetMatches.close();
    	
    	HashMap<Integer,Score> internationalSkeetMap = new HashMap<Integer,Score>();
    	Cursor internationalSkeetMatches = mDbHelper.fetchAllInternationalSkeetShooterMatches();
    	tallyRounds(internationalSkeetMatches,internationalSkeetMap);
    	internationalSkeetMatches.close();
    	
    	HashMap<Integer,Score> trapMap = new HashMap<Integer,Score>();
    	Cursor trapMatches = mDbHelper.fetchAllTrapShooterMatches();
    	tallyRounds(trapMatches,trapMap);
    	trapMatches.close();
    	
    	HashMap<Integer,Score> fiveStandMap = new HashMap<Integer,Score>();
    	Cursor fiveStandMatches = mDbHelper.fetchAllFiveStandShooterMatches();
    	tallyRounds(fiveStandMatches,fiveStandMap);
    	fiveStandMatches.close();    	
    	
    	// Starting mostHit at -1 lets a shooter with zero hits still win; the id stays -1 only
    	// when all five maps are empty.
    	long shooterWithMostHits = -1;
    	long mostHit = -1;
    	// Union of shooter ids over the five maps, so a shooter who shot only one type is still
    	// counted.
    	Set<Integer> allKeys = new HashSet<Integer>();
    	allKeys.addAll(skeetMap.keySet());
    	allKeys.addAll(doublesSkeetMap.keySet());
    	allKeys.addAll(internationalSkeetMap.keySet());
    	allKeys.addAll(trapMap.keySet());
    	allKeys.addAll(fiveStandMap.keySet());
    	for (Integer key : allKeys) {
    		long hits = 0;
    		if (skeetMap.containsKey(key)) {
    			hits = hits + skeetMap.get(key).hits;
    		}
    		if (doublesSkeetMap.containsKey(key)) {
    			hits = hits + doublesSkeetMap.get(key).hits;
    		}
    		if (internationalSkeetMap.containsKey(key)) {
    			hits = hits + internationalSkeetMap.get(key).hits;
    		}
    		if (trapMap.containsKey(key)) {
    			hits = hits + trapMap.get(key).hits;
    		}
    		if (fiveStandMap.containsKey(key)) {
    			hits = hits + fiveStandMap.get(key).hits;
    		}
    		
    		// Strict comparison keeps the first shooter reached on a tie, and HashSet iteration
    		// order is not defined, so which tied shooter wins is not fixed.
    		if (hits > mostHit) {
    			mostHit = hits;
    			shooterWithMostHits = key;
    		}
    	}
    	
    	BestAverageInfo bestSkeet = calculateBestAverage(skeetMap);
    	BestAverageInfo bestDoublesSkeet = calculateBestAverage(doublesSkeetMap);
    	BestAverageInfo bestInternationalSkeet = calculateBestAverage(internationalSkeetMap);
    	BestAverageInfo bestTrap = calculateBestAverage(trapMap);
    	BestAverageInfo bestFiveStand = calculateBestAverage(fiveStandMap);
    	
    	// A button whose award has no winner keeps its layout text and gets no tag, so
    	// shooterClick ignores it.
    	if (shooterWithMostHits >= 0) {
    		String shooter = mDbHelper.getShooterName(shooterWithMostHits);
    		String text = mostHit + " " + shooter;
    		
    		Button button = (Button) findViewById(R.id.awards_most_broken_value);
    		button.setText(text);
    		// The long is boxed as a Long, matching the cast in shooterClick.
    		button.setTag(shooterWithMostHits);
    	}
    	
    	if (bestSkeet.shooter >= 0) {
    		String shooter = mDbHelper.getShooterName(bestSkeet.shooter);
    		// The average is scaled by 25 for display: an average of 0.8 shows as 20 before
    		// rounding.
    		double display = bestSkeet.average*25;
    		String text = Utilities.round(display)+ " " + shooter;
    		Button button = (Button) findViewById(R.id.awards_best_skeet_average_value);
    		button.setText(text);
    		button.setTag(bestSkeet.shooter);
    	}
    	
    	if (bestDoublesSkeet.shooter >= 0) {
    		String shooter = mDbHelper.getShooterName(bestDoublesSkeet.shooter);
    		double display = bestDoublesSkeet.average*25;
    		String text = Utilities.round(display)+ " " + shooter;
    		Button button = (Button) findViewById(R.id.awards_best_doubles_skeet_average_value);
    		button.setText(text);
    		button.setTag(bestDoublesSkeet.shooter);
    	}
    	
    	if (bestInternationalSkeet.shooter >= 0) {
    		String shooter = mDbHelper.getShooterName(bestInternationalSkeet.shooter);
    		double display = bestInternationalSkeet.average*25;
    		String text = Utilities.round(display)+ " " + shooter;
    		Button button = (Button) findViewById(R.id.awards_best_international_skeet_average_value);
    		button.setText(text);
    		button.setTag(bestInternationalSkeet.shooter);
    	}
    	
    	if (bestTrap.shooter >= 0) {
    		String shooter = mDbHelper.getShooterName(bestTrap.shooter);
    		double display = bestTrap.average*25;
    		String text = Utilities.round(display)+ " " + shooter;
    		Button button = (Button) findViewById(R.id.awards_best_trap_average_value);
    		button.setText(text);
    		button.setTag(bestTrap.shooter);
    	}
    	
    	if (bestFiveStand.shooter >= 0) {
    		String shooter = mDbHelper.getShooterName(bestFiveStand.shooter);
    		double display = bestFiveStand.average*25;
    		String text = Utilities.round(display)+ " " + shooter;
    		Button button = (Button) findViewById(R.id.awards_best_five_stand_average_value);
    		button.setText(text);
    		button.setTag(bestFiveStand.shooter);
    	}
    	
    	mDbHelper.close();
	}
    
	public void shooterClick(View v) {
		if (v.getTag() != null) {
			// Tags are set only from long values in onCreate, so the cast to Long holds.
			Long id = (Long) v.getTag();
			
			Intent i = new Intent(this, ShooterStatsActivity.class);
			i.putExtra("Id", id);				
			startActivity(i);
		}
	}

    
    // Private methods
    private void tallyRounds(Cursor matches, Map<Integer,Score> map) {
    	// moveToFirst returns false on an empty cursor, so the body never runs and the map stays
    	// empty.
    	for (boolean hasData = matches.moveToFirst(); hasData; hasData = matches.moveToNext()) {
    		int resultColumn = matches.getColumnIndexOrThrow("shots");
    		int shooterColumn = matches.getColumnIndexOrThrow("shooter_id");
    		
    		Integer shooter = matches.getInt(shooterColumn);
    		Score scoreAdd = Utilities.calculateScore(matches.getString(resultColumn));
    		
    		Score theScore = map.get(shooter);
    		if (theScore == null) {
    			theScore = new Score();
    			map.put(shooter,theScore);
    		}
    		// Each row's score is added into the shooter's running Score, created on first sight,
    		// so one entry per shooter holds all their rounds of this type.
    		theScore.add(scoreAdd);
    	}
    }
    
    
    
    
    
    // Method to calculate best average
    private static class BestAverageInfo {
    	/**
    	 * -1 marks that no shooter qualified; onCreate checks shooter >= 0 before showing
    	 * anything.
    	 */
    	long shooter = -1;	// default to impossible shooter
    	double average = -1;
    }
    private BestAverageInfo calculateBestAverage(Map<Integer,Score> map) {
    	BestAverageInfo theInfo = new BestAverageInfo();
    	
    	for (Integer shooter : map.keySet()) {
    		Score theScore = map.get(shooter);
    		// Shooters with fewer than 100 hits plus misses are skipped; if nobody reaches 100,
    		// the result keeps its -1 defaults.
    		if (theScore.hits+theScore.misses < 100) {
    			continue;
    		}
    		
    		double average = theScore.getPercentHit();
    		// Strict greater-than keeps the earlier shooter on a tie; since average starts at -1,
    		// the first qualifier always becomes the leader.
    		if (average > theInfo.average) {
    			theInfo.shooter = shooter;
    			theInfo.average = average;
    		}
    	}
    	
    	return theInfo;
    }
}
