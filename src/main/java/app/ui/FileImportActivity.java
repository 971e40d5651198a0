/*
 * Lets the user walk directories, starting at the "path" extra or the external storage root, and
 * returns a chosen existing .csv file. loadDirectory lists the visible names of a readable
 * directory and adds ".." except at the root. It moves currentPath only after that read succeeds,
 * so an unreadable choice leaves the screen unchanged. A click joins the entry to currentPath,
 * then either finishes with the result or loads the new directory.
 */
package app.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses storage from the external storage root and returns the chosen .csv path as the "result"
 * extra and its Uri as data.
 */
public class FileImportActivity extends ListActivity {
	private String rootPath;
	private String currentPath;

	static {
		new VisibleFileFilter();
		new DirectoryFilter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root is kept without a trailing separator so that the equality check in
		// loadDirectory matches paths built without one.
		currentPath = Environment.getExternalStorageDirectory().getPath();
		if (currentPath.endsWith(File.separator)) {
			// strip trailing slash
			rootPath = currentPath.substring(0, currentPath.length() - 1);
		} else {
			rootPath = currentPath;
		}

		if (getIntent().hasExtra("path")) {
			currentPath = getIntent().getStringExtra("path");
		}

		setTitle("File import");
		loadDirectory(currentPath);
	}

	private void loadDirectory(String path) {
		List<String> filenamesList = new ArrayList<String>();
		File directory = new File(path);
		if (directory.canRead()) {
			// There is no ".." entry at the root, so browsing never climbs above it.
			if (!rootPath.equals(path)) { // add parent dir
				filenamesList.add("..");
			}
			String[] arr = directory.list();
			if (arr != null) {
				for (String filename : arr) {
					if (!filename.startsWith(".")) {
						filenamesList.add(filename);
					}
				}
			}

			Collections.sort(filenamesList);

			currentPath = path;

			setListAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_2, android.R.id.text1,
					filenamesList));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String selected = (String) getListAdapter().getItem(position);
		String nextPath;
		// Avoids a doubled separator when currentPath already ends with one.
		if (currentPath.endsWith(File.separator)) {
			nextPath = currentPath + selected;
		} else {
			nextPath = currentPath + File.separator + selected;
		}
		File file = new File(nextPath);
		if (nextPath.trim().endsWith(".csv")) {
			// A .csv name that is not an existing regular file does nothing.
			if (file.exists() && file.isFile()) {
				Intent intent = new Intent();
				intent.putExtra("result", nextPath);
				// The caller gets a content Uri from the FileProvider together with the plain
				// path.
				intent.setData(FileProvider.getUriForFile(this, "au.com.dradetro.android.espresso.fileprovider", file));
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			// load next directory
			if (selected.equals("..")) {
				File dir = new File(currentPath);
				// ".." resolves to the parent of the current directory instead of the joined path.
				nextPath = dir.getParent();
			}
			loadDirectory(nextPath);
		}
	}

}
