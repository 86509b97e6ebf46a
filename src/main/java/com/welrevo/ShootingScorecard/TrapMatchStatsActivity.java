/*
 * Trap version of the match statistics screen. It points the shared stats logic at trap
 * shooter-match queries, inflates the trap row layout and reads each row's handicap.
 * TrapShooterStats fetches this match's trap rows and the shooter's earlier trap rows, then draws
 * the result into match_stats_shooters. Review reopens the match in TrapMatchActivity with
 * ReadOnly set, so that screen's click handlers make no edits.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class TrapMatchStatsActivity extends MatchStatsActivityBase {
	
	@Override
	public void reviewClick(View v) {
		// The match id must be a Long set as the view's tag; a missing tag fails the unboxing with
		// NullPointerException.
		long matchId = (Long) v.getTag();
		Intent intent = new Intent(this, TrapMatchActivity.class);
		intent.putExtra("Id", matchId);
		intent.putExtra("ReadOnly", true);
		startActivity(intent);
	}

	@Override
	protected void setupShooterStats(SimpleDbAdapter db, long matchId) {
		TrapShooterStats ss = new TrapShooterStats(db, matchId);
		
    	// Setup the shooter stats info.
    	ss.updateDisplay((ViewGroup)findViewById(R.id.match_stats_shooters));		
	}

	@Override
	protected ViewGroup inflateRow(ViewGroup layout) {
		// The row is inflated without a parent and then added to the layout by hand; it is
		// returned so the caller can fill it.
		ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.trap_match_stats_shooters_row, null);
		layout.addView(row);
		return row;
	}

	@Override
	protected void loadTypeSpecificRowInfo(Cursor c, MatchStatsActivityBase.ShooterStatsBase.RowInfo info) {
		int handicapCol = c.getColumnIndexOrThrow("handicap");
		info.handicap = c.getLong(handicapCol);
	}
	
	protected class TrapShooterStats extends MatchStatsActivityBase.ShooterStatsBase {
		TrapShooterStats(SimpleDbAdapter db, long matchId) {
			super(db, matchId);
		}

		@Override
		protected Cursor getShootersMatches(SimpleDbAdapter db, long matchId) {
			return db.fetchAllTrapShooterMatches(matchId);
		}

		@Override
		protected Cursor getPreviousShootersMatches(
				SimpleDbAdapter dbHelper,
				long shooterId, long matchId) {
			return dbHelper.fetchAllTrapShooterMatchesForShooterBeforeMatch(shooterId, matchId);
		}
	}

	@Override
	protected String getTitleString() {
		return getString(R.string.match_stats_trap_title);
	}
}
