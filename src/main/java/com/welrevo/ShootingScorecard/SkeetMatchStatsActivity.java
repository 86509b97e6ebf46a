/*
 * Skeet statistics screen built on MatchStatsActivityBase. The nested SkeetShooterStats supplies
 * the skeet queries for the current match and for each shooter's earlier matches,
 * setupShooterStats renders them into the match_stats_shooters section, and each row uses the
 * skeet stats layout.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class SkeetMatchStatsActivity extends MatchStatsActivityBase {
		
	@Override
	public void reviewClick(View view) {
	 	// The clicked view's tag must be a non-null Long; it is sent as "Id" with "ReadOnly" set
	 	// to true so SkeetMatchActivity opens that match.
	 	final long id = (Long)view.getTag();
		final Intent outIntent = new Intent(this, SkeetMatchActivity.class);
		outIntent.putExtra("Id", id);
		outIntent.putExtra("ReadOnly", true);
		startActivity(outIntent);
	}
	
	protected class SkeetShooterStats extends ShooterStatsBase {

		SkeetShooterStats(SimpleDbAdapter dbHelper, long matchId) {
			super(dbHelper, matchId);
		}

		@Override
		protected Cursor getShootersMatches(SimpleDbAdapter dbHelper, long matchId) {
			return dbHelper.fetchAllSkeetShooterMatches(matchId);
		}

		@Override
		protected Cursor getPreviousShootersMatches(SimpleDbAdapter dbHelper, long shooterId, long matchId) {
			return dbHelper.fetchAllSkeetShooterMatchesForShooterBeforeMatch(shooterId, matchId);
		}	
	}
		
	@Override
	protected void setupShooterStats(SimpleDbAdapter dbHelper, long matchId) {
		SkeetShooterStats shooterStats = new SkeetShooterStats(dbHelper, matchId);
		
		ViewGroup shootersSection = (ViewGroup)findViewById(R.id.match_stats_shooters);
		shooterStats.updateDisplay(shootersSection);
	}
	
	@Override
	protected ViewGroup inflateRow(ViewGroup section) {		
		// The row is attached to the section before it is returned, so the caller fills a row that
		// is already in the layout.
		ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.skeet_match_stats_shooters_row, null);
		section.addView(row);
		return row;
	}

	@Override
	protected void loadTypeSpecificRowInfo(Cursor shooterMatch,
			ShooterStatsBase.RowInfo info) {}

	@Override
	protected String getTitleString() {
		return getString(R.string.match_stats_skeet_title);
	}

}
