/*
 * Shows per-shooter statistics for one doubles skeet match by plugging doubles skeet queries and a
 * row layout into MatchStatsActivityBase. setupShooterStats builds a DoublesSkeetShooterStats,
 * whose two cursor methods fetch this match's shooter rows and each shooter's earlier rows, and
 * renders it into the shooters container. reviewClick reopens a match read-only from the id tagged
 * on the clicked view.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;

public class DoublesSkeetMatchStatsActivity extends MatchStatsActivityBase {

	public void reviewClick(View v) {
		// The clicked view's tag must hold a boxed Long match id, which is unboxed here.
		final long id = (Long)v.getTag();
		final Intent outIntent = new Intent(this, DoublesSkeetMatchActivity.class);
		outIntent.putExtra("Id", id);
		outIntent.putExtra("ReadOnly", true);
		startActivity(outIntent);
	}
	
	@Override
	protected void setupShooterStats(SimpleDbAdapter dbHelper, long matchId) {
		final DoublesSkeetShooterStats stats = new DoublesSkeetShooterStats(dbHelper, matchId);
		stats.updateDisplay((ViewGroup)findViewById(R.id.match_stats_shooters));
	}

	@Override
	protected ViewGroup inflateRow(ViewGroup layout) {
		// Inflated with no parent and then appended, so rows appear in the order the stats code
		// requests them; the plain skeet row layout is reused.
		final ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.skeet_match_stats_shooters_row, null);
		layout.addView(row);
		return row;
	}

	/**
	 * Doubles skeet keeps no fields beyond the base row info, so nothing is read here.
	 */
	@Override
	protected void loadTypeSpecificRowInfo(Cursor cursor, MatchStatsActivityBase.ShooterStatsBase.RowInfo info) {
	}

	@Override
	protected String getTitleString() {
		return getString(R.string.match_stats_doubles_skeet_title);
	}

	protected class DoublesSkeetShooterStats extends ShooterStatsBase {
	
		DoublesSkeetShooterStats(SimpleDbAdapter dbHelper, long matchId) {
			super(dbHelper, matchId);
		}
	
		protected Cursor getShootersMatches(SimpleDbAdapter dbHelper, long matchId) {
			return dbHelper.fetchAllDoublesSkeetShooterMatches(matchId);
		}
	
		protected Cursor getPreviousShootersMatches(SimpleDbAdapter dbHelper, long shooterId, long matchId) {
			return dbHelper.fetchAllDoublesSkeetShooterMatchesForShooterBeforeMatch(shooterId, matchId);
		}
	}
}
