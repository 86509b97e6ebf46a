/*
 * Builds a per-shooter statistics screen for one stored match. onCreate loads the match by the id
 * in the launching intent, shows its start and finish text, and hands an open database helper to
 * setupShooterStats, which a subclass implements. ShooterStatsBase reads each shooter's round in
 * this match and their earlier rounds through subclass queries, ranks the current round against
 * those earlier rounds, and keeps one row per position. updateDisplay then writes those rows into
 * views inflated by the subclass. The helper is closed once onCreate returns, so all database
 * reads must finish inside setupShooterStats.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;
import com.welrevo.ShootingScorecard.Utilities.Score;
import com.welrevo.ShootingScorecard.Utilities.Utilities;

import java.util.Vector;

public abstract class MatchStatsActivityBase extends Activity {
	public class IncomingIntentKeys {
		public static final String ID = "Id";
	}
	
	/**
	 * The constructor calls the abstract queries, so their overrides run before any of the
	 * subclass's own field initializers and must not depend on them.
	 */
	protected abstract class ShooterStatsBase {
		protected abstract Cursor getShootersMatches(SimpleDbAdapter dbHelper, long matchRowId);
		protected abstract Cursor getPreviousShootersMatches(SimpleDbAdapter dbHelper, long id, long matchId);
		
		protected class RowInfo {
			String name;
			Score score;
			Score lifetimeScore;
			double percentile;
			long handicap;
		}
		
		private Vector<RowInfo> rows = new Vector<RowInfo>(5);
		
		ShooterStatsBase(SimpleDbAdapter dbHelper, long matchRowId) {
			// Slots are indexed by shooter position minus one, and setSize(6) creates six null
			// slots, so positions 1 to 6 are accepted and any other position makes rows.set throw;
			// slots left null are skipped when displaying.
			rows.setSize(6);

			Cursor shooterRows = getShootersMatches(dbHelper, matchRowId);
		
			boolean moreShooters = shooterRows.moveToFirst();
			while (moreShooters) {
				int shooterID = shooterRows.getColumnIndexOrThrow("shooter_id");
				int shotColumn = shooterRows.getColumnIndexOrThrow("shots");
				int position = shooterRows.getColumnIndexOrThrow("position");
				
				long id = shooterRows.getLong(shooterID);
				int shooterPosition = shooterRows.getInt(position);
				String shots = shooterRows.getString(shotColumn);
				Score score = Utilities.calculateScore(shots);
				
				Cursor shooters = dbHelper.fetchShooter(id);
				
				String name = "";
				if (shooters.moveToFirst()) {
					int firstNameColumn = shooters.getColumnIndexOrThrow("first_name");
					int lastNameColumn = shooters.getColumnIndexOrThrow("last_name");
					
					name = shooters.getString(firstNameColumn) + " " + shooters.getString(lastNameColumn);
				}
				shooters.close();
				
				int betterShootersCount = 0;
				int worseShootersCount = 0;
				double shooterPercentHit = score.getPercentHit();
				Score shooterLifetimeScore = new Score();
					
				Cursor previousShooterMatches = getPreviousShootersMatches(dbHelper, id, matchRowId);
				boolean moreShooterMatches = previousShooterMatches.moveToFirst();
				while (moreShooterMatches) {
					int previousShotsColumn = previousShooterMatches.getColumnIndexOrThrow("shots");
					
					String previousShots = previousShooterMatches.getString(previousShotsColumn);
					Score previousScore = Utilities.calculateScore(previousShots);
					
					shooterLifetimeScore.add(previousScore);
					
					// Rounds with no recorded shots still add to the lifetime score but are left
					// out of the ranking, so they count neither as matched nor as beaten.
					if (previousScore.hits+previousScore.misses > 0) {
						double previousPercentHit = previousScore.getPercentHit();
						
						// A tie counts as matched, so it goes to betterShootersCount.
						if (shooterPercentHit >= previousPercentHit) {
							betterShootersCount += 1;
						} else {
							worseShootersCount += 1;
						}
					}
					
					moreShooterMatches = previousShooterMatches.moveToNext();
				}
				previousShooterMatches.close();
					
				RowInfo newInfo = new RowInfo();
				// Called while shooterRows is still on this shooter's row and before the shared
				// fields are set, so the subclass only fills its own fields such as handicap;
				// name, score and lifetimeScore are assigned afterwards and override anything it
				// writes there.
				loadTypeSpecificRowInfo(shooterRows, newInfo);
				newInfo.name = name;
				newInfo.score = score;
				newInfo.lifetimeScore = shooterLifetimeScore;
				// Share of this shooter's previous rounds that the current round matched or beat
				newInfo.percentile = 100.0;
				// Stays 100 when no earlier round had shots. Example: a current 80% against
				// earlier rounds of 70%, 80% and 90% gives 2 matched or beaten and 1 not, so
				// 100*2/3, about 66.7.
				if (betterShootersCount > 0 || worseShootersCount > 0) {
					newInfo.percentile = 100.0 * betterShootersCount / (betterShootersCount + worseShootersCount);
				}
				
				rows.set(shooterPosition - 1, newInfo);
				
				moreShooters = shooterRows.moveToNext();
			}
			
			shooterRows.close();
		}
		
		/**
		 * findViewById here is the enclosing activity's, so this must run after the match_stats
		 * layout is set; rows are inflated in position order and each empty position is skipped.
		 */
		public void updateDisplay(ViewGroup parentView) {
			TextView title = (TextView)findViewById(R.id.match_stats_title);
			title.setText(getTitleString());
			
			for (RowInfo row : rows) {
				if (row != null) {
					ViewGroup newRow = inflateRow(parentView);
					
					TextView score = (TextView)newRow.findViewById(R.id.shooter_score);
					TextView name = (TextView)newRow.findViewById(R.id.shooter_name);
					TextView lifetimeScore = (TextView)newRow.findViewById(R.id.shooter_lifetime_score);
					TextView percentile = (TextView)newRow.findViewById(R.id.shooter_percentile);
					TextView roundHandicap = (TextView)newRow.findViewById(R.id.shooter_round_handicap);
					
					// Shows hits over shots taken, for example 20/25.
					score.setText(row.score.hits+"/"+(row.score.hits + row.score.misses));
					if (roundHandicap != null) {
						roundHandicap.setText("Round Handicap " + row.handicap);
					}
					// Scales the lifetime hit rate to a count out of 25: 40 hits and 10 misses
					// give 25*40/50 = 20.0.
					double average = 25.0 * row.lifetimeScore.hits / (row.lifetimeScore.hits + row.lifetimeScore.misses);
					lifetimeScore.setText("Lifetime average " + Utilities.round(average));
					percentile.setText("Percentile " + Utilities.round(row.percentile));
					name.setText(row.name);
				}
			}
		}
	}


	protected abstract ViewGroup inflateRow(ViewGroup parent);

	protected abstract void setupShooterStats(SimpleDbAdapter dbHelper,	long extraRowID);

	public abstract void reviewClick(View view);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SimpleDbAdapter dbHelper = new SimpleDbAdapter(this);
		dbHelper.open();
	
		// Without extras no layout is set at all; an id with no matching match shows the empty
		// layout instead.
		if (getIntent().getExtras() != null) {
			long extraRowID = getIntent().getExtras().getLong(IncomingIntentKeys.ID);

			Cursor match = dbHelper.fetchMatch(extraRowID);
			
			if (match.moveToFirst()) {
				setContentView(R.layout.match_stats);
				
				TextView timeStart = (TextView)findViewById(R.id.match_stats_time_start);
				TextView timeFinish = (TextView)findViewById(R.id.match_stats_time_finish);
				
				Button reviewButton = (Button)findViewById(R.id.review_button);
				// The match id rides on the button's tag so the subclass's reviewClick can read
				// it.
				reviewButton.setTag(extraRowID);
				
				int startColumn = match.getColumnIndexOrThrow("start");
				int finishColumn = match.getColumnIndexOrThrow("finish");
				String start = match.getString(startColumn);
				String finish = match.getString(finishColumn);
				
				timeStart.setText(start);
				timeFinish.setText(finish);
				
				setupShooterStats(dbHelper, extraRowID);
			} else {
				setContentView(R.layout.match_stats_empty);
			}
		
			match.close();
		}
		
		dbHelper.close();
	}

	protected abstract String getTitleString();

	protected abstract void loadTypeSpecificRowInfo(Cursor match, ShooterStatsBase.RowInfo row);
}
