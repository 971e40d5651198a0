package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.dradetro.android.espresso.R;

/**
 * Lets the user pick the colour of a product's icon. The icon named by the "myIcon" extra is shown
 * in each colour, and the chosen colour string returns in the "result" extra, as FoodIconActivity
 * returns its choice.
 */
public class IconPickerActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * "#ffffff" leaves the icon as drawn; the others tint it.
	 */
	private static final String[] colours =
	{
		"#ffffff", "#f44336", "#ff9800", "#ffeb3b", "#4caf50",
		"#009688", "#2196f3", "#9c27b0", "#795548", "#9e9e9e"
	};

	private int iconResource;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodiconlistfragment);
		setTitle(getResources().getString(R.string.select_colour));

		// An image URI or an unknown name shows the default shape.
		String icon = getIntent().getStringExtra("myIcon");
		iconResource = (icon == null) ? 0 : getResources().getIdentifier(icon.trim(), "drawable", getPackageName());
		if (iconResource == 0)
		{
			iconResource = getResources().getIdentifier("button_circle", "drawable", getPackageName());
		}

		GridView gridview = (GridView) findViewById(R.id.foodIconList);
		gridview.setAdapter(new ColourAdapter());
		gridview.setOnItemClickListener(this);
	}

	/**
	 * Fills the grid with the icon in each colour.
	 */
	final class ColourAdapter extends BaseAdapter
	{
		@Override
		public final int getCount()
		{
			return colours.length;
		}

		@Override
		public final Object getItem(int position)
		{
			return colours[position];
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView = (ImageView) convertView;
			if (imageView == null)
			{
				imageView = new ImageView(IconPickerActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(90, 90));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setPadding(4, 4, 4, 4);
			}
			imageView.setImageResource(iconResource);
			imageView.setColorFilter(Color.parseColor(colours[position]), PorterDuff.Mode.MULTIPLY);
			return imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent result = new Intent();
		result.putExtra("result", colours[position]);
		setResult(RESULT_OK, result);
		finish();
	}
}
