/*
 * Adds trap scoring to MatchActivityBase: a handicap per shooter row and 25 shot-direction slots.
 * A button click finds its row's RowInfo in shooterInfo, keyed by the hashCode of the button's
 * parent ViewGroup, changes it, and then calls saveRow. saveRow turns shots and directions into
 * strings and either creates or updates the trap shooter-match record. Loading goes the other way:
 * setupTypeSpecificInfo fills RowInfo from the cursor, and setupTypeSpecificRowDisplay redraws the
 * buttons from it. Two helpers map direction button ids to slot indexes and back, so both must
 * list the same 25 ids in the same order.
 */
package com.welrevo.ShootingScorecard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevo.CustomView.CustomView;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;

import java.util.Arrays;
import java.util.Vector;

public class TrapMatchActivity extends MatchActivityBase {

	/**
	 * Handle handicap button clicks. Show a selector that updates the
	 * handicap for the row and the button's text.
	 * @param v The clicked handicap button.
	 */
	public void handicapClick(View v) { 
		ViewGroup theGroup = (ViewGroup)v.getParent();
		// The lookup only finds a row when the button's direct parent is the group used as the key
		// in shooterInfo.
		RowInfo rowInfo = shooterInfo.get(theGroup.hashCode()); 

		// In read-only mode clicks do nothing; in edit mode, a missing or disabled row goes to
		// clickedDisabledRow instead of opening the selector.
		if(readOnly == false && rowInfo != null && rowInfo.enabled) {						
			AlertDialog.Builder b = new AlertDialog.Builder(this);

			b.setTitle(R.string.handicap_selector_title);
			// The handler gets the row data and its view now, so the choice made later in the
			// dialog is applied to the row that was clicked.
			b.setItems(R.array.handicap_types, new HandicapClickHandler(rowInfo, theGroup));

			b.show();
		} else if(readOnly == false) {
			clickedDisabledRow();
		}
	}
	
	/**
	 * Inner class for handling clicks on the handicap selector. -
	 * stores rowinfo.
	 */
	private class HandicapClickHandler implements DialogInterface.OnClickListener {
		private RowInfo rowInfo;
		private ViewGroup theGroup;
		
		HandicapClickHandler(RowInfo rowInfo, ViewGroup theGroup) {
			this.rowInfo = rowInfo;
			this.theGroup = theGroup;
		}
		
		@Override
    	public void onClick(DialogInterface dialog, int which) {
    		// The chosen list position is offset by 16: position 0 stores 16 and position 4 stores
    		// 20.
    		rowInfo.handicap = which + 16;
    		// The record is saved on every pick, before the button label is refreshed.
    		saveRow(rowInfo);
    		Button theButton = (Button)theGroup.findViewById(R.id.handicap_button); 
    		theButton.setText(String.valueOf(rowInfo.handicap));
    	}
	}	

	/**
	 * Handle shot direction button clicks. Update the structure
	 * containing the shot direction and update the button's text.
	 * @param v The clicked button.
	 */
	public void directionClick(View v) {
		int rowHash = ((ViewGroup)v.getParent()).hashCode();

		RowInfo rowInfo = shooterInfo.get(rowHash); 
		if(readOnly == false && rowInfo != null && rowInfo.enabled) {
			Button b = (Button)v;
			// A button with no text is treated like a blank slot, so the next state is '<'.
			char theDirection = ' ';
			if(b.getText().length() > 0) {
				theDirection = b.getText().charAt(0);
			}
			// Each click moves one step through the cycle blank, '<', '\\', '|', '/', '>' and back
			// to blank; any other character also goes back to blank.
			if(theDirection == ' ') {
				b.setText("<");
				b.setBackgroundResource(R.drawable.far_left);
			} else if(theDirection == '<') {
				b.setText("\\");
				b.setBackgroundResource(R.drawable.slight_left);
			} else if(theDirection == '\\') {
				b.setText("|");
				b.setBackgroundResource(R.drawable.up);
			} else if(theDirection == '|') {
				b.setText("/");
				b.setBackgroundResource(R.drawable.slight_right);
			} else if(theDirection == '/') {
				b.setText(">");
				b.setBackgroundResource(R.drawable.far_right);
			} else {
				b.setText(" ");
				b.setBackgroundResource(R.drawable.empty);
			}
			// The first character of the new label is stored in this button's slot (direction_03
			// writes index 2), then the whole row is saved.
			storeRowDirectionData(rowInfo, b.getId(), b.getText().toString().charAt(0));
			saveRow(rowInfo);
			v.invalidate();
		} else if(readOnly == false) {
			clickedDisabledRow();
		}
	}

