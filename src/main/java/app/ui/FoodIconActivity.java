/*
 * Shows a grid of food icon drawables and returns the one the user taps. The grid adapter and the
 * click handler both index the same foodIcons array by position, so a tap on cell n yields the
 * resource name of entry n. That name goes into the "result" extra with RESULT_OK before the
 * activity finishes. Each time the activity starts, it also sends an analytics screen view under a
 * screen name read from resources in onCreate.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Lets the user pick a food icon and returns its resource name
 */
public class FoodIconActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Grid order follows this array. Positions from the adapter and from onItemClick index it
	 * directly, so reordering entries changes which name a given cell returns.
	 */
	private static final Integer[] foodIcons = 
	{
		R.drawable.food_57_3d,
		R.drawable.food_58_3d,
		R.drawable.food_59_3d,
		R.drawable.food_60_3d,
		R.drawable.food_70_3d,
		R.drawable.food_71_3d,
		R.drawable.food_73_3d,
		R.drawable.food_78_3d,
		R.drawable.food_79_3d,
		R.drawable.food_80_3d,
		R.drawable.food_81_3d,
		R.drawable.food_83_3d,
		R.drawable.food_84_3d,
		R.drawable.food_89_3d,
		R.drawable.food_90_3d,
		R.drawable.food_91_3d,
		R.drawable.food_92_3d,
		R.drawable.food_93_3d,
		R.drawable.food_94_3d,
		R.drawable.food_96_3d,
		R.drawable.food_97_3d,
		R.drawable.food_98_3d,
		R.drawable.food_99_3d,
		R.drawable.food_100_3d,
		R.drawable.food_101_3d,
		R.drawable.food_102_3d,
		R.drawable.food_103_3d,
		R.drawable.food_104_3d,
		R.drawable.food_105_3d,
		R.drawable.food_106_3d,
		R.drawable.food_107_3d,
		R.drawable.food_108_3d,
		R.drawable.food_109_3d,
		R.drawable.food_110_3d,
		R.drawable.food_111_3d,
		R.drawable.food_113_3d,
		R.drawable.food_114_3d,
		R.drawable.food_115_3d,
		R.drawable.food_116_3d,
		R.drawable.food_117_3d,
		R.drawable.food_118_3d,
		R.drawable.food_119_3d,
		R.drawable.food_120_3d,
		R.drawable.food_121_3d,
		R.drawable.food_122_3d,
		R.drawable.food_123_3d,
		R.drawable.food_126_3d,
		R.drawable.food_127_3d,
		R.drawable.food_130_3d,
		R.drawable.food_132_3d,
		R.drawable.food_134_3d,
		R.drawable.food_135_3d,
		R.drawable.food_136_3d,
		R.drawable.food_137_3d,
		R.drawable.food_139_3d,
		R.drawable.food_140_3d,
		R.drawable.food_141_3d,
		R.drawable.food_142_3d,
		R.drawable.food_143_3d,
		R.drawable.food_144_3d,
		R.drawable.food_145_3d,
		R.drawable.food_146_3d,
		R.drawable.food_147_3d,
		R.drawable.food_151_3d,
		R.drawable.food_153_3d,
		R.drawable.food_154_3d,
		R.drawable.food_156_3d,
		R.drawable.food_157_3d,
		R.drawable.food_159_3d,
		R.drawable.food_162_3d,
		R.drawable.food_163_3d,
		R.drawable.food_164_3d,
		R.drawable.food_172_3d,
		R.drawable.food_173_3d,
		R.drawable.food_179_3d,
		R.drawable.food_180_3d,
		R.drawable.food_181_3d,
		R.drawable.food_185_3d,
		R.drawable.food_186_3d,
		R.drawable.food_187_3d,
		R.drawable.food_189_3d,
		R.drawable.food_191_3d,
		R.drawable.food_192_3d,
		R.drawable.food_193_3d,
		R.drawable.food_194_3d,
		R.drawable.food_195_3d,
		R.drawable.food_196_3d,
		R.drawable.food_197_3d,
		R.drawable.food_198_3d,
		R.drawable.food_200_3d
	};

	/**
	 * Holds the class's simple name only until onCreate replaces it with the Foodicons string.
	 * onStart runs after onCreate, so the hit uses the resource string.
	 */
	private String screenName = FoodIconActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foodiconlistfragment);
        screenName = getResources().getString(R.string.Foodicons);
        setTitle(getResources().getString(R.string.select_icon));

        // grid view
        GridView gridview = (GridView) findViewById(R.id.foodIconList);
        gridview.setAdapter(new FoodIconAdapter(this));
        gridview.setOnItemClickListener(this);
	}
    
    /**
     * Runs on every start, including returns from the background, so each visit counts as a
     * separate screen view.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Send a screen view.
    	Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
    }

	@Override
	public void onStop()
	{
		super.onStop();
	}
    
	/**
	 * Adapter class to fill the Grid View with food type icons
	 */
	public final class FoodIconAdapter extends BaseAdapter
	{
	    private final FoodIconActivity activity;

	    public FoodIconAdapter(FoodIconActivity activity)
	    {
	        this.activity = activity;
	    }
	
	    @Override
		public final int getCount()
	    {
	        return foodIcons.length;
	    }
	
	    @Override
		public final Object getItem(int position)
	    {
	        // Item and id are both the position itself, not the drawable id; callers map positions
	        // through foodIcons.
	        return position;
	    }
	
	    @Override
		public final long getItemId(int position)
	    {
	        return position;
	    }

	    @Override
		@SuppressWarnings("deprecation")
		public final View getView(int position, View convertView, ViewGroup parent)
	    {
	        ImageView imageView;
	        // A recycled view already has its size, scale and padding, so only new views are
	        // configured; the image is set in both cases.
	        if (convertView == null)
	        {  
	            // if it's not recycled, initialize some attributes
	            imageView = new ImageView(activity);
	            // AbsListView.LayoutParams takes pixels, so cells are 90 by 90 pixels whatever the
	            // screen density.
	            imageView.setLayoutParams(new AbsListView.LayoutParams(90, 90));
	            imageView.setAdjustViewBounds(false);
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setPadding(4, 4, 4, 4);
	        }
	        else
	        {
	            imageView = (ImageView) convertView;
	        }
	
	        int imgRes = foodIcons[position];
	        Drawable drawableImage;
	        try {
	            	// Resources.getDrawable(int) is deprecated, which is why the method suppresses
	            	// that warning. If loading fails, it falls back to the drawable named
	            	// button_circle, looked up by name at runtime.
	            	drawableImage = getResources().getDrawable(imgRes);
	        }
	        catch (Exception exception)
	        {
	            // fall back to a generic icon
	            drawableImage = getResources().getDrawable(
	            		getResources().getIdentifier("button_circle", "drawable", getPackageName()));
	        }
	        imageView.setImageDrawable(drawableImage);
	        return imageView;
	    }
	}

	/**
	 * getResourceName returns the full package:type/entry form, so position 0 yields a string
	 * ending in :drawable/food_57_3d rather than the bare entry name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    // retrieve selected value
	    String termResource = getResources().getResourceName(foodIcons[position]);
	    Intent result = new Intent();
	    result.putExtra("result", termResource);
	    // The result code and extra must be set before finish so the caller receives them.
	    setResult(RESULT_OK, result);
	    finish();
	}
}
