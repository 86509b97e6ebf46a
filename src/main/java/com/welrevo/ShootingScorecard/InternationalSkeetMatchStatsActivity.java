/*
 * Shows per-shooter statistics for one international skeet match through MatchStatsActivityBase.
 * The inner stats class supplies two queries: this match's shooter rows and each shooter's rows
 * from earlier matches. Its rows are drawn into the match_stats_shooters container.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class InternationalSkeetMatchStatsActivity extends MatchStatsActivityBase{
	
	@Override
	public void reviewClick(View v){
		// The review button carries the match id as a Long tag, and the match screen opens with
		// that Id and ReadOnly set to true.
		long index = (Long) v.getTag();
		Intent reviewIntent = new Intent(this, InternationalSkeetMatchActivity.class);
		reviewIntent.putExtra("Id", index);
		reviewIntent.putExtra("ReadOnly", true);
		startActivity(reviewIntent);
	}
	
	protected class InternationalSkeetShooterStats extends ShooterStatsBase{
		InternationalSkeetShooterStats(SimpleDbAdapter dbHelper, long matchId){
			super(dbHelper, matchId);
		}
		
		@Override
		protected Cursor getShootersMatches(SimpleDbAdapter dbHelper, long matchId){
			return dbHelper.fetchAllInternationalSkeetShooterMatches(matchId);
		}
		
		@Override
		protected Cursor getPreviousShootersMatches(SimpleDbAdapter dbHelper, long shooterId, long matchid){
			return dbHelper.fetchAllInternationalSkeetShooterMatchesForShooterBeforeMatch(shooterId, matchid);
		}
	};
	
	@Override
	protected void setupShooterStats(SimpleDbAdapter dbHelper, long matchId){
		InternationalSkeetShooterStats shooterStats = new InternationalSkeetShooterStats(dbHelper, matchId);
		
    	ViewGroup storage = (ViewGroup) findViewById(R.id.match_stats_shooters);
    	shooterStats.updateDisplay(storage);
	}
	
	@Override
	protected ViewGroup inflateRow(ViewGroup layout){
		// Reuses the skeet row layout and adds it to the end of the given layout before returning
		// it for filling.
		ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.skeet_match_stats_shooters_row, null);
    	layout.addView(row);
		return row;
	}
	
	@Override
	protected void loadTypeSpecificRowInfo(Cursor shooterMatch, ShooterStatsBase.RowInfo rowInfo){}
	
	@Override
	protected String getTitleString(){
		return getString(R.string.match_stats_international_skeet_title);
	}
}
