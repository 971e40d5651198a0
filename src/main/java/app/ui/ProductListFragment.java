/*
 * Shows products from a content provider in a paged grid, optionally filtered by a category list.
 * The loader asks for one page by adding LIMIT and OFFSET to the sort order, while a separate
 * COUNT query with the same filter sets how many pages exist. The preference "iconsperpage" sets
 * the page size, which is always a square, so its root gives the column count. Pages change on a
 * horizontal fling, on an arrow click, or after a drag hovers over an arrow long enough for a
 * timer to fire. Dropping one product onto another sends both ids to the provider in an update
 * URI.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;

public class ProductListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, CategoryAdapter.OnItemClickListener, CategoryAdapter.OnItemLongClickListener {
    static boolean sLoaded = false;
	static int sCount = 0;
    /**
     * Scale read from the "iconsperpage" preference; only 1.9, 1.3, 1.0 and 0.78 select their own
     * grid size, and it also multiplies the image and column widths.
     */
    private static float sIconScale = 1.0f;

    final String tag = HostActivity.class.getSimpleName();
    private View rootView;
    private SimpleCursorAdapter productAdapter;
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private GridView productGrid;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView pageTitle;
    private boolean showCategories = false;
    private long productCount = 0;
    /**
     * SQL LIKE pattern for menu_category; "%" matches every category and is the value whenever
     * "All" is chosen or the category bar is hidden.
     */
    private String categoryFilter = "%";
    private final float baseWidth = 1.0f;
    private final int baseOffset = 0;
    /**
     * Rows per page, always 9, 16, 25 or 36 once loadIconSettings has run, so its square root is
     * the column count.
     */
    public int pageSize = 25;
    /**
     * currentPage is zero-based, and offset is kept at currentPage * pageSize so the loader query
     * starts at the first row of that page.
     */
    private long pageCount = 1;
    private long currentPage = 0;
    public long offset = baseOffset;
    private float columnWidth;
    /**
     * Non-null only while a page turn is waiting; highlightArrow schedules a turn only when this
     * is null, and cancelPageTimer sets it back to null.
     */
    private Timer pageTimer;
    boolean edgeDragging = false;
    final Handler handler = new Handler();
    float rowHeight;
    float imageWidth;
    boolean dragActive = false;
    /**
     * Id of the product being dragged, as text; the drop handler parses it as an integer and the
     * drag-end handler resets it to empty.
     */
    String selectedProductId = "";
	RefreshListener refreshListener;
	ProductSaveListener productListener;
	GestureDetector gestureDetector;


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
       // The new cursor becomes the visible page, and the steps below repeat refreshViews so the
       // title, arrows and column layout match the page just loaded.
       productAdapter.swapCursor(cur);
        productGrid.getHeight();
		updateCategoryVisibility();
		updatePageCount();
		loadIconSettings();
		updatePageTitle();
		updateArrows();
		productGrid.setColumnWidth((int) columnWidth);
		// For example, a pageSize of 25 gives 5 columns and 36 gives 6.
		int v = (int)Math.sqrt(pageSize);
		productGrid.setNumColumns(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Restores the page position saved by onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getLong("mCurrentPage",	0);
			offset = savedInstanceState.getLong("mOffset", 0);
		}

        //detect calling activities
		try {
			// A host that lacks either interface is ignored here, because onAttach has already run
			// the same casts and throws on failure.
			productListener = (ProductSaveListener) getActivity();	//check the host activity implements listener interface
			refreshListener = (RefreshListener) getActivity();
		} catch (ClassCastException e) {
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.productlistfragment,
                container, false);
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getLong("mCurrentPage", 0);
			offset = savedInstanceState.getLong("mOffset", 0);
		}

   		categoryList = (RecyclerView)rootView.findViewById(R.id.recyclerView);
   		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
   		categoryList.setLayoutManager(llm);
   		categoryList.setHasFixedSize(true);

        //configure touch handling
        final Context context = App.context;
		// Turns raw touches into flings that change the page.
		gestureDetector = new GestureDetector(context, new SwipeListener());
        String[] columns = new String[] {"short_desc", "image"};
        int[] to = new int[] {R.id.desc, R.id.image};
        Activity activ = getActivity();
        // Maps short_desc and image to the row views desc and image; the adapter starts with no
        // cursor until the loader delivers one.
        productAdapter = new SimpleCursorAdapter(activ, R.layout.productlistrow, null, columns, to, 0);
        productGrid = (GridView)rootView.findViewById(R.id.productList);
        leftArrow = (ImageView)rootView.findViewById(R.id.gridLeft);
   		rightArrow = (ImageView)rootView.findViewById(R.id.gridRight);
   		pageTitle = (TextView)rootView.findViewById(R.id.gridTitle);
		productGrid.setOnTouchListener(new GridTouchListener(this));
   		// The grid and both arrows each get their own drag listener, so a drag held over an arrow
   		// can turn the page.
   		productGrid.setOnDragListener(new GridDragListener());
   		leftArrow.setOnDragListener(new GridDragListener());
   		leftArrow.setOnClickListener(new PageArrowClickListener(this));
   		rightArrow.setOnDragListener(new GridDragListener());
   		rightArrow.setOnClickListener(new MenuClickListener(this));

   		productGrid.setOnItemLongClickListener(new DragItemLongClickListener(this));
		productGrid.setOnItemClickListener(new ProductItemClickListener(this));
		// Starts the first load on page 0, and this also replaces any page restored above.
		refreshProducts();
        return(rootView);
    }

    /**
     * Returns "All" followed by the desc of each ledger row, reading at most 100 rows; a null
     * cursor gives a list holding only "All".
     */
    private ArrayList<String>loadCategories() {
		String[] proj = new String[] {"desc"};
		Uri ledgerUri = Uri.parse(DataProvider.ledgerUri + "");
		Cursor ledgerCur = getActivity().getContentResolver().query(ledgerUri, proj, null, null, null);
		// One extra slot for the leading "All" entry.
		int capacity = 1;
		if (ledgerCur != null && ledgerCur.getCount() > 0) {
			capacity = ledgerCur.getCount() + 1;
		}
        ArrayList<String> ledgerNames = new ArrayList<String>(capacity);
        ledgerNames.add("All");
        if (ledgerCur == null) {
        	return ledgerNames;
        }
        ledgerCur.moveToFirst();
        while (!ledgerCur.isAfterLast()) {
        	if (ledgerCur == null || ledgerCur.getPosition() >= ledgerCur.getCount()) break;	//belts + braces
        	if (ledgerCur.getPosition() >= 100) break;	//major belts + braces
        	ledgerNames.add(ledgerCur.getString(ledgerCur.getColumnIndexOrThrow("desc")));
        	ledgerCur.moveToNext();
        }
		ledgerCur.close();
		return ledgerNames;
	}
	@Override
	public void onResume() {
	    super.onResume();

   		// The category list is rebuilt on every resume, so ledger entries added elsewhere appear
   		// when the user returns.
   		categoryAdapter = new CategoryAdapter(loadCategories());
		categoryAdapter.clickListener = this;
		categoryAdapter.longClickListener = this;
   		categoryList.setAdapter(categoryAdapter);

		productGrid.setAdapter(productAdapter);
		// The row binder is set after the adapter is attached, and every row bound later goes
		// through it.
		productAdapter.setViewBinder(new ProductRowBinder(this));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		productListener = null;
		refreshListener = null;
	}

	/**
	 * onItemClick directly implements our Interface
	 *
	 */
	@Override
	public final void onItemClick(CategoryAdapter.CategoryViewHolder viewHolder) {
		String category = viewHolder.getItemName().toString();
		// Any name that contains "All" clears the filter, not only the leading entry.
		if (category.contains("All")) {
			categoryFilter = "%";
		} else {
			categoryFilter = category;
		}
		// Recounts pages for the new filter before the restart; currentPage is kept unless it is
		// now past the last page, in which case it falls back to 0.
		refreshViews();

		getLoaderManager().restartLoader(0, null, ProductListFragment.this);
	}

	/**
	 * onItemLongClick directly implements our Interface
	 *
	 */
	@Override
	public final void onItemLongClick(CategoryAdapter.CategoryViewHolder viewHolder) {
		// The category editor opens only while RegisterActivity.dirty is set; otherwise a toast
		// shows the edits-disabled message at the top of the screen.
		if (RegisterActivity.dirty) {
			Intent intent = new Intent(App.context, MenuCategoryListActivity.class);
			intent.putExtra("fallThru", true);
			startActivity(intent);
		} else {
			Toast tst = Toast.makeText(getActivity(), getResources().getString(R.string.products_enable_edits_err), Toast.LENGTH_LONG);
			tst.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			tst.show();
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			productListener = (ProductSaveListener) activity;	//check the host activity implements listener interface
			refreshListener = (RefreshListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with a message, so attaching to an activity that lacks either listener
			// fails at once.
			throw new ClassCastException(activity.toString() + " must implement Listeners");
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		productListener = null;
		refreshListener = null;
	}


	public interface RefreshListener {
		void onRefresh();
	}

	public interface ProductSaveListener {
		void onProductSaved(String imagePath, String desc, String qR, BigDecimal price, Boolean inStock, Boolean optionsPrinted, BigDecimal discount, String category, Boolean cat);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        String[] prod_columns = new String[] {"_id", "desc",
        		"cost", "short_desc", "image", "colour",
        		"taxable", "price", "position", "parent",
        		"flg_tax_incl", "tax_rate", "loyalty_points",
        		"balance", "reorder_lvl", "track_stock", "qty_increment_flg", "menu_category"
        };
        String direction = "position";
        // The page is cut in the query itself. For example, pageSize 25 and offset 50 give
        // "position LIMIT 25 OFFSET 50", which is the third page in position order.
        String sortOrder = direction + " LIMIT " + pageSize + " OFFSET " + offset;
		// The selection uses the same LIKE filter as updatePageCount, so the page count and the
		// loaded rows agree.
		return new CursorLoader(getActivity(), DataProvider.collectionUri, prod_columns, "menu_category LIKE ?", new String[] {categoryFilter}, sortOrder);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    	productAdapter.swapCursor(null);
    }


    /**
     * Flush cache, reload from disk on next access
     *
     */
	public final void refreshProducts() {
		// Both image caches are emptied so that changed product images load again rather than
		// showing stale copies.
		App.imageLoader.clearDiskCache();
		App.imageLoader.clearMemoryCache();
		productGrid.destroyDrawingCache();
        currentPage = 0;
        offset = 0;
		// refreshViews must run before the restart, because onCreateLoader reads pageSize and
		// offset at that moment.
		refreshViews();
		getLoaderManager().restartLoader(0, null, this);

	}


	void loadIconSettings() {
		//set icon scale to user preference
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A value that is not numeric makes Float.parseFloat throw a NumberFormatException.
		sIconScale = Float.parseFloat(prefs.getString("iconsperpage", "1"));

		int v;
		// The equality is exact, which works because the preference text parses to the same float
		// as the literal; any other value falls back to 5 x 5.
		if (Float.compare(sIconScale, 1.9f) == 0) {
			pageSize = 9;
			v = 3;
		}
		else if (Float.compare(sIconScale, 1.3f) == 0) {
			pageSize = 16;
			v = 4;
		}
		else if (Float.compare(sIconScale, 1.0f) == 0) {
			pageSize = 25;
			v = 5;
		}
		else if (Float.compare(sIconScale, 0.78f) == 0) {
			pageSize = 36;
			v = 6;
		}
		else {
			pageSize = 25;
			v = 5;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dpVerticalHeight = metrics.heightPixels / metrics.density;
		// Landscape means the width in dp is greater than the height in dp.
		boolean landscape = metrics.widthPixels / metrics.density > dpVerticalHeight;
		float cols = v;

		//space for the category bar / title
		float topxMargin;

		//cell spacing
		float colxSpacing;

		// Larger screen widths get a larger top margin and wider spacing between cells.
		if (RegisterActivity.screenWidth < 300) {
			topxMargin = landscape ? 20 : 16;
			colxSpacing = 12;
		}
		else if (RegisterActivity.screenWidth <= 380) {
			topxMargin = landscape ? 30 : 24;
			colxSpacing = 16;
		}
		else if (RegisterActivity.screenWidth <= 400) {
			topxMargin = landscape ? 26 : 20;
			colxSpacing = 18;
		}
		else if (RegisterActivity.screenWidth <= 600) {
			topxMargin = 60;
			colxSpacing = 24;
		}
		else {
			topxMargin = 80;
			colxSpacing = 24;
		}

		TypedValue tv;
		float actionBarHeight = 80;
		try {
			tv = new TypedValue();
			int actionBarPixels = 0;
		    // On an older SDK, tv is never resolved and its data is 0, and on a newer one a failed
		    // resolve also leaves 0 pixels, so the height becomes 0 dp; the default of 80 survives
		    // only when an exception is thrown.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
		        actionBarPixels = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		    }
		    actionBarHeight = actionBarPixels / metrics.density;
		}
		catch (Exception e) {
			//keep the default height
		}

		// Example in portrait with height 800 dp, screenWidth 500, no category bar, 56 dp action
		// bar and 5 columns: 484.85 − 30 − 56 − 30 − 120 = 248.85, divided by 5 gives 49.77 dp,
		// which is about 99.5 px at density 2.
		float thisPageHeight;
		if (landscape) {
			thisPageHeight = dpVerticalHeight - 30;
		}
		else {
			thisPageHeight = 0.60606f * dpVerticalHeight;
		}
		if (showCategories) {
			thisPageHeight -= topxMargin;	//categories require top margin
		}
		else {
			thisPageHeight -= (topxMargin / 2);	//allow space for the title
		}
		thisPageHeight -= actionBarHeight;
		thisPageHeight -= 30;	//padding	
		thisPageHeight -= (cols * colxSpacing);	//cell separation
		// The divisor is the column count, used as the row count because the grid is square.
		thisPageHeight = (thisPageHeight / cols);
		thisPageHeight = thisPageHeight * metrics.density;
		getActivity().getActionBar().getHeight();
		rowHeight = thisPageHeight;
		
		// Dimension sizes are rounded to whole pixels before scaling, so a 100 px column at scale
		// 1.3 gives 130.
		imageWidth  = Math.round(getResources().getDimension(R.dimen.productsimage_width)) * sIconScale;
		columnWidth = Math.round(getResources().getDimension(R.dimen.productscolumn_width)) * sIconScale;
	}

	/**
	 * Force update of listview icons
	 */
	private void refreshViews() {
		// The order matters: hiding the category bar may reset categoryFilter before the count
		// query, and the title and arrows read the pageCount that updatePageCount sets.
		updateCategoryVisibility();
		updatePageCount();
		loadIconSettings();
		updatePageTitle();
		updateArrows();
		productGrid.setColumnWidth((int) columnWidth);
		int v = (int)Math.sqrt(pageSize);
		productGrid.setNumColumns(v);
	}

	/**
	 * Category filter nav visibility updater
	 */
	private void updateCategoryVisibility() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Off by default, and hiding the list also clears the filter, so a hidden category can no
		// longer restrict the grid.
		boolean showCatList = prefs.getBoolean("menuCategoryNav", false);
		showCategories = showCatList;
		if (!showCatList) {
			categoryFilter = "%";
			categoryList.setVisibility(View.GONE);
		} else {
			categoryList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("mCurrentPage", currentPage);
		outState.putLong("mOffset", offset);
	}
	
	/**
	 * Page counter utility
	 * 
	 */
	private void updatePageCount() {
		// Counts the rows that match the same filter the loader uses, without LIMIT or OFFSET.
		String[] proj = new String[] {"COUNT(products._id) as nbr "};
		Uri countUri = Uri.parse(DataProvider.collectionUri + "");
		Cursor countCur = getActivity().getContentResolver().query(countUri, proj, "menu_category LIKE ?", new String[] {categoryFilter}, null);
		if (countCur == null) {
			productCount = 0;
		}
		else {
			if (countCur.getCount() <= 0) {
				productCount = 0;
			}
			else {
				countCur.moveToFirst();
				productCount = countCur.getLong(0);
			}
			countCur.close();
		}
		offset = 0;
		// Ceiling division: 26 products at 25 per page give 1 page with a remainder of 1, so 2
		// pages; 0 to 25 products give 1 page.
		if (productCount > (long)pageSize) {
			pageCount = productCount / pageSize;
			if (productCount % pageSize > 0) {
				pageCount++;
			}
		}
		else {
			pageCount = 1;

		}
		// When the filter shrinks so the current page no longer exists, for example page index 3
		// with only 2 pages, the view goes back to the first page.
		if (currentPage + 1 > pageCount) {
			currentPage = 0;
			offset = 0;
		}
		// Page index 2 with 25 rows per page gives offset 50.
		offset = currentPage * pageSize;
	}

	private void updatePageTitle() {
		// Shown as one-based, so index 0 of 3 pages reads as page 1 of 3.
		String title = String.format(getResources().getString(R.string.page_of_pages), currentPage+1, pageCount);
		pageTitle.setText(title);
	}

	private void updateArrows() {
		// INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift as the
		// arrows appear and disappear.
		if (currentPage > 0) {
			leftArrow.setVisibility(View.VISIBLE);
		}
		else {
			leftArrow.setVisibility(View.INVISIBLE);
		}
		if (currentPage + 1 < pageCount) {
			rightArrow.setVisibility(View.VISIBLE);
		}
		else {
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * @param direction 0 for the previous page, 1 for the next page
	 */
	public final synchronized void changePage(int direction) {
	    // A request past either end changes nothing, and the loader restarts only when the page
	    // actually moves.
	    switch (direction) {
        case 0:
            if (currentPage <= 0) {
            }
            else {
                if (currentPage > 0) {
                    currentPage--;
                    offset = currentPage * pageSize;
                    getLoaderManager().restartLoader(0, null, ProductListFragment.this);
                }
            }   
            break;
        case 1:
            if (pageCount <= currentPage + 1) {
            }
            else {
                if (currentPage + 1 < pageCount) {
                    currentPage++;
                    offset = currentPage * pageSize;
                    getLoaderManager().restartLoader(0, null, ProductListFragment.this);
                }
            }
            break;
        }
		// Whatever the direction, the edge-drag state, any pending timer and the arrow highlights
		// are cleared, so a timer-driven turn does not repeat on its own.
		edgeDragging = false;
		cancelPageTimer();
		leftArrow.setBackgroundDrawable(null);
		rightArrow.setBackgroundDrawable(null);
	}	

    private synchronized void cancelPageTimer() {
        // Nulling the field lets the next arrow hover schedule a new turn.
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer  = null;
        }
    }

    /**
	 * Edge drag - page arrow hover
	 * 
	 * @param direction 0 for the left arrow, 1 for the right arrow
	 */
    private synchronized void highlightArrow(int direction) {
    	Drawable leftRes = getResources().getDrawable(R.drawable.pageleft);
    	Drawable rightRes = getResources().getDrawable(R.drawable.pageright);
        if (direction == 0) {
            leftArrow.setBackgroundDrawable(leftRes);
        }
        else {
            rightArrow.setBackgroundDrawable(rightRes);
        }
        // Repeated location events over the same arrow keep the highlight but do not stack timers,
        // so only one turn fires, 1200 ms after the first hover.
        if (pageTimer == null) {
            pageTimer = new Timer();
            schedulePageTurn(direction);
        }
    }

    private synchronized void schedulePageTurn(int direction) {
    	// Must only be called after pageTimer has been created, as highlightArrow does.
    	pageTimer.schedule(new RefreshTimerTask(this, direction), 1200);
    }

    /**
     * Tracks the enlarged item under a drag and, on drop, sends the dragged and hovered ids to the
     * provider; each view has its own instance and therefore its own hoveredView.
     */
    final class GridDragListener implements View.OnDragListener {
        private ProductListFragment fragment;       
        private View hoveredView = null;
		private int dragX = 0;
		private int dragY = 0;

        private GridDragListener() {
            fragment = ProductListFragment.this;
        }

    	private void highlightAt(int x, int y) {
    	    // pointToPosition returns -1 when the point is not over any item, and the current
    	    // highlight is then left as it is.
    	    if (fragment.productGrid.pointToPosition(x, y) == -1) {
    	    	return;
    	    }
    	    Cursor crsr = (Cursor) fragment.productAdapter.getItem(fragment.productGrid.pointToPosition(x, y));
        	// Adapter positions become child indexes by subtracting the first visible position,
        	// because the grid only holds children for the rows on screen.
        	View toBeDraggedOn = fragment.productGrid.getChildAt(crsr.getPosition() - fragment.productGrid.getFirstVisiblePosition()); 	   	
     	    if (toBeDraggedOn != null && hoveredView != null && !toBeDraggedOn.equals(hoveredView)) {
     	    	//hover moved to another view
        	}
     	    else if (toBeDraggedOn != null && hoveredView == null) {
     	    	//newly hovered on drop target
     	    }
     	    else if (toBeDraggedOn == null && hoveredView != null) {
     	    	//moved off from previously hovered view
     	    }
     	    else {
     	    	// Reached when the hovered view has not changed, or when both views are null, so
     	    	// nothing is rescaled.
     	    	return;
     	    }
 	    	if (hoveredView != null) {
 	    		hoveredView.setScaleX(1f);
 	    		hoveredView.setScaleY(1f);
 	    		hoveredView.setBackgroundDrawable(null);
 	    	}
 	    	if (toBeDraggedOn != null) {
 	    		// The item under the pointer grows to 1.5 times its size, and the previous one was
 	    		// restored just above.
 	    		toBeDraggedOn.setScaleX(1.5f);
 	    		toBeDraggedOn.setScaleY(1.5f);
 	    	}
	    	hoveredView = toBeDraggedOn;
       }

		@Override
		public boolean onDrag(View v, DragEvent event) {
	 	    event.getLocalState();
			// Any exception while reading the coordinates consumes the event without further
			// handling.
			try {
				dragX = (int)event.getX();
				dragY = (int)event.getY();
			} catch (NumberFormatException e) {
				return true;	
			} catch (Exception e) {
				return true;
			}
			switch (event.getAction()) {
	        case DragEvent.ACTION_DRAG_STARTED:
	        	// The tag is compared by identity with ==, and returning false here stops this
	        	// view from getting the rest of this drag.
	        	if (v.getTag() == fragment.selectedProductId) {
	        		return false;
	        	}
	            break;
	        case DragEvent.ACTION_DRAG_ENTERED:
	        	break;
	        case DragEvent.ACTION_DRAG_EXITED:
	        	return true;
		    case DragEvent.ACTION_DRAG_LOCATION:
		    	// Over the grid the hovered item is enlarged; over an arrow, edge dragging starts
		    	// and a page turn is scheduled.
		    	if (v == fragment.productGrid) {
		    		dragX = (int) event.getX();
		    		dragY = (int)event.getY();

		    		//highlight hovered view
		    		highlightAt(dragX, dragY);
		    	}
		    	else if (v == fragment.leftArrow) {
		    		fragment.edgeDragging = true;
		    		fragment.highlightArrow(0);
		    	} 
		    	else if (v == fragment.rightArrow) {
		    		fragment.edgeDragging = true;
		    		fragment.highlightArrow(1);
		    	}
	            break;
	        case DragEvent.ACTION_DROP:
	    		dragX = (int) event.getX();
	    		dragY = (int)event.getY();
	            	
	    		highlightAt(dragX, dragY);
		    		
	        	if (hoveredView != null) {
	    	    	//remove highlight
	    	        hoveredView.setScaleX(1f);
	    	        hoveredView.setScaleY(1f);
	    	        hoveredView.setBackgroundDrawable(null);

		        	// Both ids must parse as positive integers. For example, hovered tag 12 and
		        	// selected "7" give the URI path /12/7/1 with empty values, so the ids travel
		        	// only in the path.
		        	if (hoveredView.getTag() != null 
		        			&& Integer.parseInt(hoveredView.getTag() + "") > 0
		        			&& Integer.parseInt(fragment.selectedProductId) > 0) {
						String hovered = "" + hoveredView.getTag();
						String selected = fragment.selectedProductId;
						//swap collection order
						ContentValues values = new ContentValues();
						Uri uri = Uri.parse(DataProvider.itemUri + "/" + hovered + "/" + selected + "/" + 1);
						App.context.getContentResolver().update(uri, values, null, null);
	                }
	        	}
	        	else return false;

	        	break;
	        case DragEvent.ACTION_DRAG_ENDED:
	        	dragX = (int) event.getX();
	        	dragY = (int)event.getY();
	            // release hover highlight
	        	if (hoveredView != null) {
		        	if (hoveredView != null) {
		    	    	//remove highlight
		    	        hoveredView.setScaleX(1f);
		    	        hoveredView.setScaleY(1f);
		    	        hoveredView.setBackgroundDrawable(null);
		        	}
	        	}
	        	else return false;
	        	
	    		fragment.selectedProductId = "";
	    		fragment.dragActive = false;
	    		break;
	        default:
	            return false;
	    }

		return true;
	}
     }	

    /******************************/
    /*        gestures            */
    /******************************/

    public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        private ProductListFragment fragment;
        /**
         * These defaults are replaced in the constructor by the device's scaled touch slop and
         * minimum fling velocity.
         */
        private int touchSlop = 120;
        private int minFlingVelocity = 200;

        public SwipeListener() {
            super();
            fragment = ProductListFragment.this;
            
            final ViewConfiguration vc = ViewConfiguration.get(getActivity());
            touchSlop = vc.getScaledTouchSlop();
	        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        }

        @Override
        public final boolean onDown(MotionEvent e) {
        	// Returning false from onDown leaves the touch to the grid's own handling.
        	return false;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean swiped = false;
            // A swipe to the left moves to the next page and a swipe to the right moves to the
            // previous one. For example, with a slop of 16 px, a fling from x 400 to x 200 at 1500
            // px/s turns to the next page; vertical flings are consumed but do nothing.
            if ((e1.getX() - e2.getX()) > touchSlop && Math.abs(velocityX) > minFlingVelocity) {
                fragment.changePage(1);
                swiped = true;
            }
            else if ((e2.getX() - e1.getX()) > touchSlop && Math.abs(velocityX) > minFlingVelocity) {
                fragment.changePage(0);
                swiped = true;
            }
            else if ((e1.getY() - e2.getY()) > touchSlop && Math.abs(velocityY) > minFlingVelocity) {
                swiped = true;
            }
            else if ((e2.getY() - e1.getY()) > touchSlop && Math.abs(velocityY) > minFlingVelocity) {
                swiped = true;
            }
            return swiped;
        }
    }

    /**
     * Drag shadow that draws the view and then a translucent yellow disc over it.
     */
    public static final class HighlightShadowBuilder extends View.DragShadowBuilder {

        public HighlightShadowBuilder(View view) {
            super(view);
        }

        @Override
        public final void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
            Paint pt = new Paint();
            pt.setStyle(Paint.Style.FILL);
            pt.setColor(Color.YELLOW);
            // Alpha 80 out of 255 keeps the view visible beneath the yellow.
            pt.setAlpha(80);
            float centerX = canvas.getWidth() / 2;
            float centerY = canvas.getHeight() / 2;
            // With the fixed 180 x 180 shadow set below, the centre is 90,90 and the radius is 90,
            // so the disc fills the square.
            float radius = (Math.max(centerX, centerY));
		    Path path = new Path();
		    path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            canvas.drawPath(path, pt);
        }
        @Override
        public final void onProvideShadowMetrics(Point size, Point touch) {
            int side = 180;
            // The touch point at 115,115 sits below and to the right of the shadow's centre at
            // 90,90, so the shadow appears up and to the left of the finger.
            int touchX = 115;
            int touchY = touchX;
            size.set(side, side);
            touch.set(touchX, touchY);
        }
    }
    
}
