/*
 * Lets the user browse the file system and return a chosen file path to the caller. The starting
 * directory comes from saved state, the starting-path extra, or the root, and onResume lists it.
 * Tapping a name moves into a directory, goes up through the parent entry, or returns a file. The
 * editable header shows the current path; focusing it or pressing edit reveals an OK button that
 * opens the typed path. currentPath changes only when a readable directory is listed.
 */
package com.welrevo.ShootingScorecard;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSelectorActivity extends ListActivity implements View.OnFocusChangeListener {

	private File currentPath;
	private long lastClickTime = 0;
	private static final String PARENT_DIR = "..";
	
	public class IncomingIntentKeys {
		static public final String INITIAL_PATH = "StartingPath";
	}
	
	public class OutgoingIntentKeys {
		static final String SELECTED_PATH = "SelectedFile";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_selector);
	
		if (savedInstanceState != null) {
			this.currentPath = new File(savedInstanceState.getString("path"));
		} else if (getIntent().getExtras() != null) {
			final Bundle extras = getIntent().getExtras();
			final String parentPath = extras.getString(IncomingIntentKeys.INITIAL_PATH);
			this.currentPath = new File(parentPath);
		} else {
			this.currentPath = new File("/");
		}
		
		final EditText header = ((EditText)findViewById(R.id.file_selector_header));
		header.setOnFocusChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.fillData(this.currentPath);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		hideOk();
		final long clickTime = System.currentTimeMillis();
		// Taps within 250 ms of the last accepted tap are ignored, so a double tap acts once; taps
		// at 1000 and 1200 ms open only the first entry, while one at 1300 would count.
		if ((clickTime - this.lastClickTime) >= 250) // It's not a double click
		{
			this.lastClickTime = clickTime;

			// Each row is the simple_list_item_1 TextView, so its text is an entry name or the
			// parent marker.
			final TextView tv = (TextView)v;
			final String newPath = tv.getText().toString();
			final File newFile = getChosenFile(newPath);
			
			fileSelection(newFile);
		}
	}

	public void editClick(View view)
	{
		showOk();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
		{
			showOk();
		}
	}

	public void okClick(View view)
	{
		final EditText header = ((EditText)findViewById(R.id.file_selector_header));
		final String newPath = header.getText().toString();
		// The OK button hides only when the typed path opened; after a failure it stays so the
		// path can be corrected.
		if (fileSelection(new File(newPath)))
		{
			hideOk();
		}
	}
	
	public void showOk() {
		((Button)findViewById(R.id.file_selector_ok)).setVisibility(View.VISIBLE);
	}

	public void hideOk() {
		((Button)findViewById(R.id.file_selector_ok)).setVisibility(View.GONE);
	}

	/**
	 * Returns false only for a path that is neither a directory nor a file, after a toast; a
	 * directory that fillData cannot read still returns true.
	 */
	public boolean fileSelection(File newFile)
	{
		boolean ret = true;
		
		if (newFile.isDirectory()) {
			this.fillData(newFile);
		} else if (newFile.isFile()) {
			Intent outgoing = new Intent();
			outgoing.putExtra(OutgoingIntentKeys.SELECTED_PATH, newFile.toString());
			setResult(RESULT_OK, outgoing);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Unable to open path", Toast.LENGTH_SHORT).show();
			ret = false;
		}
		
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("path", currentPath.toString());
	}

	private void fillData(File targetPath) {
		// An unreadable directory leaves the list, header and currentPath unchanged and only shows
		// a toast.
		if (targetPath.isDirectory() && targetPath.canRead())
		{
			final String[] fileList = loadFileList(targetPath);
			this.currentPath = targetPath;

			final EditText header = ((EditText)findViewById(R.id.file_selector_header));
			header.setText(this.currentPath.toString());

			final ArrayAdapter<String> filesAdapter = 
					new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileList);
			this.setListAdapter(filesAdapter);
		} else {
			Toast.makeText(getApplicationContext(),
					"Unable to open directory", Toast.LENGTH_SHORT).show();
		}
	}

	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR)) {
			// getParentFile is null at the root, but the parent marker is listed only when a
			// parent exists.
			return this.currentPath.getParentFile();
		} else {
			return new File(this.currentPath, fileChosen);
		}
	}

	private String[] loadFileList(File path) {
		this.currentPath = path;
		List<String> r = new ArrayList<String>();
		if (path.exists()) {
			if (path.getParentFile() != null) {
				r.add(PARENT_DIR);
			}
			String[] fileList = path.list();
			// list() gives null when the directory cannot be listed after all.
			if (fileList != null) {
				for (String file : fileList) {
					r.add(file);
				}
			}
		}
		// Entries keep the order list() returns, which is not sorted, after the leading parent
		// marker.
		return (String[]) r.toArray(new String[]{});
	}
}
