/*
 * Lists finished matches in the order the date query returns them and lets the user open, edit or
 * delete one. onResume opens the database and rebuilds the list, and onPause closes it, so every
 * query runs between those calls. Each row is a string map of start time, short type label, id,
 * type and background color, and lookupId and lookupType read id and type back by position. A tap
 * either returns the id and type to the caller or, when the caller supplied per-type intents,
 * starts the one for the match's type.
 */
package com.welrevo.ShootingScorecard;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrevo.ShootingScorecard.Database.SimpleDbAdapter;
import com.welrevo.ShootingScorecard.Database.Tables.Matches;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchSelectorActivity extends ListActivity {
	
	private static final String LOG_TAG = "MatchSelector";
	
	public enum Types{
		STATS,
		PICKER
	}
	
	/**
	 * Keys under which a caller such as FullMenuActivity.resumeClick stores one intent per match
	 * type.
	 */
	public class IncomingIntentKeys{
		public static final String TRAP_INTENT = "trap_intent";
		public static final String SKEET_INTENT = "skeet_intent";
		public static final String FIVE_STAND_INTENT = "five_stand_intent";
		public static final String DOUBLES_SKEET_INTENT = "doubles_skeet_intent";
		public static final String INTERNATIONAL_SKEET_INTENT = "international_skeet_intent";
	}
	
	/**
	 * Result extra keys; ID is the same "Id" string added to forwarded intents.
	 */
	public class SetIntentKeys{
		public static final String ID = "Id";
		public static final String TYPE = "Type"; 
	}
	
	/**
	 * Context menu item ids starting at Menu.FIRST, with DELETE_ID one above EDIT_ID.
	 */
	class MenuKeys{
		private static final int EDIT_ID = Menu.FIRST + 0;
		private static final int DELETE_ID = EDIT_ID + 1;
	}
	
	class MatchActions{
		static final int ACTIVITY_DELETE = 0;
		static final int ACTIVITY_EDIT = 1;
	}
	
	/**
	 * Replaced on each fillData, and the source that lookupId and lookupType read by position.
	 */
	private ColoredSimpleAdapter mAdapter;
	
	private SimpleDbAdapter mDbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.match_selector);
		// The helper is created here but opened only in onResume, so it cannot be queried earlier.
		mDbHelper = new SimpleDbAdapter(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        mDbHelper.open();
        // fillData queries, so it must come after open; refilling on each resume also reflects
        // changes made in other screens.
        fillData();
        registerForContextMenu(getListView());
    }

    @Override
    public void onPause() {
        super.onPause();
        mDbHelper.close();
    }
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
                
        // Both values come from the row map built in fillData, not from the list's id argument.
        long data = lookupId(position);
        int type = lookupType(position);
        
        // Without incoming intents, the choice goes back to the caller as Id and Type and the
        // screen closes.
        if(getIntent().getExtras() == null){
        	Intent i = new Intent();
        	i.putExtra(SetIntentKeys.ID, data);
        	i.putExtra(SetIntentKeys.TYPE, type);
        	setResult(RESULT_OK, i);
        	finish();
        }
        else{
        	// The stored intent for the match's type gets the id under "Id" and is started while
        	// this screen stays open. A missing key throws, and a type outside the five cases does
        	// nothing.
        	switch(type){
	        	case Matches.MatchTypes.SKEET:
	        		if(!getIntent().hasExtra(MatchSelectorActivity.IncomingIntentKeys.SKEET_INTENT))
	        			throw new RuntimeException("Skeet intent missing from Match Selector");
	        		Intent j = (Intent) (getIntent().getExtras().get(MatchSelectorActivity.IncomingIntentKeys.SKEET_INTENT));
	        		j.putExtra("Id", data);
	        		startActivity(j);
	        		break;
	        	case Matches.MatchTypes.TRAP:
	        		if(!getIntent().hasExtra(MatchSelectorActivity.IncomingIntentKeys.TRAP_INTENT))
	        			throw new RuntimeException("Trap intent missing from Match Selector");
	        		Intent k = (Intent) (getIntent().getExtras().get(MatchSelectorActivity.IncomingIntentKeys.TRAP_INTENT));
	        		k.putExtra("Id", data);
	        		startActivity(k);
	        		break;
	        	case Matches.MatchTypes.FIVE_STAND:
	        		if(!getIntent().hasExtra(MatchSelectorActivity.IncomingIntentKeys.FIVE_STAND_INTENT))
	        			throw new RuntimeException("Five stand intent missing from Match Selector");
	        		Intent fiveStandIntent = (Intent) (getIntent().getExtras().get(MatchSelectorActivity.IncomingIntentKeys.FIVE_STAND_INTENT));
	        		fiveStandIntent.putExtra("Id", data);
	        		startActivity(fiveStandIntent);
	        		break;
	        	case Matches.MatchTypes.DOUBLES_SKEET:
	        		if(!getIntent().hasExtra(MatchSelectorActivity.IncomingIntentKeys.DOUBLES_SKEET_INTENT))
	        			throw new RuntimeException("Doubles skeet intent missing from Match Selector");
	        		Intent m = (Intent) (getIntent().getExtras().get(MatchSelectorActivity.IncomingIntentKeys.DOUBLES_SKEET_INTENT));
	        		m.putExtra("Id", data);
	        		startActivity(m);
	        		break;
	        	case Matches.MatchTypes.INTERNATIONAL_SKEET:
	        		if(!getIntent().hasExtra(MatchSelectorActivity.IncomingIntentKeys.INTERNATIONAL_SKEET_INTENT))
	        			throw new RuntimeException("International skeet intent missing from Match Selector");
	        		Intent n = (Intent) (getIntent().getExtras().get(MatchSelectorActivity.IncomingIntentKeys.INTERNATIONAL_SKEET_INTENT));
	        		n.putExtra("Id", data);
	        		startActivity(n);
	        		break;
        	}
        }
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, MenuKeys.EDIT_ID, Menu.NONE, R.string.match_selector_context_edit);
        menu.add(Menu.NONE, MenuKeys.DELETE_ID, Menu.NONE, R.string.match_selector_context_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MenuKeys.EDIT_ID:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                
                Intent i;
                
                int type = lookupType(info.position);
                // Picks the match screen by type and passes the id under SetIntentKeys.ID; unlike
                // the stats review, no ReadOnly extra is added.
                switch(type){
                case Matches.MatchTypes.SKEET:
        			i = new Intent(this, SkeetMatchActivity.class);
        			break;
        		case Matches.MatchTypes.TRAP:
        			i = new Intent(this, TrapMatchActivity.class);
        			break;
        		case Matches.MatchTypes.FIVE_STAND:
        			i = new Intent(this, FiveStandMatchActivity.class);
        			break;
        		case Matches.MatchTypes.DOUBLES_SKEET:
        			i = new Intent(this, DoublesSkeetMatchActivity.class);
        			break;
        		case Matches.MatchTypes.INTERNATIONAL_SKEET:
        			i = new Intent(this, InternationalSkeetMatchActivity.class);
        			break;
        		default:
        			i = null;
        			break;
                }
        			
                i.putExtra(SetIntentKeys.ID, lookupId(info.position));
                startActivity(i);
        		return true;
            case MenuKeys.DELETE_ID:
                AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // Deletes by the row's id, then rebuilds the list so positions line up with the
                // adapter again.
                mDbHelper.deleteMatch(lookupId(info2.position));
                fillData();
                return true;
        }

        return super.onContextItemSelected(item);
    }
	
	private void fillData() {
        // Get all finished matches from the database and create the item list
        List<Map<String, String>> matchList = new ArrayList<Map<String, String>>();

        Cursor c = mDbHelper.fetchAllFinishedMachesByDate();
        
        // With no rows, the help text switches to the empty message. Otherwise it shows the help.
        TextView hintText = (TextView) findViewById(R.id.match_selector_help);
        // The hint is chosen from the row count before the loop; with zero rows the loop adds
        // nothing and only the empty text shows.
        if(c.getCount() == 0){
        	hintText.setText(getResources().getString(R.string.match_selector_empty_text));
        } else {
        	hintText.setText(getResources().getString(R.string.match_selector_help));
        }
                
        for(int i = 0; i < c.getCount(); i++){
        	Map<String, String> tempMatch = new HashMap<String, String>();
        	
        	// Each row is reached by explicit index, so the cursor needs no separate first or next
        	// moves.
        	c.moveToPosition(i);
        	int type = c.getInt(c.getColumnIndexOrThrow("type"));
        	String rowId = c.getString(c.getColumnIndexOrThrow("_id"));
        	
        	String timeStr = c.getString(c.getColumnIndexOrThrow("start"));
        	
        	// Colors are ARGB ints: all are white with an alpha byte that differs by type, so
        	// 0x15FFFFFF is white at alpha 0x15 of 0xFF, while 0x00FFFFFF is fully transparent. An
        	// unknown type keeps this transparent default and an empty label.
        	int rowColor = 0x00FFFFFF;
        	String typeString = "";
        	
        	switch(type){
        	case Matches.MatchTypes.SKEET:
        		typeString = "Sk";
        		rowColor = 0x00FFFFFF;
        		break;
        	case Matches.MatchTypes.TRAP:
        		typeString = "Tr";
        		rowColor = 0x15FFFFFF;
        		break;
        	case Matches.MatchTypes.FIVE_STAND:
        		typeString = "5s";
        		rowColor = 0x05FFFFFF;
        		break;
        	case Matches.MatchTypes.DOUBLES_SKEET:
        		typeString = "Dbl";
        		rowColor = 0x10FFFFFF;
        		break;
        	case Matches.MatchTypes.INTERNATIONAL_SKEET:
        		typeString = "Int";
        		rowColor = 0x20FFFFFF;
        		break;
        	default:
        		Log.d(LOG_TAG, "Unknown type id in database");
        		break;
        	}
        	
        	// Drop the seconds from the start time
        	timeStr = timeStr.substring(0, timeStr.lastIndexOf(':'));
        	
        	tempMatch.put("start", timeStr);
        	tempMatch.put("typeString", typeString);
        	tempMatch.put("_id", rowId);
        	// Type and color are kept as strings because the map holds only strings; lookupType
        	// and getView parse them back.
        	tempMatch.put("type", String.valueOf(type));
        	tempMatch.put("rowColor", String.valueOf(rowColor));
        	
        	matchList.add(tempMatch);
        }
        
        c.close();
        
        // Keys of the fields to display in each row
        String[] from = new String[]{"start", "typeString", "_id"};

        // and the views to bind those fields to
        int[] to = new int[]{R.id.match_start_time, R.id.match_type};

        // Now create a colored simple adapter and set it to display
        mAdapter = new ColoredSimpleAdapter(this, matchList, R.layout.match_selector_row, from, to);
        setListAdapter(mAdapter);
    }
	
	private long lookupId(int position){
		// The cast holds because fillData fills the list only with HashMap rows.
		HashMap<String, String> temp = (HashMap<String, String>) mAdapter.getItem(position);
		String idStr = temp.get("_id");
		return Long.valueOf(idStr);
	}
	
	private int lookupType(int position){
		HashMap<String, String> temp = (HashMap<String, String>) mAdapter.getItem(position);
		String idStr = temp.get("type");
		return Integer.valueOf(idStr);
		
	}
	
	/**
	 * SimpleAdapter that also sets each row's background from the rowColor string in its map.
	 */
	private class ColoredSimpleAdapter extends SimpleAdapter{
		public ColoredSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// super.getView may reuse convertView, so the color is set on every call to replace
			// the earlier row's color.
			View row = super.getView(position, convertView, parent);
			HashMap<String, String> temp = (HashMap<String, String>) getItem(position);
			String colorStr = temp.get("rowColor");
			int color = Integer.valueOf(colorStr);
			row.setBackgroundColor(color);
			return row;
		}
	}	
}
