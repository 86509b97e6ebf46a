/*
 * Fills in the doubles-skeet specifics of the shared match screen: how a row is saved, which
 * layouts go into the scorecard view, and which database calls create, fetch and delete its
 * records. It keeps no extra per-row data, so the three type-specific hooks are empty.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevo.CustomView.CustomView;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;

public class DoublesSkeetMatchActivity extends MatchActivityBase {
	@Override
	protected void saveRow(RowInfo rowInfo) {
    	// Each shot's string form is appended in order to make the single result string that is
    	// stored.
    	String resultString = new String();
		for (int i=0; i<rowInfo.shots.size(); i++) {
			resultString += rowInfo.shots.get(i);
		}
    	
    	// A negative row id means the row has no record yet; the id from the insert is stored back
    	// on rowInfo so later saves update that record.
    	if (rowInfo.rowDatabaseId < 0) {    		
			rowInfo.rowDatabaseId = mDbHelper.createDoublesSkeetShooterMatch(matchId, rowInfo.shooterDatabaseId, rowInfo.firearmDatabaseId, 
					rowInfo.ammoDatabaseId, rowInfo.position, resultString);
    	} else {			
    		mDbHelper.updateDoublesSkeetShooterMatch(rowInfo.rowDatabaseId, matchId, rowInfo.shooterDatabaseId, rowInfo.firearmDatabaseId, 
    				rowInfo.ammoDatabaseId, rowInfo.position, resultString);
    	}
	}
	
	@Override
	protected void inflateResources(CustomView main) {
		ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.doubles_skeet_scorecard_image, null);
		LinearLayout buttons = (LinearLayout) getLayoutInflater().inflate(R.layout.doubles_skeet_scorecard_buttons, null);
		
		// The image is added before the buttons, so in the FrameLayout-based CustomView the
		// buttons are drawn over it.
		main.addView(image);
		main.addView(buttons);
	}
	
	@Override
	protected long createMatch(String phoneId) {
		return mDbHelper.createMatch(startDate, Matches.MatchTypes.DOUBLES_SKEET, phoneId, fieldId);
	}
	
	@Override
	protected long createEmptyShooterMatch() {
		return mDbHelper.createEmptyDoublesSkeetShooterMatch();
	}
	
	@Override
	protected void deleteShooterMatch(long id) {
		mDbHelper.deleteDoublesSkeetShooterMatch(id);
	}
	
	@Override
	protected Cursor fetchShooterMatches(long matchId) {
		return mDbHelper.fetchAllDoublesSkeetShooterMatches(matchId);
	}
	
	@Override
	protected void setupTypeSpecificInfo(Cursor matchShooters, RowInfo newInfo) { }
	
	@Override
	protected void setupTypeSpecificRowDisplay(ViewGroup row, RowInfo rowInfo) { }
	
	@Override
	protected void resetTypeSpecificButtonText(ViewGroup theRow) { }
	
	@Override
	protected Intent getStatsIntent() {
		return new Intent(this,DoublesSkeetMatchStatsActivity.class);
	}
	
	@Override
	protected long shotCount() {
		return 26;
	}
}
