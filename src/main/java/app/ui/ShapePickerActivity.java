package app.ui;

import android.app.Activity;
import android.content.Intent;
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
 * Lets the user pick a plain button shape and returns its resource name in the "result" extra,
 * as FoodIconActivity does for the food icons. The product's colour tints the shape.
 */
public class ShapePickerActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * A grid position indexes this array both for drawing and for the returned result.
	 */
	private static final Integer[] shapes =
	{
		R.drawable.button_circle,
		R.drawable.button_square,
		R.drawable.button_rounded,
		R.drawable.button_diamond
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodiconlistfragment);
		setTitle(getResources().getString(R.string.select_shape));

		GridView gridview = (GridView) findViewById(R.id.foodIconList);
		gridview.setAdapter(new ShapeAdapter());
		gridview.setOnItemClickListener(this);
	}

	/**
	 * Fills the grid with one cell per shape.
	 */
	final class ShapeAdapter extends BaseAdapter
	{
		@Override
		public final int getCount()
		{
			return shapes.length;
		}

		@Override
		public final Object getItem(int position)
		{
			return position;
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
				imageView = new ImageView(ShapePickerActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(90, 90));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setPadding(4, 4, 4, 4);
			}
			imageView.setImageResource(shapes[position]);
			return imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent result = new Intent();
		result.putExtra("result", getResources().getResourceName(shapes[position]));
		setResult(RESULT_OK, result);
		finish();
	}
}
