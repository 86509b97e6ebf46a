/*
 * Menu screen whose click handlers each open one statistics path: match stats through
 * MatchSelectorActivity, shooter stats through ShooterSelectorActivity, the awards screen, or a
 * dialog of linked text. For the two selectors, the final statistics Intents are built here and
 * passed along as extras, so the selector needs no knowledge of which stats screen comes next.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatisticsMenuActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_menu);
    }
	
	public void matchStatsClick(View view) {
		Intent matchStatsChooser = new Intent(this, MatchSelectorActivity.class);
		
		// One stats Intent per match type, each under its own key, so the selector has a target
		// for every type.
		final Intent skeetMatch = new Intent(this, SkeetMatchStatsActivity.class);
		final Intent doublesMatch = new Intent(this, DoublesSkeetMatchStatsActivity.class);
		final Intent internationalMatch = new Intent(this, InternationalSkeetMatchStatsActivity.class);
		final Intent trapMatch = new Intent(this, TrapMatchStatsActivity.class);
		final Intent fiveStandMatch = new Intent(this, FiveStandMatchStatsActivity.class);
				
		matchStatsChooser.putExtra("skeet_intent", skeetMatch);
		matchStatsChooser.putExtra("doubles_skeet_intent", doublesMatch);
		matchStatsChooser.putExtra("international_skeet_intent", internationalMatch);
		matchStatsChooser.putExtra("trap_intent", trapMatch);
		matchStatsChooser.putExtra("five_stand_intent", fiveStandMatch);
		
		startActivity(matchStatsChooser);		
	}
	
	public void shooterStatsClick(View view) {
		Intent shooterStatsChooser = new Intent(this, ShooterSelectorActivity.class);
		
		Intent shooterStats = new Intent(this, ShooterStatsActivity.class);
		// Stored under "Intent", the same key SimpleSelectorActivity reads as a target to start
		// after a choice.
		shooterStatsChooser.putExtra("Intent", shooterStats);
		
		shooterStatsChooser.putExtra("DisplayNone", false);
		
		startActivity(shooterStatsChooser);		
	}
	
	public void awardsClick(View view) {
		Intent awardsSelector = new Intent(this, AwardsActivity.class);
		
		startActivity(awardsSelector);		
	}
	
	public void claymetricsClick(View view) {
		final AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);

		aboutDialog.setTitle(R.string.claymetrics_title);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated against the root view so layout parameters resolve, but not attached, because
		// the dialog takes the view.
		final View textEntryView = inflater.inflate(
				R.layout.claymetrics_dialog,
				(ViewGroup) findViewById(android.R.id.content).getRootView(),
				false);

		TextView about = (TextView) textEntryView.findViewById(R.id.claymetrics_text);
		
		// Needed for links inside the text to respond to taps.
		about.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Html.fromHtml turns the resource's markup into styled spans; the one-argument form is
		// deprecated, hence the suppressed warning.
		@SuppressWarnings("deprecation")
		Spanned text = Html.fromHtml(this.getResources().getString(R.string.statistics_menu_claymetrics_text));
		about.setText(text);

		aboutDialog.setView(textEntryView);

		aboutDialog.show();
	}
}
