/*
 * Runs the scorecard screen for one shooting match. onCreate builds a CustomView, opens a database
 * adapter, and then fills its state in one of three ways: from a saved Bundle, from an existing
 * match id in the intent extras, or by creating a new match keyed by a hashed device identifier.
 * Up to six shooter rows are tracked in shooterInfo, keyed by each row view's hashCode, and a row
 * counts as enabled only while it has an entry there. Row and header buttons start selector
 * activities, and their results come back through onActivityResult, which uses the returned
 * PassThrough row id to find the row again. Subclasses supply the layout, the match-type storage
 * calls and the shot count, and inflateResources must create the row views before any row lookup
 * runs.
 */
package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welrevo.CustomView.CustomView;
import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;
import com.welrevo.ShootingScorecard.Utilities.Utilities;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Subclasses differ only through the abstract hooks; everything else, including the click handlers
 * named in the layout, lives here.
 */
public abstract class MatchActivityBase extends Activity
{

	private static final String LOG_TAG = "MatchActivity";
	/**
	 * A matchId of -1 means no stored match, and every database write that depends on the match is
	 * guarded by matchId > 0.
	 */
	protected long matchId = -1, fieldId = SimpleDbAdapter.UNKNOWN_FIELD_ID;
	protected Date startDate;
	protected SimpleDbAdapter mDbHelper;
	/**
	 * Holds the ids of the tags linked to the match; the set collapses duplicate ids returned by
	 * the tag selector or the database.
	 */
	protected HashSet<Long> tags = new HashSet<Long>();
	/**
	 * Keys are the identity hashCode of a row ViewGroup, so they belong to this activity
	 * instance's views; loadState(Bundle) re-keys restored rows with the new views' hashes.
	 */
	protected SparseArray<RowInfo> shooterInfo = new SparseArray<RowInfo>();
	
	protected CustomView main;
	
	/**
	 * When true, every edit handler returns without changing anything, though adClick still works.
	 */
	protected boolean readOnly = false;
	
	/**
	 * Counts clicks on rows with no shooter, so that the hint toast appears only on every fifth
	 * one.
	 */
	protected int disabledRowClick = 0;

	/**
	 * These codes are matched by the switch in onActivityResult to decide how each returned Intent
	 * is read.
	 */
	private class ActivityRequestCodes
	{
		public static final int PLAYER_SELECT = 0;
		public static final int FIREARM_SELECT = 1;
		public static final int AMMO_SELECT = 2;
		public static final int FIELD_SELECT = 3;
		public static final int TAG_SELECT = 4;
	}
	
	/**
	 * Extra keys read in onCreate; finishedClick also uses ID when it hands the match to the stats
	 * screen.
	 */
	public class IncomingIntentKeys
	{
		public static final String ID = "Id";
		public static final String TYPE = "Type";
		public static final String READ_ONLY = "ReadOnly";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The view must exist and be filled by inflateResources before loadState looks up rows
		// inside main.
		main = new CustomView(this);
		
		inflateResources( main );
		
		// Screen density is needed only for the initial zoom on a fresh start; a restored view
		// reloads its own zoom.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDbHelper = new SimpleDbAdapter(this);
		mDbHelper.open();
		
		// Recreation path: main restores its own zoom and margin, then the Bundle overload
		// restores the fields and rows.
		if(savedInstanceState != null)
		{
			main.loadState(savedInstanceState);
			loadState(savedInstanceState);
		}
		else
		{
			main.setInitialZoom(300, dm.densityDpi);
			main.setMargin(20);
			// Extras mean an existing match is being opened; READ_ONLY defaults to false when the
			// caller omits it.
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				matchId = extras.getLong(IncomingIntentKeys.ID);
				readOnly = extras.getBoolean(IncomingIntentKeys.READ_ONLY, false);
				loadState(matchId);
			}
			else
			{ //Create match
				// A new match is keyed by the device's ANDROID_ID, salted and SHA-1 hashed into
				// hex before it is passed to createMatch.
				String value = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// Hash the value
				try
				{
					String toEncrypt = "$@#.+_" + value;
					MessageDigest md = MessageDigest.getInstance("SHA-1");
					// ISO-8859-1 encodes one byte per character, so the string length equals the
					// byte count given as the update length.
					md.update(toEncrypt.getBytes("iso-8859-1"), 0, toEncrypt.length());
					byte[] sha1hash = md.digest();
					value = Utilities.convertToHex(sha1hash);
				}
				catch(Throwable e)
				{
					// If it fails do something else
					value = new StringBuffer(value).reverse().toString();
				}
				// A new match starts now with the unknown field, and the id returned by the
				// subclass becomes matchId.
				startDate = new Date();
				fieldId = SimpleDbAdapter.UNKNOWN_FIELD_ID;
				matchId = createMatch(value);
			}
		}
		
