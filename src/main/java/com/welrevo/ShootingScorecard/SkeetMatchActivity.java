/*
 * Skeet version of MatchActivityBase: it saves scorecard rows through the skeet shooter-match
 * calls of SimpleDbAdapter, adds the skeet image and button layouts to the scorecard view, creates
 * matches of type SKEET and opens SkeetMatchStatsActivity for statistics. The hooks for
 * type-specific row info, row display and button text do nothing.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevo.CustomView.CustomView;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;

public class SkeetMatchActivity extends MatchActivityBase {
	
	
	@Override
	protected void saveRow(RowInfo rowInfo) {
		// The shots are joined in order into one string; shots whose string forms are "1", "0",
		// "1" give "101".
		String results = new String();
		for(int j = 0; j < rowInfo.shots.size(); j++) {
			results += rowInfo.shots.get(j);
		}
		// A negative row id means the row is not stored yet; the new id is kept so the next save
		// updates that same row.
		if(rowInfo.rowDatabaseId < 0) {
			rowInfo.rowDatabaseId = mDbHelper.createSkeetShooterMatch(matchId, rowInfo.shooterDatabaseId, rowInfo.firearmDatabaseId, rowInfo.ammoDatabaseId, rowInfo.position, results);
		} else {
			mDbHelper.updateSkeetShooterMatch(rowInfo.rowDatabaseId, matchId, rowInfo.shooterDatabaseId, rowInfo.firearmDatabaseId, rowInfo.ammoDatabaseId, rowInfo.position, results);
		}
	}

	@Override
	protected void inflateResources(CustomView mainView) {
			
		// Both layouts are inflated without a parent and then added to the main view, the image
		// first and the buttons second.
		ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.skeet_scorecard_image, null);
		LinearLayout buttons = (LinearLayout) getLayoutInflater().inflate(R.layout.skeet_scorecard_buttons, null);
		
		mainView.addView(image);
		mainView.addView(buttons);
	}
	
	@Override
	protected long createMatch(String deviceId) {
		return mDbHelper.createMatch(startDate, Matches.MatchTypes.SKEET, deviceId, fieldId);      
	}

	@Override
	protected long createEmptyShooterMatch() {
		return  mDbHelper.createEmptySkeetShooterMatch();           
	}

	@Override
	protected void setupTypeSpecificInfo(Cursor shooterMatch, RowInfo newInfo) {}

	@Override
	protected void deleteShooterMatch(long shooterMatchId) {
		mDbHelper.deleteSkeetShooterMatch(shooterMatchId);
	}

	@Override
	protected void setupTypeSpecificRowDisplay(ViewGroup row, RowInfo rowInfo) {}

	@Override
	protected Cursor fetchShooterMatches(long matchId) {
		return mDbHelper.fetchAllSkeetShooterMatches(matchId);
	}

	@Override
	protected void resetTypeSpecificButtonText(ViewGroup theRow) {}

	@Override
	protected Intent getStatsIntent() {
		Intent intent = new Intent(this, SkeetMatchStatsActivity.class);
		return intent;
	}

	@Override
	protected long shotCount() {
		// Fixed at 25 for every skeet match.
		return 25;
	}
}