	/** Convert from a direction button ID to the index of
	 * that button in the direction data array
	 * @param buttonId The button ID to lookup in the array.
	 * @return The index in the direction_info array.
	 */
	private static int directionButtonIdToInfoArrayIndex(int buttonId) {
		int retValue;
		// Button ids are resource constants, not consecutive numbers, so each one is matched on
		// its own; direction_NN maps to index NN-1.
		switch(buttonId) {
		case R.id.direction_01:
			retValue = 0;
			break;
		case R.id.direction_02:
			retValue = 1;
			break;
		case R.id.direction_03:
			retValue = 2;
			break;
		case R.id.direction_04:
			retValue = 3;
			break;
		case R.id.direction_05:
			retValue = 4;
			break;
		case R.id.direction_06:
			retValue = 5;
			break;
		case R.id.direction_07:
			retValue = 6;
			break;
		case R.id.direction_08:
			retValue = 7;
			break;
		case R.id.direction_09:
			retValue = 8;
			break;
		case R.id.direction_10:
			retValue = 9;
			break;
		case R.id.direction_11:
			retValue = 10;
			break;
		case R.id.direction_12:
			retValue = 11;
			break;
		case R.id.direction_13:
			retValue = 12;
			break;
		case R.id.direction_14:
			retValue = 13;
			break;
		case R.id.direction_15:
			retValue = 14;
			break;
		case R.id.direction_16:
			retValue = 15;
			break;
		case R.id.direction_17:
			retValue = 16;
			break;
		case R.id.direction_18:
			retValue = 17;
			break;
		case R.id.direction_19:
			retValue = 18;
			break;
		case R.id.direction_20:
			retValue = 19;
			break;
		case R.id.direction_21:
			retValue = 20;
			break;
		case R.id.direction_22:
			retValue = 21;
			break;
		case R.id.direction_23:
			retValue = 22;
			break;
		case R.id.direction_24:
			retValue = 23;
			break;
		case R.id.direction_25:
			retValue = 24;
			break;
		default:
			// If this -1 reaches storeRowDirectionData, Vector.setElementAt throws
			// ArrayIndexOutOfBoundsException.
			retValue = -1; // should never happen
			Log.e("TapMatch", "Invalid button index!");
			break;
		}
		return retValue;
	}

	/**
	 * Convert from an array index to the direction button for that array index.
	 * @param arrayIndex The index of the button in the array.
	 * @return The ID of the button.
	 */
	private static int arrayIndexToDirectionButtonId(int arrayIndex) {
		// The 25-id list is built again on each call. Its order must match the switch above, so
		// that index i and direction_(i+1) are the same slot. An index outside 0..24 makes get
		// throw ArrayIndexOutOfBoundsException.
		Vector<Integer> arrayOfButtonIndexes = new Vector<Integer>();
		arrayOfButtonIndexes.addAll(Arrays.asList(
				R.id.direction_01,
				R.id.direction_02,											
				R.id.direction_03,
				R.id.direction_04,
				R.id.direction_05,											
				R.id.direction_06,
				R.id.direction_07,
				R.id.direction_08,											
				R.id.direction_09,
				R.id.direction_10,
				R.id.direction_11,											
				R.id.direction_12,
				R.id.direction_13,
				R.id.direction_14,											
				R.id.direction_15,
				R.id.direction_16,
				R.id.direction_17,											
				R.id.direction_18,
				R.id.direction_19,
				R.id.direction_20,											
				R.id.direction_21,
				R.id.direction_22,
				R.id.direction_23,											
				R.id.direction_24,
				R.id.direction_25));
		return arrayOfButtonIndexes.get(arrayIndex).intValue();
	}
	
	private void storeRowDirectionData(RowInfo rowInfo, int id, char value) {
		// setElementAt only replaces an element that already exists, so directions must already
		// hold at least index+1 elements.
		rowInfo.directions.setElementAt(value, TrapMatchActivity.directionButtonIdToInfoArrayIndex(id));
	}
		
    /**
     * Save the row, creating its database entry if it is new.
     * @param rowInfo The structure containing all the row's data.
     */
    @Override
    protected void saveRow(RowInfo rowInfo) {
    	// Build the shot and direction strings.
    	String shots = new String();
		// Elements are appended in slot order. For directions this gives one character per slot,
		// so 25 directions become a 25-character string that setupTypeSpecificInfo reads back.
		for(int i = 0; i < rowInfo.shots.size(); i++) {
			shots += rowInfo.shots.get(i);
		}

		String directions = new String();
		for(int i = 0; i < rowInfo.directions.size(); i++) {
			directions += rowInfo.directions.get(i);
		}

		// A negative rowDatabaseId marks a row that has never been stored. The id returned by
		// create is kept, so later saves update that same record instead of adding new ones.
		if(rowInfo.rowDatabaseId < 0) {
			rowInfo.rowDatabaseId = mDbHelper.createTrapShooterMatch(matchId,
					rowInfo.shooterDatabaseId,
					rowInfo.firearmDatabaseId,
					rowInfo.ammoDatabaseId,
					rowInfo.position,
					rowInfo.handicap,
					shots, directions);
		} else {
			mDbHelper.updateTrapShooterMatch(rowInfo.rowDatabaseId, 
					matchId,
					rowInfo.shooterDatabaseId,
					rowInfo.firearmDatabaseId,
					rowInfo.ammoDatabaseId,
					rowInfo.position,
					rowInfo.handicap,
					shots, directions);
		}
    }