		setContentView(main);
		
		Button dateLabel = (Button) findViewById(R.id.scorecard_match_time_button);
		// getMonth()+1 is added as an int before string concatenation begins, turning the
		// zero-based month into 1 to 12; getYear() counts from 1900, so 1900 is added back.
		dateLabel.setText(startDate.getMonth()+1 + "/" + startDate.getDate() + "/" + (startDate.getYear()+1900));
		
		Button fieldText = (Button) findViewById(R.id.scorecard_field_button);
		fieldText.setText(mDbHelper.getFieldName(fieldId));
		
		updateNotesDisplay();
		
		if(readOnly)
		{
			Button finishButton = (Button) findViewById(R.id.scorecard_finished);
			// INVISIBLE hides the finish button but keeps its space, so the rest of the layout
			// does not shift.
			finishButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause()
	{
		// For a stored match, a finish time is stamped whenever at least one row has a shooter; a
		// match with no shooters has its finish time cleared.
		if( matchId > 0 )
		{
			if( shooterInfo.size() > 0 )
			{
				mDbHelper.setMatchFinish(matchId, new Date());
			}
			else
			{
				mDbHelper.removeMatchFinish(matchId);
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// This closes the adapter opened in onCreate; no database call may follow.
		mDbHelper.close();
		super.onDestroy();
	}
	
	/**
	 * Updates the start date field, the date label and the database record together, so all three
	 * stay in agreement.
	 */
	protected void changedDate(Date newStartTime)
	{
		startDate = newStartTime;
		
		// update GUI
		Button dateLabel = (Button) findViewById(R.id.scorecard_match_time_button);
		dateLabel.setText(startDate.getMonth()+1 + "/" + startDate.getDate() + "/" + (startDate.getYear()+1900));
		
		mDbHelper.updateMatchStartTime(matchId, newStartTime);
	}
	
	protected void displayStartDateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_datetime, null);
		builder.setView(dialogView);

		// Add action buttons
		builder.setPositiveButton(R.string.dialog_accept,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						DatePicker dp = (DatePicker) dialogView.findViewById(R.id.dialog_date_picker);
						TimePicker tp = (TimePicker) dialogView.findViewById(R.id.dialog_time_picker);
						// The deprecated Date constructor takes years since 1900 and a zero-based
						// month; DatePicker months are also zero-based, so only the year needs
						// adjusting.
						Date newStartTime = new Date
							(
								dp.getYear()-1900,
								dp.getMonth(),
								dp.getDayOfMonth(),
								tp.getCurrentHour(),
								tp.getCurrentMinute()
							);
						changedDate(newStartTime);
					}
				}
		);
		
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancel leaves startDate and the database unchanged.
						dialog.cancel();
					}
				}
		);
		
		builder.setTitle(R.string.date_dialog_title);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void dateClick(View v)
	{
		if(!readOnly)
			displayStartDateDialog();
	}

	public void fieldClick(View v)
	{
		if(!readOnly)
		{
			// The chosen field comes back under FIELD_SELECT with "Id" and "Name" extras.
			Intent i = new Intent(this, FieldSelectorActivity.class);
	    	startActivityForResult(i, ActivityRequestCodes.FIELD_SELECT);
		}
	}
	
	public void tagClick(View v)
	{
		if(!readOnly)
		{
			Intent intent = new Intent(this, TagMultiSelectorActivity.class);
			// The current tags are copied into a long[] under "Ids", and the selector returns its
			// choice under the same key.
			long[] tagArray = new long[tags.size()];
			int index = 0;
			for(long id : tags)
			{
				tagArray[index++] = id;
			}
			intent.putExtra("Ids", tagArray);
			startActivityForResult(intent, ActivityRequestCodes.TAG_SELECT);
		}
	}
	
    public void shooterClick(View v)
    {	
    	if(!readOnly)
    	{
    		// The parent row's hash finds its RowInfo, and DisplayNone tells the selector whether
    		// the row already has a shooter.
    		int hash = ((ViewGroup)v.getParent()).hashCode();
    		RowInfo rowInfo = shooterInfo.get(hash);
    		
        	Intent i = new Intent(this, ShooterSelectorActivity.class);
        	// PassThrough carries the row view's resource id out and back, which is how
        	// onActivityResult finds the row the click came from.
        	int parentDisplayId = ((ViewGroup)v.getParent()).getId();
        	i.putExtra("PassThrough", parentDisplayId);
        	i.putExtra("DisplayNone", rowInfo != null);
        	startActivityForResult(i, ActivityRequestCodes.PLAYER_SELECT);
    	}
    }
    
    public void firearmClick(View v)
    {
    	// Firearm and ammo can be chosen only on an enabled row; any other click goes toward the
    	// hint counter.
    	if(!isEnabledRow(v))
    	{
    		clickedDisabledRow();
    	}
    	else
    	{
        	Intent i = new Intent(this, FirearmSelectorActivity.class);
        	int parentDisplayId = ((ViewGroup)v.getParent()).getId();
        	i.putExtra("PassThrough", parentDisplayId);
        	startActivityForResult(i, ActivityRequestCodes.FIREARM_SELECT);
    	}
    }
    
    public void ammoClick(View v)
    {
    	if(!isEnabledRow(v))
    	{
    		clickedDisabledRow();
    	}
    	else
    	{
        	Intent i = new Intent(this, AmmoSelectorActivity.class);
        	int parentDisplayId = ((ViewGroup)v.getParent()).getId();
        	i.putExtra("PassThrough", parentDisplayId);
        	startActivityForResult(i, ActivityRequestCodes.AMMO_SELECT);
    	}
    }

    /**
     * Each click cycles the mark: blank or anything else becomes "/" (+1 hit), "/" becomes "O" (−1
     * hit, +1 miss), and "O" becomes blank (−1 miss). For example, clicking a "/" on a row showing
     * 5 makes the button "O" and the total 4.
     */
    public void shotClick(View v)
	{
    	int hash = ((ViewGroup)v.getParent()).hashCode();
		RowInfo rowInfo = shooterInfo.get(hash);
		
		if(!readOnly && rowInfo != null && rowInfo.enabled)
		{
			int hitsChange = 0;
			int missChange = 0;
			Button button = (Button)v;
			
			char currentMark = ' ';
			// A button with empty text is treated like a blank mark.
			if(button.getText().length() > 0) currentMark = button.getText().charAt(0);

			if(currentMark == '/')
			{
				button.setText("O");
				hitsChange--;
				missChange++;
			}
			else if(currentMark == 'O')
			{
				button.setText(" ");
				missChange--;
			}
			else
			{
				button.setText("/");
				hitsChange++;
			}
			updateShootersRow((ViewGroup)button.getParent(), hitsChange, missChange);
			
			// The new mark is written into rowInfo.shots at the index mapped from the button id
			// before saveRow persists the row.
			storeRowShotData(rowInfo, button.getId(), button.getText().toString().charAt(0));
			
			saveRow(rowInfo);
			
			v.invalidate();
		}
		else if(!readOnly)
		{
			clickedDisabledRow();
		}
	}
    
    
    /**
     * Stamps the finish time, opens the subclass's stats screen for this match, and closes the
     * scorecard.
     */
    public void finishedClick(View v)
    {
    	if(!readOnly)
    	{
	    	mDbHelper.setMatchFinish(matchId, new Date());
	    	Intent i = getStatsIntent();
	    	i.putExtra(IncomingIntentKeys.ID, matchId);
	    	i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
	    	startActivity(i);
	    	finish();
    	}
    }
    
    /**
     * Opens a fixed web page in whatever app handles ACTION_VIEW; there is no read-only check.
     */
    public void adClick(View v)
    {
    	String url = "http://www.shootingclub.example/";
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	startActivity(i);
    }
    
    protected abstract Intent getStatsIntent();
    
    /**
     * Same test shotClick applies inline: editable, and the row has an enabled RowInfo.
     */
    private boolean isEnabledRow(View v)
    {
    	int hash = ((ViewGroup)v.getParent()).hashCode();
		RowInfo rowInfo = shooterInfo.get(hash);
		
    	return !readOnly && rowInfo != null && rowInfo.enabled;
    }
    
    protected void clickedDisabledRow()
    {
    	if( !readOnly )
    	{
    		disabledRowClick++;
    		// With the counter starting at 0, the toast shows on the 5th, 10th, 15th click and so
    		// on.
    		if( disabledRowClick % 5 == 0 )
    		{
				Toast.makeText(getApplicationContext(), "Select a shooter to enable row", Toast.LENGTH_SHORT).show();
    		}
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A non-OK result, such as the user backing out, is only logged, and data is not read
		// because it may be null.
		if(resultCode != RESULT_OK)
		{
			Log.e(LOG_TAG, "Failed result");
		}
		else
		{
			switch(requestCode)
			{
			case (ActivityRequestCodes.PLAYER_SELECT) :
			{
				// A selection of NONE_ID disables the row. -2 is only the default for a missing extra.
				long shooterId = data.getLongExtra("Selection", -2);
				int rowId = data.getIntExtra("PassThrough", -1);
				final String name = data.getStringExtra("Name");
				
				final ViewGroup theGroup = (ViewGroup)findViewById(rowId);
				final Button theButton = (Button)theGroup.findViewById(R.id.shooter_button);
				
				// A null info here means the row had no shooter until now.
				RowInfo info = shooterInfo.get(theGroup.hashCode());
				
				if(info == null)
				{
					// This row was disabled before
					info = new RowInfo(mDbHelper.readPrefillSetting(), shotCount());
					// A new RowInfo is sized by shotCount() and prefilled with hits when the
					// stored prefill setting is on; its position 1 to 6 comes from the row id.
					info.position = rowIdToPosition(rowId);
					shooterInfo.put(theGroup.hashCode(), info);
				}
				else if(info.shooterDatabaseId >= 0)
				{
					// This row was changing shooters, clear out this original shooter
					deleteShooterMatch(info.rowDatabaseId);
					info.rowDatabaseId = -1;
				}
				
				if(shooterId == ShooterSelectorActivity.NONE_ID)
				{ // Mark row as disabled
					// Removing the entry disables the row, so firearm, ammo and shot clicks are
					// refused until a shooter is chosen again.
					shooterInfo.remove(theGroup.hashCode());
					resetButtonText(theGroup);
				}
				else
				{
					// The row is saved first, then its shot buttons and total are redrawn from
					// info.shots, which shows any prefilled marks.
					info.enabled = true;
					info.name = name;
					info.shooterDatabaseId = shooterId;
					theButton.setText(name);
					
					saveRow(info);
					setupRowShots( theGroup, info );
				}
			} break;
			case (ActivityRequestCodes.FIREARM_SELECT) :
			{
				long firearmId = data.getLongExtra("Id", -1);
				int rowId = data.getIntExtra("PassThrough", -1);
				final String name = data.getStringExtra("Name");
				
				final ViewGroup theGroup = (ViewGroup)findViewById(rowId);
				RowInfo info = shooterInfo.get(theGroup.hashCode());
				
				// This row could be blank because you can select this right after adding a name
				if(info != null)
				{
					// The id and name are kept in RowInfo so saveRow can persist them and a
					// restore can redraw them.
					info.firearmDatabaseId = firearmId;
					info.firearmName = name;
					
					saveRow(info);
					
					final Button theButton = (Button)theGroup.findViewById(R.id.firearm_button);
					theButton.setText(name);
				}
			} break;
			case (ActivityRequestCodes.AMMO_SELECT) :
			{
				long ammoId = data.getLongExtra("Id", -1);
				int rowId = data.getIntExtra("PassThrough", -1);
				final String name = data.getStringExtra("Name");
				
				
				final ViewGroup theGroup = (ViewGroup)findViewById(rowId);
				RowInfo info = shooterInfo.get(theGroup.hashCode());
				
				// This row could be blank because you can select this right after adding a name
				if(info != null)
				{
					info.ammoDatabaseId = ammoId;
					info.ammoName = name;
					
					saveRow(info);
					
					final Button theButton = (Button)theGroup.findViewById(R.id.ammo_button);
					theButton.setText(name);
				}
			} break;
			case (ActivityRequestCodes.FIELD_SELECT) :
			{
				long fieldId = data.getLongExtra("Id", -1);
				String name = data.getStringExtra("Name");
				
				Button theText = (Button)findViewById(R.id.scorecard_field_button);
				theText.setText(name);
				
				// this. is needed because the local fieldId shadows the member.
				this.fieldId = fieldId;
				mDbHelper.updateMatchField(matchId, fieldId);
			} break;
			case (ActivityRequestCodes.TAG_SELECT) :
			{
				long[] tagArray = data.getLongArrayExtra("Ids");
				// The returned set replaces the old one entirely; all database links are then
				// deleted and re-created, so the database matches the set exactly.
				tags.clear();
				for(long n : tagArray)
				{
					tags.add(n);
				}
				if(matchId > 0) // It should always be
				{
					mDbHelper.deleteAllTagsForMatch(matchId);
					// Propagate the changes
					for(Long tagId : tags)
					{
						mDbHelper.linkTagToMatch(matchId, tagId);
					}
				}
				updateNotesDisplay();
			} break;
			default:
			{
				Log.w(LOG_TAG, "Unknown activity result");
			}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The view state and the match state use the same Bundle, and the match state's keys are
		// read back by loadState(Bundle).
		main.saveState(outState);
		saveState(outState);
	}
	
	/**
	 * Each of the six rows that exists in the layout and has a RowInfo is serialized under its
	 * resource id as a decimal string. A row with no database record first gets an empty
	 * shooter-match record, so the restored row has an id.
	 */
	private void saveState(Bundle outState)
	{
		// Build list of all row ids
		Vector<Integer> rowIds = new Vector<Integer>();
		rowIds.addAll(Arrays.asList( new Integer[] {
				R.id.shooter1,
				R.id.shooter2,
				R.id.shooter3,
				R.id.shooter4,
				R.id.shooter5,
				R.id.shooter6
		} ) );
		
		Enumeration<Integer> iter = rowIds.elements();
		while(iter.hasMoreElements())
		{
			Integer id = iter.nextElement();
			
			if(findViewById(id) != null)
			{
				RowInfo row = shooterInfo.get( findViewById(id).hashCode() );
				if(row != null)
				{
					if(row.rowDatabaseId < 0)
						row.rowDatabaseId = createEmptyShooterMatch();
					
					outState.putSerializable(id.toString(), row);
				}
			}
		}
		
		// The tags are always written, even as an empty array, which loadState(Bundle) relies on
		// when it loops over them.
		outState.putLong("id", matchId);
		outState.putBoolean("readOnly", readOnly);
		outState.putLong("epochStart", startDate.getTime());
		outState.putLong("fieldId", fieldId);
		long[] tagsArray = new long[tags.size()];
		int i = 0;
		for(Long theLong : tags)
		{
			tagsArray[i++] = theLong;
		}
		outState.putLongArray("tags", tagsArray);
	}
	
	/**
	 * Loads a stored match: start date, field, tags, and then one RowInfo for each shooter-match
	 * record returned by the subclass's cursor.
	 */
	private void loadState(long matchId)
	{
		this.matchId = matchId;
		
		if( matchId > 0 )
		{
			// Build list of all row ids
			Vector<Integer> rowIds = new Vector<Integer>();
			rowIds.addAll(Arrays.asList( new Integer[] {
					R.id.shooter1,
					R.id.shooter2,
					R.id.shooter3,
					R.id.shooter4,
					R.id.shooter5,
					R.id.shooter6
			} ) );
	
			startDate = mDbHelper.getMatchDate(matchId);
			fieldId = mDbHelper.getMatchField(matchId);
			
			Cursor tagsList = mDbHelper.fetchAllTagsForMatch(matchId);
	    	for(boolean hasData = tagsList.moveToFirst();
	    			hasData;
	    			hasData = tagsList.moveToNext())
	    	{
	    		// The column index is looked up on each pass, and getColumnIndexOrThrow throws if
	    		// the cursor lacks "tag_id".
	    		int tagIdColumn = tagsList.getColumnIndexOrThrow("tag_id");
	    		Long newTagId = tagsList.getLong(tagIdColumn);
	    		
	    		tags.add(newTagId);
	    	}
	    	tagsList.close();
	
			Cursor shooterMatches = fetchShooterMatches(matchId);
	    	for(boolean hasData = shooterMatches.moveToFirst();
	    			hasData;
	    			hasData = shooterMatches.moveToNext())
	    	{
	    		// A fresh RowInfo gives a shots vector of shotCount() length, which the stored
	    		// string then overwrites from index 0.
	    		RowInfo newInfo = new RowInfo(mDbHelper.readPrefillSetting(), shotCount());
	    		
	    		int idColumn;
	    		int shooterColumn;
	    		int shotsColumn;
	    		int positionColumn;
	    		int firearmColumn;
	    		int ammoColumn;
	    		
	    		idColumn = shooterMatches.getColumnIndexOrThrow("_id");
	    		shooterColumn = shooterMatches.getColumnIndexOrThrow("shooter_id");
	    		shotsColumn = shooterMatches.getColumnIndexOrThrow("shots");
	    		positionColumn = shooterMatches.getColumnIndexOrThrow("position");
	    		firearmColumn = shooterMatches.getColumnIndexOrThrow("firearm_id");
	    		ammoColumn = shooterMatches.getColumnIndexOrThrow("ammo_id");
	    		
	    		newInfo.rowDatabaseId = shooterMatches.getLong(idColumn);
	    		newInfo.shooterDatabaseId = shooterMatches.getLong(shooterColumn);
	    		newInfo.firearmDatabaseId = shooterMatches.getLong(firearmColumn);
	    		newInfo.ammoDatabaseId = shooterMatches.getLong(ammoColumn);
	    		
	    		int index = 0;
	    		// The stored string may not be longer than shotCount(), because Vector.set throws
	    		// past the vector's size; a shorter string leaves the remaining prefilled marks in
	    		// place.
	    		for(char item : shooterMatches.getString(shotsColumn).toCharArray())
	    		{
	    			newInfo.shots.set(index++, item);
	    		}
	    		
	    		newInfo.enabled = true;
	    		newInfo.name = mDbHelper.getShooterName(newInfo.shooterDatabaseId);
	    		newInfo.firearmName = mDbHelper.getFirearmName(newInfo.firearmDatabaseId);
	    		newInfo.ammoName = mDbHelper.getAmmoName(newInfo.ammoDatabaseId);
	    		
	    		// The subclass reads its own columns from the same cursor row before the row is
	    		// displayed.
	    		setupTypeSpecificInfo(shooterMatches, newInfo);
	    		
	    		int position = shooterMatches.getInt(positionColumn);
	    		// Stored positions run 1 to 6 and map onto shooter1 to shooter6; a position
	    		// outside that range makes rowIds.get throw.
	    		final int rowId = rowIds.get(position-1);
	    		
	    		newInfo.position = position;
				ViewGroup row = (ViewGroup)main.findViewById(rowId);
				shooterInfo.put(row.hashCode(), newInfo);
	    		
	    		setupRowDisplay(row, newInfo);
	    	}
	    	shooterMatches.close();
		}
	}
	
	/**
	 * The subclass fields are drawn first; firearm and ammo fall back to UNKNOWN_TEXT when their
	 * names are null, and the shots and total are drawn last.
	 */
	private void setupRowDisplay(final ViewGroup row, final RowInfo rowInfo)
	{
		setupTypeSpecificRowDisplay(row, rowInfo);
		
		Button shooter = (Button) row.findViewById( R.id.shooter_button );
		shooter.setText(rowInfo.name);
		
		Button firearm = (Button) row.findViewById( R.id.firearm_button );
		if(rowInfo.firearmName == null)
			firearm.setText(SimpleDbAdapter.UNKNOWN_TEXT);
		else
			firearm.setText(rowInfo.firearmName);
		
		Button ammo = (Button) row.findViewById( R.id.ammo_button );
		if(rowInfo.ammoName == null)
			ammo.setText(SimpleDbAdapter.UNKNOWN_TEXT);
		else
			ammo.setText(rowInfo.ammoName);
		
		setupRowShots(row, rowInfo);
	}
	
	private void setupRowShots(final ViewGroup row, final RowInfo rowInfo)
	{
		int hits = 0;   // Total hits recorded for this row
		int miss = 0; // Total misses recorded for this row
		
		// Hits and misses are counted from the stored marks, and the total is then shown from
		// zero-based counts, replacing the row's previous total.
		((Button)row.findViewById(R.id.total_score)).setText("0");
		for( int i=0; i<shotCount(); i++ )
		{
			Button shotButton = (Button)row.findViewById(arrayIndexToShotButtonId(i));
			Character shotText = rowInfo.shots.get(i);
			// Null entries are skipped, leaving that button's existing text in place.
			if(shotText != null)
			{
				shotButton.setText(""+shotText);
				
				if(shotText == '/')
					hits++;
				else if(shotText == 'O')
					miss++;
			}
		}
		
		// The shots are counted from the stored marks; for example, "/", "O", "/", " " gives hits
		// 2 and miss 1, and the total shows 2.
		updateShootersRow(row, hits, miss);
	}
	
	private void loadState(Bundle inState)
	{
		matchId = inState.getLong("id", -1);
		readOnly = inState.getBoolean("readOnly");
		// If epochStart is missing, the date falls back to the epoch itself.
		startDate = new Date(inState.getLong("epochStart", 0));
		fieldId = inState.getLong("fieldId", SimpleDbAdapter.UNKNOWN_FIELD_ID);
		long[] tagArray = inState.getLongArray("tags");
		tags.clear();
		for(long n : tagArray)
		{
			tags.add(n);
		}
		
		if( matchId > 0 )
		{
			// Build list of all row ids
			Vector<Integer> rowIds = new Vector<Integer>();
			rowIds.addAll(Arrays.asList( new Integer[] {
					R.id.shooter1,
					R.id.shooter2,
					R.id.shooter3,
					R.id.shooter4,
					R.id.shooter5,
					R.id.shooter6
			} ) );
			
			Enumeration<Integer> iter = rowIds.elements();
			while(iter.hasMoreElements())
			{
				Integer id = iter.nextElement();
				
				ViewGroup row = (ViewGroup)main.findViewById(id);
				RowInfo rowInfo = (RowInfo)inState.getSerializable(id.toString());
				
				// Rows saved without a RowInfo are left out of shooterInfo and so stay disabled.
				if(row != null && rowInfo != null)
				{
					shooterInfo.put(row.hashCode(), rowInfo);
					setupRowDisplay(row, rowInfo);
				}
			}
		}
	}
	
	/**
	 * The tag names are shown in ascending id order, one per line, each cut to 30 characters plus
	 * "..." if longer. For example, eight tags show six names and then a single "..." line.
	 */
	private void updateNotesDisplay()
	{
		Button notesButton = (Button) main.findViewById(R.id.scorecard_notes);
		
		String textLine = "";
		
		Long[] sortedIds = new Long[tags.size()];
		{ // scope
			int i = 0;
			for(Long id : tags)
			{
				sortedIds[i++] = id;
			}
		}
		
		Arrays.sort(sortedIds);
		for(int i=0; i<sortedIds.length; i++)
		{
			long tagId = sortedIds[i];
			// The check comes before the lookup, so no name is fetched past the sixth tag.
			if(i >= 6)
			{
				textLine += "...\n";
				break;
			}
			String tagName = mDbHelper.getTagName(tagId);
			if(tagName.length() > 30)
			{
				tagName = tagName.substring(0, 30) + "...";
			}
			textLine += tagName + "\n";
		}
		
		notesButton.setText(textLine);
	}
	
	/**
	 * The total is parsed from the button's current text and changed by hitsChange, so the button
	 * must already hold an integer, which setupRowShots and resetButtonText ensure by writing "0".
	 */
	private void updateShootersRow(ViewGroup v, int hitsChange, int missChange)
	{
		Button total = (Button)v.findViewById(R.id.total_score);
		int value = Integer.parseInt(total.getText().toString());
		total.setText(Integer.toString(value + hitsChange));
		
		total.invalidate();
	}
    
	/**
	 * Must add the header and six row views to main, with the ids this class looks up.
	 */
	protected abstract void inflateResources( CustomView main );
	
	/**
	 * Receives the hashed device key and returns the new match's database id.
	 */
	protected abstract long createMatch( String key );
	
	/**
	 * Returns the id of a new blank shooter-match record for a row that was never stored.
	 */
	protected abstract long createEmptyShooterMatch();
	
	protected abstract void deleteShooterMatch( long id );

	/**
	 * Runs first in setupRowDisplay, before the shared buttons are filled.
	 */
	protected abstract void setupTypeSpecificRowDisplay( final ViewGroup row, final RowInfo rowInfo );

	/**
	 * The cursor is positioned on the current shooter-match record when this is called.
	 */
	protected abstract void setupTypeSpecificInfo( Cursor c, RowInfo i );

	/**
	 * Called after every change to a row's shooter, firearm, ammo or shots.
	 */
	protected abstract void saveRow( RowInfo rowInfo );
	
	/**
	 * Must return a cursor with the _id, shooter_id, shots, position, firearm_id and ammo_id
	 * columns.
	 */
	protected abstract Cursor fetchShooterMatches( long id );

	/**
	 * Maps a row view id to its 1-based position, and returns -1 with an error log for any other
	 * id.
	 */
	private static int rowIdToPosition(int rowId)
	{
		switch(rowId)
		{
		case R.id.shooter1: return 1;
		case R.id.shooter2: return 2;
		case R.id.shooter3: return 3;
		case R.id.shooter4: return 4;
		case R.id.shooter5: return 5;
		case R.id.shooter6: return 6;
		}
		
		Log.e(LOG_TAG, "Invalid shooter id!");
		return -1;
	}
	
	/**
	 * Maps a shot button id to its 0-based index in RowInfo.shots; unknown ids log an error and
	 * return -1.
	 */
	private static int shotButtonIdToInfoArrayIndex( int buttonId )
	{
		switch( buttonId )
		{
			case R.id.shot_01: return 0;
			case R.id.shot_02: return 1;
			case R.id.shot_03: return 2;
			case R.id.shot_04: return 3;
			case R.id.shot_05: return 4;
			case R.id.shot_06: return 5;
			case R.id.shot_07: return 6;
			case R.id.shot_08: return 7;
			case R.id.shot_09: return 8;
			case R.id.shot_10: return 9;
			case R.id.shot_11: return 10;
			case R.id.shot_12: return 11;
			case R.id.shot_13: return 12;
			case R.id.shot_14: return 13;
			case R.id.shot_15: return 14;
			case R.id.shot_16: return 15;
			case R.id.shot_17: return 16;
			case R.id.shot_18: return 17;
			case R.id.shot_19: return 18;
			case R.id.shot_20: return 19;
			case R.id.shot_21: return 20;
			case R.id.shot_22: return 21;
			case R.id.shot_23: return 22;
			case R.id.shot_24: return 23;
			case R.id.shot_25: return 24;
			case R.id.shot_26: return 25;
		}
		
		Log.e(LOG_TAG, "Invalid button index!");
		return -1;
	}
	
	/**
	 * The index must be 0 to 25, because Vector.get throws outside the 26 ids listed here.
	 */
	private static int arrayIndexToShotButtonId( int index )
	{
		Vector<Integer> buttonIds = new Vector<Integer>();
		buttonIds.addAll(Arrays.asList( new Integer[] {
				R.id.shot_01,
				R.id.shot_02,
				R.id.shot_03,
				R.id.shot_04,
				R.id.shot_05,
				R.id.shot_06,
				R.id.shot_07,
				R.id.shot_08,
				R.id.shot_09,
				R.id.shot_10,
				R.id.shot_11,
				R.id.shot_12,
				R.id.shot_13,
				R.id.shot_14,
				R.id.shot_15,
				R.id.shot_16,
				R.id.shot_17,
				R.id.shot_18,
				R.id.shot_19,
				R.id.shot_20,
				R.id.shot_21,
				R.id.shot_22,
				R.id.shot_23,
				R.id.shot_24,
				R.id.shot_25,
				R.id.shot_26
		} ) );
		
		return buttonIds.get(index);
	}
	
	/**
	 * The index comes from the button id, so the mark lands in the same slot that setupRowShots
	 * later reads for that button.
	 */
	private void storeRowShotData( RowInfo rowInfo, int buttonId, char newValue )
	{
		rowInfo.shots.setElementAt(newValue, shotButtonIdToInfoArrayIndex(buttonId));
	}
	
	/**
	 * Restores the default labels on every button in a row and resets the total to "0", leaving no
	 * marks from the removed shooter.
	 */
	private void resetButtonText( ViewGroup theRow )
	{
		((Button)theRow.findViewById(R.id.shooter_button)).setText(R.string.scorecard_shooter_button_text);
		((Button)theRow.findViewById(R.id.firearm_button)).setText(R.string.scorecard_firearm_button_text);
		((Button)theRow.findViewById(R.id.ammo_button)).setText(R.string.scorecard_ammo_button_text);
		
		for( int i=0; i<shotCount(); i++ )
		{
			((Button)theRow.findViewById( arrayIndexToShotButtonId( i ) )).setText(R.string.scorecard_shot_button_text);
		}
		
		((Button)theRow.findViewById(R.id.total_score)).setText("0");
		
		resetTypeSpecificButtonText(theRow);
	}
	
	protected abstract void resetTypeSpecificButtonText( ViewGroup theRow );
	
	/**
	 * The number of shot buttons used per row; it cannot exceed 26, the number of ids
	 * arrayIndexToShotButtonId knows.
	 */
	protected abstract long shotCount();
	
	/**
	 * Serializable so saveState can place each row in the Bundle directly; its fields are
	 * package-private and set by the activity.
	 */
	protected static class RowInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		String name;
		String firearmName;
		String ammoName;
		boolean enabled = false;
		long shooterDatabaseId = -1;
		long firearmDatabaseId = -1;
		long ammoDatabaseId = -1;
		long rowDatabaseId = -1;
		long handicap = 16;
	    /**
	     * One mark per shot: '/' for a hit, 'O' for a miss, ' ' for blank.
	     */
	    Vector<Character> shots = new Vector<Character>();
	    /**
	     * Holds one blank entry per shot, the same length as shots.
	     */
	    Vector<Character> directions = new Vector<Character>();
	    int position = -1;
	    
	    /**
	     * defaultHit comes from the stored prefill setting; when it is true, every shot starts as
	     * a hit.
	     */
	    public RowInfo( boolean defaultHit, long shotCount )
    	{
    		int i;
    		for(i = 0; i < shotCount; i++)
    		{
    			if(defaultHit)
    				shots.add( Character.valueOf('/') );
    			else
    				shots.add( Character.valueOf(' ') );
    		}
    		
    		for(i = 0; i < shotCount; i++)
    		{
    			directions.add( Character.valueOf(' ') );
    		}
    	}
    }
}
