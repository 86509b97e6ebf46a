/*
 * Builds and shows one shooter's statistics for trap, skeet, doubles skeet, international skeet
 * and five stand from the database, on one screen with a collapsible section per round type.
 * onCreate opens the adapter, runs buildStats once per type on that type's match cursor, then
 * hands each TypeStats to setupTypeStats, which fills the overview, the recent-round lists and the
 * breakout tables from the already-built maps. Sections with no recorded shots are hidden, and the
 * empty layout is used when no type has any. Expand state lives in each expand button's tag;
 * onSaveInstanceState saves it and onCreate replays the click handlers to restore it. Round rows
 * carry their type and match id as view tags so recentRoundClick can open the matching per-match
 * activity.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;
import com.welrevo.ShootingScorecard.Database.Tables.TrapShooterMatches;
import com.welrevo.ShootingScorecard.Utilities.Score;
import com.welrevo.ShootingScorecard.Utilities.ScoreComparitor;
import com.welrevo.ShootingScorecard.Utilities.Utilities;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ShooterStatsActivity extends Activity {
	/**
	 * Number of newest rounds kept per type; half go in the main recent list and the rest in the
	 * extended list that setupTypeStats fills from index RECENT_COUNT / 2.
	 */
	public static final int RECENT_COUNT = 10;
	private static final String LOG_TAG = "ShooterStatsActivity";
	
	public class IncomingIntentKeys {
		/**
		 * Key for the long id in the incoming extras; recentRoundClick reuses it to pass the match
		 * id to the per-match activities.
		 */
		public static final String ID = "Id";
	}
	
	/**
	 * Maps a time code from calenderToTime to its four-hour label, so code 3 covers hours 12 to 15
	 * and shows "12-16"; any code outside 0 to 5 falls to the default label.
	 */
	private String timeToString(char time) {
		String ret;
		switch(time) {
		case 0:
			ret = "0-4";
			break;
		case 1:
			ret = "4-8";
			break;
		case 2:
			ret = "8-12";
			break;
		case 3:
			ret = "12-16";
			break;
		case 4:
			ret = "16-20";
			break;
		case 5:
			ret = "20-24";
			break;
		default:
			ret = "unkown";
		}
		return ret;
	}
	
	/**
	 * The six time codes, in the order the time breakout rows are drawn and the keys TypeStats
	 * seeds its time map with.
	 */
	private List<Character> getTimeCodes() {
		// @TODO: Replace with simple array?
		List<Character> list = Arrays.asList (
				(char)0, (char)1, (char)2, (char)3, (char)4, (char)5
		);
		return list;
	}
	
	// @TODO: Fix this so it's not 1900 anymore
	private String formatDate(Date date) {
		// The deprecated Date getters count months from zero and years from 1900, hence the two
		// offsets, giving month/day/year text.
		return (date.getMonth() + 1) + "/" + date.getDate() + "/" + (date.getYear() + 1900);
	}
	
	/**
	 * Returns first and last name joined by a space, or an empty string when the cursor has no
	 * row; the cursor is closed on both paths.
	 */
	private String getShooterName(SimpleDbAdapter dbh, long id) {
        Cursor shooter = dbh.fetchShooter(id);
        String name = "";
        
        if (shooter.moveToFirst()) {
	        int first_name_idx = shooter.getColumnIndexOrThrow("first_name");
	        int last_name_idx = shooter.getColumnIndexOrThrow("last_name");
			name = shooter.getString(first_name_idx) + " " + shooter.getString(last_name_idx);
        }
        shooter.close();
        return name;
	}
	
	// Splits the day into six four-hour blocks
	private Character calenderToTime(Calendar cal) {
		// Integer division puts hours 0 to 3 in code 0 and so on up to code 5 for hours 20 to 23;
		// for example hour 13 gives 13/4 = 3.
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		char ret = (char)(hours/4);
		return ret;
	}
	
	private enum RoundType {
		TRAP, SKEET, DOUBLES_SKEET, INTERNATIONAL_SKEET, FIVE_STAND
	}
	
	/**
	 * One round's score and its match id; match_id stays -1 until a round is stored, which
	 * setupOverview tests with match_id > 0.
	 */
	protected class RoundInfo {
		Score score = new Score();
		long match_id = -1;
	}


	/**
	 * Per-type totals built in one pass by buildStats and only read afterwards by the setup
	 * methods.
	 */
	protected class TypeStats {
		RoundType type;
		Score lifetime_overall_score = new Score();
		Score recent_overall_score = new Score();
		RoundInfo best_round = new RoundInfo();
		RoundInfo worst_round = new RoundInfo();
		/**
		 * One Score per slot, sized by buildStats from the round type and indexed the same way as
		 * that type's round label array.
		 */
		Vector<Score> shot_breakdown = new Vector<Score>();
		HashMap<Character, Score> direction_breakdown = new HashMap<Character, Score>();
		/**
		 * Up to RECENT_COUNT rounds in the order buildStats visits them, from the cursor's last
		 * row backwards.
		 */
		Vector<RoundInfo> recent_rounds = new Vector<RoundInfo>();
		HashMap<Long, Score> firearm_breakdown = new HashMap<Long, Score>();
		HashMap<Long, Score> ammo_breakdown = new HashMap<Long, Score>();
		HashMap<Character, Score> time_breakdown = new HashMap<Character, Score>();
		HashMap<Long, Score> handicap_breakdown = new HashMap<Long, Score>();
		/**
		 * Counts only rounds that Score.complete accepts for the type's shot count, while
		 * lifetime_overall_score takes every round.
		 */
		long complete_rounds = 0;

		/**
		 * The direction and time maps are seeded with a Score for every key so setupFixedBreakout
		 * can draw a row per key without a null check; the firearm, ammo and handicap maps start
		 * empty and gain keys as rows are read.
		 */
		public TypeStats() {
			List<Character> dirs = TrapShooterMatches.Directions.getDirections();
			for (Character dir : dirs) {
				direction_breakdown.put(dir, new Score());
			}
			
			for (Character time : getTimeCodes()) {
				time_breakdown.put(time, new Score());
			}
		}
	}
	
	private enum BreakoutType {
		FIREARM_BREAKOUT,
		AMMO_BREAKOUT,
		HANDICAP_BREAKOUT,
		DIRECTION_BREAKOUT,
		TIME_BREAKOUT
	}

	/**
	 * Draws a row per key of an id-keyed map, ordered by ScoreComparitor and cut to at most five
	 * keys. The percent column is the key's share of total_shots and the score column is its hit
	 * rate scaled to 25 targets: 40 hits in 50 shots with 200 total shots gives 25.0 and 20.0.
	 * Only firearm, ammo and handicap types get a name; the other two are logged and their name
	 * field is left unchanged.
	 */
	private void setupBreakout(HashMap<Long, Score> type_breakout, ViewGroup shooter_stats_breakout_table, SimpleDbAdapter dbh, long total_shots, BreakoutType breakout_type) {
		List<Long> sortedkeys = new Vector<Long>();
        // The keys are copied into their own list so sorting does not touch the map.
        sortedkeys.addAll(type_breakout.keySet());
        ScoreComparitor cmp = new ScoreComparitor(type_breakout);
        Collections.sort(sortedkeys, cmp);
        
        // Only show the top 5
        for (long my_id : sortedkeys.subList(0, Math.min(5, sortedkeys.size()))) {
        	ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.shooter_stats_breakout_row, null);
        	shooter_stats_breakout_table.addView(row);
        	
        	TextView name = (TextView) row.findViewById(R.id.shooter_stats_breakout_name);
        	TextView percent = (TextView) row.findViewById(R.id.shooter_stats_breakout_percent);
        	TextView score = (TextView) row.findViewById(R.id.shooter_stats_breakout_score);

        	Score scoreObject = type_breakout.get(my_id);
        	// total_shots is the type's lifetime shot count, so each share is of all shots of that
        	// round type, not of the shown rows.
        	double total_percent = 100.0 * (scoreObject.hits + scoreObject.misses) / total_shots;
        	double average_score = (25.0 * scoreObject.hits)/(scoreObject.hits + scoreObject.misses);
        	switch (breakout_type) {
        	case FIREARM_BREAKOUT:
        		name.setText(dbh.getFirearmName(my_id));
        		break;
        		
        	case AMMO_BREAKOUT:
        		name.setText(dbh.getAmmoName(my_id));
        		break;
        		
        	case HANDICAP_BREAKOUT:
        		name.setText(String.valueOf(my_id));
        		break;
        		
        	case DIRECTION_BREAKOUT:
        	case TIME_BREAKOUT:
        		Log.e("Stats", "Wrong type for normal breakout");
        	}
        	percent.setText(Double.toString(Utilities.round(total_percent)));
        	score.setText(Double.toString(Utilities.round(average_score)));
        }
	}
	
	/**
	 * Like setupBreakout but for character-keyed maps with a fixed key list, drawn in list order
	 * with no sorting or cut, so every direction or time code gets a row; the key list must match
	 * keys present in the map, as TypeStats seeds them.
	 */
	private void setupFixedBreakout(HashMap<Character, Score> type_breakout, List<Character> directions, ViewGroup shooter_stats_breakout_table, long total_shots, BreakoutType breakoutType) {
		for (Character dir : directions) {
			ViewGroup dir_row = (ViewGroup) getLayoutInflater().inflate(R.layout.shooter_stats_breakout_row, null);
			shooter_stats_breakout_table.addView(dir_row);
			
			TextView name = (TextView) dir_row.findViewById(R.id.shooter_stats_breakout_name);
        	TextView percent = (TextView) dir_row.findViewById(R.id.shooter_stats_breakout_percent);
        	TextView score = (TextView) dir_row.findViewById(R.id.shooter_stats_breakout_score);
        	
        	Score scoreObject = type_breakout.get(dir);
        	double total_percent = 100.0 * (scoreObject.hits + scoreObject.misses) / total_shots;
        	double average_score = (25.0 * scoreObject.hits)/(scoreObject.hits + scoreObject.misses);
        	switch (breakoutType) {
        	case FIREARM_BREAKOUT:
        	case AMMO_BREAKOUT:
        	case HANDICAP_BREAKOUT:
        		Log.e("Stats", "Wrong type for fixed breakout");
        		break;
        	case DIRECTION_BREAKOUT:
        		name.setText(TrapShooterMatches.Directions.directionToString(dir));
        		break;
        	case TIME_BREAKOUT:
        		name.setText(timeToString(dir));
        		break;
        	}
        	percent.setText(Double.toString(Utilities.round(total_percent)));
        	score.setText(Double.toString(Utilities.round(average_score)));
		}
	}
	
	/**
	 * Skeet-family rounds map shot i straight to slot i; '/' counts a hit, 'O' a miss and any
	 * other character is skipped. The loop stops at the shorter of the slot list and the shot
	 * string.
	 */
	private void processSkeetShots(Vector<Score> shot_breakdown, String shots) {
		for (int i = 0; i < shot_breakdown.size() && i < shots.length(); i++) {
			char shot = shots.charAt(i);
			if (shot == '/') {
				shot_breakdown.get(i).hits++;
			} else if (shot == 'O'){
				shot_breakdown.get(i).misses++;
			}
		}
	}
	
	/**
	 * Adds each trap shot to its station slot and to its direction's score. A shot with no
	 * matching direction character is filed under the space key.
	 */
	private void processTrapShots(Vector<Score> shot_breakdown, HashMap<Character, Score> direction_breakdown, String shots, String directions, int position) {
		// Position starts at 1, we need to start at 0, hence the '-1'
		int start = position - 1;
		for (int i = 0; i < shots.length(); i++) {
			char shot = shots.charAt(i);
			char direction = ' ';
			if (i < directions.length()) {
				direction = directions.charAt(i);
			}
			// Five shots per station, rotating through five stations
			int target = (start + (i/5))%5;
			if (shot == '/') {
				shot_breakdown.get(target).hits++;
				direction_breakdown.get(direction).hits++;
			} else if (shot == 'O'){
				shot_breakdown.get(target).misses++;
				direction_breakdown.get(direction).misses++;
			}
		}
	}

	/**
	 * Splits five-stand shots into two slots: the first shot of every group of five goes to slot 0
	 * and the other four to slot 1, so shot 5 lands in slot 0 and shot 6 in slot 1.
	 */
	private void processFiveStandShots(Vector<Score> shot_breakdown, String shots) {
		for (int i = 0; i < shots.length(); i++) {
			char shot = shots.charAt(i);
			int idx = i % 5 > 0 ? 1 : 0;
			if (shot == '/') {
				shot_breakdown.get(idx).hits++;
			} else if (shot == 'O'){
				shot_breakdown.get(idx).misses++;
			}
		}
	}
	
	/**
	 * Turns a cursor of one type's rounds into a TypeStats in a single pass, filling shot, time,
	 * firearm, ammo and, where the column exists, handicap breakdowns, plus best, worst, lifetime
	 * and recent totals. An empty cursor returns a TypeStats with every total left as constructed,
	 * which callers detect through lifetime_overall_score.empty().
	 */
	private TypeStats buildStats(Cursor matches, SimpleDbAdapter dbh, RoundType type) {
		TypeStats stats = new TypeStats();
		stats.type = type;
		Calendar cal = Calendar.getInstance();
		
		if (matches.getCount() > 0) {
			final int SHOTS_IDX = matches.getColumnIndexOrThrow("shots");
			final int MATCH_ID_IDX = matches.getColumnIndexOrThrow("match_id");
			final int FIREARM_ID_IDX = matches.getColumnIndexOrThrow("firearm_id");
			final int AMMO_ID_IDX = matches.getColumnIndexOrThrow("ammo_id");
			final int POSITION_IDX = matches.getColumnIndexOrThrow("position");
			// getColumnIndex returns -1 when the column is absent, unlike the OrThrow calls above,
			// so a cursor without handicap data skips the handicap map further down.
			final int HANDICAP_IDX = matches.getColumnIndex("handicap");
			
			int shot_breakdown_size;
			int complete_shots;
			
			// Seeds the worst score at 26 hits so a complete round with fewer hits replaces it on
			// the first comparison.
			stats.worst_round.score.hits = 26;
			
			// shot_breakdown_size picks both the slot count and, through the size tests in the
			// loop, which shot parser runs; complete_shots is the round length handed to
			// Score.complete.
			switch (type) {
			case TRAP:
				shot_breakdown_size = 5;
				complete_shots = 25;
				break;
			case SKEET:
			case INTERNATIONAL_SKEET:
				shot_breakdown_size = 25;
				complete_shots = 25;
				break;
			case DOUBLES_SKEET:
				shot_breakdown_size = 26;
				complete_shots = 24;
				break;
			case FIVE_STAND:
				shot_breakdown_size = 2;
				complete_shots = 25;
				break;
			default:
				Log.e("Stats", "Invalid round type");
				shot_breakdown_size = 1;
				complete_shots = 25;
			}
			for (int i = 0;i < shot_breakdown_size;i++) {
				stats.shot_breakdown.add(new Score());
			}
			
	        int i = 0;
			// Walks the cursor from its last row back to its first, so i counts rows from the end
			// and the first RECENT_COUNT rows visited become the recent rounds.
			for (boolean hasData = matches.moveToLast(); hasData; hasData = matches.moveToPrevious(), i++) {
				String shots = matches.getString(SHOTS_IDX);
				Score score = Utilities.calculateScore(shots);
				long ammo_id;
				long firearm_id;
				long match_id;
				// Size 25 or 26 means a skeet-family type, 5 means trap, and anything else,
				// including the size-1 default, uses the five-stand parser.
				if (stats.shot_breakdown.size() >= 25) {
					processSkeetShots(stats.shot_breakdown, shots);
				} else if (stats.shot_breakdown.size() == 5) {
					// Only trap rounds read the direction column, so only trap queries need to
					// supply it.
					int dir_idx = matches.getColumnIndexOrThrow("direction");
					String directions = matches.getString(dir_idx);
					int position = matches.getInt(POSITION_IDX);
					processTrapShots(stats.shot_breakdown, stats.direction_breakdown, shots, directions, position);
				} else {
					processFiveStandShots(stats.shot_breakdown, shots);
				}
				
				match_id = matches.getLong(MATCH_ID_IDX);
				// The round's time slot comes from its match's date, read back through the adapter
				// per row.
				cal.setTime(dbh.getMatchDate(match_id));
				char time = calenderToTime(cal);
				Score timeScore = stats.time_breakdown.get(time);
				// The map is seeded for codes 0 to 5, so this branch only adds keys that
				// calenderToTime produces outside that range.
				if (timeScore == null) {
					timeScore = new Score();
					stats.time_breakdown.put(time, timeScore);
				}
				timeScore.add(score);
				
				// Best and worst only consider rounds Score.complete accepts; a strict comparison
				// keeps the first round seen on a tie, which is the one nearest the cursor's end.
				if (score.complete(complete_shots)) {
					stats.complete_rounds++;
					if (score.hits > stats.best_round.score.hits) {
						stats.best_round.score = score;
						stats.best_round.match_id = match_id;
					}
					if (score.hits < stats.worst_round.score.hits) {
						stats.worst_round.score = score;
						stats.worst_round.match_id = match_id;
					}
				}
				
				stats.lifetime_overall_score.add(score);
				// Only the first RECENT_COUNT rows visited feed the recent average and
				// recent_rounds; the same Score object is shared with best or worst when those are
				// set from this row.
				if (i < RECENT_COUNT) {
					stats.recent_overall_score.add(score);
					
					RoundInfo info = new RoundInfo();
					info.score = score;
					info.match_id = match_id;
					stats.recent_rounds.add(info);
				}
				
				ammo_id = matches.getLong(AMMO_ID_IDX);
				Score ammovScore = stats.ammo_breakdown.get(ammo_id);
				if (ammovScore == null) {
					ammovScore = new Score();
					stats.ammo_breakdown.put(matches.getLong(AMMO_ID_IDX), ammovScore);
				}
				ammovScore.add(score);
				
				firearm_id = matches.getLong(FIREARM_ID_IDX);
				Score firearmScore = stats.firearm_breakdown.get(firearm_id);
				if (firearmScore == null) {
					firearmScore = new Score();
					stats.firearm_breakdown.put(matches.getLong(FIREARM_ID_IDX), firearmScore);
				}
				firearmScore.add(score);
				
				if (HANDICAP_IDX >= 0) {
					Long handicap = matches.getLong(HANDICAP_IDX);
					Score handicapScore = stats.handicap_breakdown.get(handicap);
					if (handicapScore == null) {
						handicapScore = new Score();
						stats.handicap_breakdown.put(handicap, handicapScore);
					}
					handicapScore.add(score);
				}
			}
		}
		
		return stats;
	}
	
	/**
	 * Fills the list's existing TextView children in order with rounds from recent_rounds starting
	 * at index start, stopping at whichever runs out first; with 8 rounds, start 5 and 5 children,
	 * three rows are filled and the rest keep their layout state. Each filled row gets the type
	 * and match id tags recentRoundClick reads.
	 */
	private void setupRecentRounds(TypeStats stats, ViewGroup list, SimpleDbAdapter dbh, int start) {
		int num = Math.min(stats.recent_rounds.size() - start, list.getChildCount());
    	for (int i = 0;i < num;i++) {
    		RoundInfo info = stats.recent_rounds.get(i + start);
    		TextView last_round_text = (TextView) list.getChildAt(i);
    		Date date = dbh.getMatchDate(info.match_id);
    		last_round_text.setText(formatDate(date) + " " + info.score.hits + "/" + (info.score.hits + info.score.misses));
    		last_round_text.setTag(R.id.type, stats.type);
    		last_round_text.setTag(R.id.id, info.match_id);
    		last_round_text.setClickable(true);
    		last_round_text.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Draws one row per shot slot, labelled from the type's string array by slot index, so each
	 * array must have at least as many entries as the slots buildStats made. Slots with no shots
	 * get a label but no percentage.
	 */
	private void setupRoundBreakout(TypeStats stats, ViewGroup shooter_stats_round_breakout_table, SimpleDbAdapter dbh) {
		String[] round_labels;
		if (stats.type == RoundType.TRAP) {
			round_labels = getResources().getStringArray(R.array.trap_round_labels);
		} else if (stats.type == RoundType.FIVE_STAND) {
			round_labels = getResources().getStringArray(R.array.five_stand_round_labels);
		} else if (stats.type == RoundType.SKEET) {
			round_labels = getResources().getStringArray(R.array.skeet_round_labels);
		} else if (stats.type == RoundType.DOUBLES_SKEET) {
			round_labels = getResources().getStringArray(R.array.doubles_skeet_round_labels);
		} else if (stats.type == RoundType.INTERNATIONAL_SKEET) {
			round_labels = getResources().getStringArray(R.array.international_skeet_round_labels);
		} else {
			Log.e("Stats", "Unknown stats type");
			return;
		}

		for (int i = 0;i < stats.shot_breakdown.size();i++) {
			Score shot = stats.shot_breakdown.get(i);
			ViewGroup shooter_stats_round_breakout_row = (ViewGroup) getLayoutInflater().inflate(R.layout.shooter_stats_round_breakout_row, null);
			shooter_stats_round_breakout_table.addView(shooter_stats_round_breakout_row);
			
			TextView label_textview = (TextView) shooter_stats_round_breakout_row.findViewById(R.id.shooter_stats_round_breakout_label);
			label_textview.setText(round_labels[i]);
			
			if (shot.hits + shot.misses > 0) {
				double perc = 100.0 * shot.getPercentHit();
				TextView percent_textview = (TextView) shooter_stats_round_breakout_row.findViewById(R.id.shooter_stats_round_breakout_value);
				
				// Color bands by hit percent: above 90 great, above 80 good, above 70 ok, above 60
				// poor, else horrible; 85 percent shows in the good color.
				if (perc > 90) {
					percent_textview.setTextColor(getResources().getColor(R.color.great_round));
				} else if (perc > 80) {
					percent_textview.setTextColor(getResources().getColor(R.color.good_round));
				} else if (perc > 70) {
					percent_textview.setTextColor(getResources().getColor(R.color.ok_round));
				} else if (perc > 60) {
					percent_textview.setTextColor(getResources().getColor(R.color.poor_round));
				} else {
					percent_textview.setTextColor(getResources().getColor(R.color.horrible_round));
				}
				percent_textview.setText(Double.toString(Utilities.round(perc)));
			}
		}
	}
	
	/**
	 * Fills the overview block for one type. Averages are hit rates scaled to a 25-target round,
	 * total kills is lifetime hits and round count is complete_rounds. With no shots the counts
	 * show zero and the dynamic part is hidden.
	 */
	private void setupOverview(TypeStats stats, ViewGroup over_view, SimpleDbAdapter dbh) {
		ViewGroup stats_dynamic_view = (ViewGroup) over_view.findViewById(R.id.shooter_stats_overview_dynamic);
		TextView shooter_stats_total_kill_view = (TextView) over_view.findViewById(R.id.shooter_stats_total_kill_value);
		TextView shooter_stats_round_count_view = (TextView) over_view.findViewById(R.id.shooter_stats_round_count_value);

		if (!stats.lifetime_overall_score.empty()) {
			TextView lifetime_average_view =  (TextView) over_view.findViewById(R.id.shooter_stats_lifetime_average_value);
			double lifetime_perc = stats.lifetime_overall_score.getPercentHit();
			lifetime_average_view.setText(Double.toString(Utilities.round(25.0 * lifetime_perc)));
			TextView recent_average_view = (TextView) over_view.findViewById(R.id.shooter_stats_recent_average_value);
			double recent_perc = stats.recent_overall_score.getPercentHit();
			recent_average_view.setText(Double.toString(Utilities.round(25.0 * recent_perc)));

			shooter_stats_total_kill_view.setText(Integer.toString(stats.lifetime_overall_score.hits));
			shooter_stats_round_count_view.setText(Long.toString(stats.complete_rounds));

			// match_id stays -1 when no complete round was found, so the best and worst rows are
			// only filled and made clickable when a round was stored.
			if (stats.best_round.match_id > 0) {
				TextView best_round_view = (TextView) over_view.findViewById(R.id.shooter_stats_best_round_value);
				Date date = dbh.getMatchDate(stats.best_round.match_id);
				String dateText = Long.toString(stats.best_round.score.hits) + " " + formatDate(date);
				best_round_view.setTag(R.id.type, stats.type);
				best_round_view.setTag(R.id.id, stats.best_round.match_id);
				best_round_view.setText(dateText);
				best_round_view.setClickable(true);
			}

			if (stats.worst_round.match_id > 0) {
				TextView worst_round_view = (TextView) over_view.findViewById(R.id.shooter_stats_worst_round_value);
				Date date = dbh.getMatchDate(stats.worst_round.match_id);
				String dateText = Long.toString(stats.worst_round.score.hits) + " " + formatDate(date);
				worst_round_view.setTag(R.id.type, stats.type);
				worst_round_view.setTag(R.id.id, stats.worst_round.match_id);
				worst_round_view.setText(dateText);
				worst_round_view.setClickable(true);
			}

		} else {
			shooter_stats_total_kill_view.setText(Integer.toString(0));
			shooter_stats_round_count_view.setText(Long.toString(0));
			stats_dynamic_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills one type's overview and, only when it has shots, its details block; the two view ids
	 * choose which section of the shared layout receives this type.
	 */
	private void setupTypeStats(TypeStats stats, int over_view_id, int details_id, SimpleDbAdapter dbh) {
		ViewGroup details_view = (ViewGroup) findViewById(details_id);
		ViewGroup over_view = (ViewGroup) findViewById(over_view_id);
		
		setupOverview(stats, over_view, dbh);
		
		if (!stats.lifetime_overall_score.empty()) {
			ViewGroup shooter_stats_last_rounds_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_list);
			setupRecentRounds(stats, shooter_stats_last_rounds_table, dbh, 0);
			
			// if there are any extended rounds, add those
			if (stats.recent_rounds.size() > RECENT_COUNT / 2) {
				TextView more_recent_round = (TextView) details_view.findViewById(R.id.shooter_stats_last_round_more);
				more_recent_round.setVisibility(View.VISIBLE);

				ViewGroup extended_recent_round = (ViewGroup) details_view.findViewById(R.id.shooter_stats_extended_list);
				setupRecentRounds(stats, extended_recent_round, dbh, RECENT_COUNT / 2);
			}
			
			ViewGroup shooter_stats_firearms_breakout_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_firearms_breakout_table);
			setupBreakout(stats.firearm_breakdown, shooter_stats_firearms_breakout_table, dbh, stats.lifetime_overall_score.hits + stats.lifetime_overall_score.misses, BreakoutType.FIREARM_BREAKOUT);
			ViewGroup shooter_stats_ammo_breakout_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_ammo_breakout_table);
			setupBreakout(stats.ammo_breakdown, shooter_stats_ammo_breakout_table, dbh, stats.lifetime_overall_score.hits + stats.lifetime_overall_score.misses, BreakoutType.AMMO_BREAKOUT);
			
			ViewGroup trap_handicap_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_handicap_breakout_table);
			// Not every details block holds a handicap or direction table, so the lookups can
			// return null and those breakouts are skipped.
			if (trap_handicap_table != null) {
				setupBreakout(stats.handicap_breakdown, trap_handicap_table, dbh, stats.lifetime_overall_score.hits + stats.lifetime_overall_score.misses, BreakoutType.HANDICAP_BREAKOUT);
			}
			
			ViewGroup trap_direction_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_direction_breakout_table);
			if (trap_direction_table != null) {
				setupFixedBreakout(stats.direction_breakdown, TrapShooterMatches.Directions.getDirections(), trap_direction_table, stats.lifetime_overall_score.hits + stats.lifetime_overall_score.misses, BreakoutType.DIRECTION_BREAKOUT);
			}
			
			ViewGroup shooter_stats_time_breakout_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_time_breakout_table);
			setupFixedBreakout(stats.time_breakdown, getTimeCodes(), shooter_stats_time_breakout_table, stats.lifetime_overall_score.hits + stats.lifetime_overall_score.misses, BreakoutType.TIME_BREAKOUT);
			
			ViewGroup shooter_stats_round_breakout_table = (ViewGroup) details_view.findViewById(R.id.shooter_stats_round_breakout_table);
			setupRoundBreakout(stats, shooter_stats_round_breakout_table, dbh);
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The buttons stay null unless the full layout is set, which keeps the restore block below
		// from touching views that do not exist.
		Button skeetExpandButton = null;
		Button trapExpandButton = null;
		Button doublesSkeetExpandButton = null;
		Button internationalSkeetExpandButton = null;
		Button fiveStandExpandButton = null;
		
		SimpleDbAdapter dbh = new SimpleDbAdapter(this);
		dbh.open();
		
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// A missing id falls back to -1.
			long id = bundle.getLong(IncomingIntentKeys.ID, -1);
			
			// Each cursor is closed right after buildStats, since everything needed later is held
			// in the TypeStats.
			Cursor matches = dbh.fetchAllSkeetShooterMatchesForShooter(id);
			TypeStats skeet_stats = buildStats(matches, dbh, RoundType.SKEET);
			matches.close();
			
			matches = dbh.fetchAllDoublesSkeetShooterMatchesForShooter(id);
			TypeStats doubles_skeet_stats = buildStats(matches, dbh, RoundType.DOUBLES_SKEET);
			matches.close();
			
			matches = dbh.fetchAllInternationalSkeetShooterMatchesForShooter(id);
			TypeStats international_skeet_stats = buildStats(matches, dbh, RoundType.INTERNATIONAL_SKEET);
			matches.close();
			
			matches = dbh.fetchAllTrapShooterMatchesForShooter(id);
			TypeStats trap_stats = buildStats(matches, dbh, RoundType.TRAP);
			matches.close();
			
			matches = dbh.fetchAllFiveStandShooterMatchesForShooter(id);
			TypeStats five_stand_stats = buildStats(matches, dbh, RoundType.FIVE_STAND);
			matches.close();
			
			boolean has_skeet = !skeet_stats.lifetime_overall_score.empty();
			boolean has_doubles_skeet = !doubles_skeet_stats.lifetime_overall_score.empty();
			boolean has_international_skeet = !international_skeet_stats.lifetime_overall_score.empty();
			boolean has_trap = !trap_stats.lifetime_overall_score.empty();
			boolean has_five_stand = !five_stand_stats.lifetime_overall_score.empty();
			
			// Only when all five types lack shots is the empty layout used; otherwise every
			// section is set up and the unused ones are hidden one by one.
			if (!has_skeet && !has_doubles_skeet && !has_international_skeet && !has_trap && !has_five_stand) {
				setContentView(R.layout.shooter_stats_empty);
			} else {
				setContentView(R.layout.shooter_stats);
				setupTypeStats(skeet_stats, R.id.shooter_stats_skeet_overview, R.id.shooter_stats_skeet_details, dbh);
				setupTypeStats(doubles_skeet_stats, R.id.shooter_stats_doubles_skeet_overview, R.id.shooter_stats_doubles_skeet_details, dbh);
				setupTypeStats(international_skeet_stats, R.id.shooter_stats_international_skeet_overview, R.id.shooter_stats_international_skeet_details, dbh);
				setupTypeStats(trap_stats, R.id.shooter_stats_trap_overview, R.id.shooter_stats_trap_details, dbh);
				setupTypeStats(five_stand_stats, R.id.shooter_stats_five_stand_overview, R.id.shooter_stats_five_stand_details, dbh);
				
				skeetExpandButton = (Button) findViewById(R.id.shooter_stats_skeet_expand_button);
				if (!has_skeet) {
					skeetExpandButton.setVisibility(Button.GONE);
		        	TextView skeetHeader = (TextView) findViewById(R.id.shooter_stats_skeet_header);
		        	skeetHeader.setVisibility(TextView.GONE);
		        	LinearLayout skeetOverview = (LinearLayout) findViewById(R.id.shooter_stats_skeet_overview);
		        	skeetOverview.setVisibility(LinearLayout.GONE);
				}
				
				doublesSkeetExpandButton = (Button) findViewById(R.id.shooter_stats_doubles_skeet_expand_button);
				if (!has_doubles_skeet) {
					doublesSkeetExpandButton.setVisibility(Button.GONE);
		        	TextView doublesSkeetHeader = (TextView) findViewById(R.id.shooter_stats_doubles_skeet_header);
		        	doublesSkeetHeader.setVisibility(TextView.GONE);
		        	LinearLayout doublesSkeetOverview = (LinearLayout) findViewById(R.id.shooter_stats_doubles_skeet_overview);
		        	doublesSkeetOverview.setVisibility(LinearLayout.GONE);
				}
				
				internationalSkeetExpandButton = (Button) findViewById(R.id.shooter_stats_international_skeet_expand_button);
				if (!has_international_skeet) {
					internationalSkeetExpandButton.setVisibility(Button.GONE);
					TextView internationalSkeetHeader = (TextView) findViewById(R.id.shooter_stats_international_skeet_header);
					internationalSkeetHeader.setVisibility(TextView.GONE);
		        	LinearLayout internationalSkeetOverview = (LinearLayout) findViewById(R.id.shooter_stats_international_skeet_overview);
		        	internationalSkeetOverview.setVisibility(LinearLayout.GONE);
				}
				
				trapExpandButton = (Button) findViewById(R.id.shooter_stats_trap_expand_button);
				if (!has_trap) {
					trapExpandButton.setVisibility(Button.GONE);
	        		TextView trapHeader = (TextView) findViewById(R.id.shooter_stats_trap_header);
	        		trapHeader.setVisibility(TextView.GONE);
	        		LinearLayout trapOverview = (LinearLayout) findViewById(R.id.shooter_stats_trap_overview);
	        		trapOverview.setVisibility(LinearLayout.GONE);
				}
				
				fiveStandExpandButton = (Button) findViewById(R.id.shooter_stats_five_stand_expand_button);
				if (!has_five_stand) {
					fiveStandExpandButton.setVisibility(Button.GONE);
		        	TextView fiveStandHeader = (TextView) findViewById(R.id.shooter_stats_five_stand_header);
		        	fiveStandHeader.setVisibility(TextView.GONE);
		        	LinearLayout fiveStandOverview = (LinearLayout) findViewById(R.id.shooter_stats_five_stand_overview);
		        	fiveStandOverview.setVisibility(LinearLayout.GONE);
				}
			}
			
			// The name is read after the layout is chosen, so the statistics views and the name
			// view must exist in both layouts.
			String shooterName = getShooterName(dbh, id);
			TextView statsName = (TextView) findViewById(R.id.shooter_stats_name);
			statsName.setText(shooterName);
		}
		
		// Closed only after the last query; setupTypeStats and getShooterName still need the
		// adapter open.
		dbh.close();
		
		// Each saved flag replays that section's click handler, which expands the section when its
		// tag is anything but the empty string; keys missing from the bundle read as false and
		// leave the section as the layout set it.
		if (savedInstanceState != null) {
			if (trapExpandButton != null) {
				if (savedInstanceState.getBoolean("TrapExpanded", false)) {
					trapExpandClick(trapExpandButton);
				}
			}
			
			if (skeetExpandButton != null) {
				if (savedInstanceState.getBoolean("SkeetExpanded", false)) {
					skeetExpandClick(skeetExpandButton);
				}
			}
			
			if (doublesSkeetExpandButton != null) {
				if (savedInstanceState.getBoolean("DoublesSkeetExpanded", false)) {
					doublesSkeetExpandClick(doublesSkeetExpandButton);
				}
			}
			
			if (internationalSkeetExpandButton != null) {
				if (savedInstanceState.getBoolean("InternationalSkeetExpanded", false)) {
					internationalSkeetExpandClick(internationalSkeetExpandButton);
				}
			}
			
			if (fiveStandExpandButton != null) {
				if (savedInstanceState.getBoolean("FiveStandExpanded", false)) {
					fiveStandExpandClick(fiveStandExpandButton);
				}
			}
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	Button trapExpandButton = (Button) findViewById(R.id.shooter_stats_trap_expand_button);
    	Button skeetExpandButton = (Button) findViewById(R.id.shooter_stats_skeet_expand_button);
    	Button doublesSkeetExpandButton = (Button) findViewById(R.id.shooter_stats_doubles_skeet_expand_button);
    	Button internationalSkeetExpandButton = (Button) findViewById(R.id.shooter_stats_international_skeet_expand_button);
    	Button fiveStandExpandButton = (Button) findViewById(R.id.shooter_stats_five_stand_expand_button);
    	// The empty screen, or one started with no extras, has no sections to keep.
    	if (trapExpandButton == null) {
    		return;
    	}
    	
        // The tags are cast to String and compared, so every expand button must carry a non-null
        // String tag when this runs.
        String trapExpanded = (String)  trapExpandButton.getTag();
        String skeetExpanded = (String)  skeetExpandButton.getTag();
        String doublesSkeetExpanded = (String)  doublesSkeetExpandButton.getTag();
        String internationalSkeetExpanded = (String) internationalSkeetExpandButton.getTag();
        String fiveStandExpanded = (String)  fiveStandExpandButton.getTag();
        
        // An empty tag marks an expanded section
        if (trapExpanded.equals("")) {
        	outState.putBoolean("TrapExpanded", true);
        }
        
        if (skeetExpanded.equals("")) {
        	outState.putBoolean("SkeetExpanded", true);
        }
        
        if (doublesSkeetExpanded.equals("")) {
        	outState.putBoolean("DoublesSkeetExpanded", true);
        }
        
        if (internationalSkeetExpanded.equals("")) {
        	outState.putBoolean("InternationalSkeetExpanded", true);
        }
        
        if (fiveStandExpanded.equals("")) {
        	outState.putBoolean("FiveStandExpanded", true);
        }
    }
    
	/**
	 * Click handler for the skeet expand button; the four handlers below do the same for the other
	 * types, each pairing its button with its own details block.
	 */
	public void skeetExpandClick(View view) {
		Button theButton = (Button) view;
		ViewGroup child = (ViewGroup) findViewById(R.id.shooter_stats_skeet_details);
		processExpandClick(theButton, child);
	}
	
	public void doublesSkeetExpandClick(View view) {
		Button theButton = (Button) view;
		ViewGroup child = (ViewGroup) findViewById(R.id.shooter_stats_doubles_skeet_details);
		processExpandClick(theButton, child);
	}
	
	public void internationalSkeetExpandClick(View view) {
		Button theButton = (Button) view;
		ViewGroup child = (ViewGroup) findViewById(R.id.shooter_stats_international_skeet_details);
		processExpandClick(theButton, child);
	}
	
	public void trapExpandClick(View view) {
		Button theButton = (Button) view;
		ViewGroup child = (ViewGroup) findViewById(R.id.shooter_stats_trap_details);
		processExpandClick(theButton, child);
	}
	
	public void fiveStandExpandClick(View view) {
		Button theButton = (Button) view;
		ViewGroup child = (ViewGroup) findViewById(R.id.shooter_stats_five_stand_details);
		processExpandClick(theButton, child);
	}

	/**
	 * Toggles one section. An empty-string tag means expanded, so the section is hidden, the icon
	 * switched to expand_down and the tag set to "down"; any other tag shows the section, switches
	 * to expand_up and sets the empty-string tag, logging first if the tag was not "down".
	 */
	private void processExpandClick(Button theButton, ViewGroup child) {
		String trapExpanded = (String) theButton.getTag();
		Drawable[] drawables = theButton.getCompoundDrawables();
		// setCompoundDrawables uses the bounds already set on each drawable, so the new icon takes
		// the old left icon's bounds to keep its size; the button must already have a left
		// drawable.
		Rect bounds = drawables[0].getBounds();
		
		if (trapExpanded.equals("")) {
			Drawable image = this.getBaseContext().getResources().getDrawable(R.drawable.expand_down);
			image.setBounds(bounds);
			theButton.setCompoundDrawables(image, null, null, null);
			theButton.setTag("down");
			child.setVisibility(ViewGroup.GONE);
		} else {
			if (!trapExpanded.equals("down")) {
				Log.e("Stats", "Unknown direction");
			}
			
			Drawable image = this.getBaseContext().getResources().getDrawable(R.drawable.expand_up);
			image.setBounds(bounds);
			theButton.setCompoundDrawables(image, null, null, null);
			theButton.setTag("");
			child.setVisibility(ViewGroup.VISIBLE);
		}
	}
	
	/**
	 * Shows the extended recent list found under the clicked view's parent, so the link and the
	 * list must share that parent, then hides the link so it cannot be used again.
	 */
	public void recentRoundExpandClick(View view) {
		ViewGroup extended_recent_round = (ViewGroup) ((View) view.getParent()).findViewById(R.id.shooter_stats_extended_list);
		extended_recent_round.setVisibility(View.VISIBLE);
		
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the type and match id tags set by setupRecentRounds or setupOverview and opens that
	 * type's match activity with the match id under the same Id key this activity reads.
	 */
	public void recentRoundClick(View view) {
		RoundType type = (RoundType) view.getTag(R.id.type);
		long match_id = (Long) view.getTag(R.id.id);
		
		Intent match_stats_intent = null;
		switch (type) {
		case TRAP:
			match_stats_intent = new Intent(this, TrapMatchStatsActivity.class);
			break;
		case SKEET:
			match_stats_intent = new Intent(this, SkeetMatchStatsActivity.class);
			break;
		case DOUBLES_SKEET:
			match_stats_intent = new Intent(this, DoublesSkeetMatchStatsActivity.class);
			break;
		case INTERNATIONAL_SKEET:
			match_stats_intent = new Intent(this, InternationalSkeetMatchStatsActivity.class);
			break;
		case FIVE_STAND:
			match_stats_intent = new Intent(this, FiveStandMatchStatsActivity.class);
			break;
		default:
			Log.w(LOG_TAG, "Unknown type");
		}
		
		match_stats_intent.putExtra(IncomingIntentKeys.ID, match_id);
    	startActivity(match_stats_intent);
	}
}