	@Override
	protected void inflateResources(CustomView main) {
		ImageView trapImage = (ImageView) getLayoutInflater().inflate(
				R.layout.trap_scorecard_image, null);
		LinearLayout trapButtons = (LinearLayout) getLayoutInflater().inflate(
				R.layout.trap_scorecard_buttons, null);
		// The image is added before the button strip, so it appears above or before it in the main
		// view.
		main.addView(trapImage);
		main.addView(trapButtons);
	}
	
	@Override
	protected long createMatch(String deviceId) {
		// The match is stored as type TRAP, using the start date and field id held by the base
		// class.
		return mDbHelper.createMatch(startDate, Matches.MatchTypes.TRAP, 
				deviceId, fieldId);
	}
	
	@Override
	protected long createEmptyShooterMatch() {
		return mDbHelper.createEmptyTrapShooterMatch();
	}
	
	@Override
	protected void deleteShooterMatch(long shooterMatchId) {
		mDbHelper.deleteTrapShooterMatch(shooterMatchId);
	}
	
	@Override
	protected Cursor fetchShooterMatches(long matchId) {
		return mDbHelper.fetchAllTrapShooterMatches(matchId);
	}
	
	@Override
	protected void setupTypeSpecificInfo(Cursor c,
			RowInfo newInfo) {
		int handicapCol = c.getColumnIndexOrThrow("handicap");
		// Reads back the handicap and the direction string written by saveRow.
		newInfo.handicap = c.getLong(handicapCol);
				
		int trapDirectionCol = c.getColumnIndexOrThrow("direction");
		
		int index = 0;
		// Characters fill slots from 0 upward. A shorter string leaves the later slots unchanged,
		// and a string longer than directions makes set throw.
		for(char direction : c.getString(trapDirectionCol).toCharArray()) {
			newInfo.directions.set(index++, direction);
		}
	}
	
	@Override
	protected void setupTypeSpecificRowDisplay(ViewGroup row,
			RowInfo rowInfo) {
		// Setup the handicap
		Button h = (Button)row.findViewById(R.id.handicap_button);
		h.setText(Long.toString(rowInfo.handicap));
		// Setup the direction info
		for(int i = 0; i < 25; i++) {
			// Slot i is drawn on button direction_(i+1); the bound of 25 matches shotCount.
			Button d = (Button)row.findViewById(TrapMatchActivity.arrayIndexToDirectionButtonId(i));
			Character shotType = rowInfo.directions.get(i);
			// A null slot leaves its button as it is.
			if(shotType != null) {
				switch(shotType) {
				// A blank slot only sets the text and keeps the button's current background.
				case ' ':
					d.setText(" ");
					break;
				case '<':
					d.setText("<");
					d.setBackgroundResource(R.drawable.far_left);
					break;
				case '\\':
					d.setText("\\");
					d.setBackgroundResource(R.drawable.slight_left);
					break;
				case '|':
					d.setText("|");
					d.setBackgroundResource(R.drawable.up);
					break;
				case '/':
					d.setText("/");
					d.setBackgroundResource(R.drawable.slight_right);
					break;
				case '>':
					d.setText(">");
					d.setBackgroundResource(R.drawable.far_right);
					break;
				default:
					// An unknown character is logged and leaves the button unchanged.
					Log.e("TapMatch", "Invalid direction value!");
					break;
				}
				
			}
		}
	}

	@Override
	protected void resetTypeSpecificButtonText(ViewGroup theRow) {
		// Reset handicap buttons
		Button hb1 = (Button)theRow.findViewById(R.id.handicap_button);
		// The handicap label is cleared, while the direction buttons below only get the empty
		// background and keep their text.
		hb1.setText("");			

		// Reset direction buttons
		for(int i = 0; i < 25; i++) {
			Button db1 = (Button)theRow.findViewById(TrapMatchActivity.arrayIndexToDirectionButtonId(i));
			db1.setBackgroundResource(R.drawable.empty);
		}
	}
	
	@Override
	protected Intent getStatsIntent() {
		return new Intent(this, TrapMatchStatsActivity.class);		
	}
	
	@Override
	protected long shotCount() {
		// 25 shots per row, the same count as the direction slots and the display loops above.
		return 25;
	}
}
