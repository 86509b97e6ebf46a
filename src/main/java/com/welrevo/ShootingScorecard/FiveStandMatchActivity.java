/*
 * Scores a five-stand match on top of MatchActivityBase, supplying the card image and buttons, a
 * 25-shot card, and the five-stand database calls that create matches and shooter rows. Each
 * shooter row is stored as one string of its shots, inserted the first time and updated after
 * that. Five-stand adds no type-specific row data or button text, and its stats screen is
 * FiveStandMatchStatsActivity.
 */
package com.welrevo.ShootingScorecard;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevo.CustomView.CustomView;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;

public class FiveStandMatchActivity extends MatchActivityBase {

	protected long shotCount() {
		return 25;
	}

	@Override
	protected void saveRow(RowInfo rowInfo) {
		String result = new String();
		// Each shot's text is appended in shot order with no separator, so the stored string's
		// order matches the card.
		for (int i = 0; i < rowInfo.shots.size(); ++i)
		{
			result += rowInfo.shots.get(i);
		}
		// A negative rowDatabaseId marks a row not yet stored; the insert's id is written back so
		// every later save becomes an update.
		if (rowInfo.rowDatabaseId < 0) {
			rowInfo.rowDatabaseId = mDbHelper.createFiveStandShooterMatch(
					matchId,
					rowInfo.shooterDatabaseId,
					rowInfo.firearmDatabaseId,
					rowInfo.ammoDatabaseId,
					rowInfo.position,
					result);
		}
		else
		{
			mDbHelper.updateFiveStandShooterMatch(
					rowInfo.rowDatabaseId, 
					matchId,
					rowInfo.shooterDatabaseId,
					rowInfo.firearmDatabaseId,
					rowInfo.ammoDatabaseId,
					rowInfo.position,
					result);
		}
	}

	@Override
	protected void inflateResources(CustomView main) {
		final ImageView image = (ImageView)getLayoutInflater().inflate(R.layout.five_stand_scorecard_image, null);
		final LinearLayout buttons = (LinearLayout)getLayoutInflater().inflate(R.layout.five_stand_scorecard_buttons, null);
		
		// The image is added before the buttons, so it comes first in the container's child order.
		main.addView(image);
		main.addView(buttons);
	}

	@Override
	protected long createMatch(String deviceId) {
		return mDbHelper.createMatch(startDate, Matches.MatchTypes.FIVE_STAND, deviceId, fieldId);
	}

	@Override
	protected long createEmptyShooterMatch() {
		return mDbHelper.createEmptyFiveStandShooterMatch();
	}

	@Override
	protected void deleteShooterMatch(long id) {
		mDbHelper.deleteFiveStandShooterMatch(id);
	}

	@Override
	protected Cursor fetchShooterMatches(long matchId) {
		return mDbHelper.fetchAllFiveStandShooterMatches(matchId);
	}

	@Override
	protected void setupTypeSpecificInfo(Cursor cursor, RowInfo newInfo) {
	}

	@Override
	protected void setupTypeSpecificRowDisplay(ViewGroup row, RowInfo rowInfo) {
	}

	@Override
	protected void resetTypeSpecificButtonText(ViewGroup theRow) {
	}

	@Override
	protected Intent getStatsIntent() {
		return new Intent(this, FiveStandMatchStatsActivity.class);
	}

}
