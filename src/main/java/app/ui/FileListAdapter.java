/*
 * Shows a list of File objects as rows, each a TextView with the file's name and a folder or file
 * icon. Callers fill the package-visible files list directly. The adapter keeps no other copy, so
 * callers must call notifyDataSetChanged after changing it. Item ids are just positions.
 */
package app.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileListAdapter extends BaseAdapter
{

	List<File> files = new ArrayList<>();
	private final LayoutInflater inflater;

	@Override
	public final Object getItem(int position)
	{
		return files.get(position);
	}

	public FileListAdapter (FragmentActivity activity)
	{
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public final long getItemId (int position)
	{
		// Ids equal positions, so they shift whenever the list changes order.
		return position;
	}

	@Override
	public final int getCount ()
	{
		return files.size();
	}

	@Override
	public final View getView (int position, View convert_view, ViewGroup parent)
	{
		View result  = convert_view;
		// A recycled row is reused; only a null convert view inflates a new one.
		if (result == null)
		{
			result = inflater.inflate(R.layout.file, parent, false);
		}
		// The root of the row layout must itself be a TextView, or this cast fails.
		TextView file_name = (TextView) result;
		File file = files.get(position);
		file_name.setText(file.getName());
		int icon_id = file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file;
		// The icon is reset on every bind, because a recycled row may still show the other icon.
		file_name.setCompoundDrawablesWithIntrinsicBounds(icon_id, 0, 0, 0);
		return result;
	}
}
