/*
 * Runs an international skeet scorecard on top of MatchActivityBase by filling in its per-type
 * hooks. These supply the scorecard layout, a 25-shot count, and the database calls that create,
 * read, update and delete this type's match and shooter rows. It keeps no extra per-row data, so
 * the three type-specific hooks at the end are left empty.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevo.CustomView.CustomView;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;

public class InternationalSkeetMatchActivity extends MatchActivityBase{
	
	@Override
	protected void saveRow(RowInfo rowInfo){
		String scores = new String();
		for(int i = 0; i < rowInfo.shots.size(); i++){
			scores += rowInfo.shots.get(i);
    	}
		
		// A negative id marks a row not yet stored. The id returned by the insert is kept in
		// rowInfo, so the next save updates that row rather than inserting a second one.
		if(rowInfo.rowDatabaseId < 0){
    		rowInfo.rowDatabaseId = mDbHelper.createInternationalSkeetShooterMatch(matchId, 
    																 rowInfo.shooterDatabaseId, 
    																 rowInfo.firearmDatabaseId, 
    																 rowInfo.ammoDatabaseId, 
    																 rowInfo.position,
    																 scores);
    	}
    	else{
    		mDbHelper.updateInternationalSkeetShooterMatch(rowInfo.rowDatabaseId, 
    													   matchId, 
    													   rowInfo.shooterDatabaseId, 
    													   rowInfo.firearmDatabaseId, 
    													   rowInfo.ammoDatabaseId, 
    													   rowInfo.position,
    													   scores);
    	}
	}
	
	@Override
	protected void inflateResources(CustomView main){
		// Both views are inflated with no parent and then appended, so the image sits above the
		// button strip, which reuses the skeet button layout.
		ImageView scImage = (ImageView) getLayoutInflater().inflate(R.layout.international_skeet_scorecard_image, null);
	    LinearLayout scButtons = (LinearLayout) getLayoutInflater().inflate(R.layout.skeet_scorecard_buttons, null);
						
		main.addView(scImage);
		main.addView(scButtons);
	}
	
	@Override
	protected long shotCount(){ return 25; }
	
	@Override
	protected long createMatch(String deviceId){
		// Stores the match under the international skeet type together with the base class's start
		// date and field id.
		return mDbHelper.createMatch(startDate, Matches.MatchTypes.INTERNATIONAL_SKEET, deviceId, fieldId);
	}
	
	@Override
	protected long createEmptyShooterMatch(){
		return mDbHelper.createEmptyInternationalSkeetShooterMatch();
	}
	
	@Override
	protected void deleteShooterMatch(long rowId){
		mDbHelper.deleteInternationalSkeetShooterMatch(rowId);
	}
	
	@Override
	protected Cursor fetchShooterMatches(long rowId){
		return mDbHelper.fetchAllInternationalSkeetShooterMatches(rowId);
	}
	
	@Override
	protected Intent getStatsIntent(){
		return new Intent(this, InternationalSkeetMatchStatsActivity.class);
	}
	
	// Type-specific pieces
	
	@Override
	protected void setupTypeSpecificInfo(Cursor shooterMatch, RowInfo rowInfo){}
	
	@Override
	protected void setupTypeSpecificRowDisplay(ViewGroup row, MatchActivityBase.RowInfo rowInfo){}
	
	@Override
	protected void resetTypeSpecificButtonText(ViewGroup row){}
}
