/*
 * Shows category names in a RecyclerView, one row per string, and forwards taps and long presses
 * on a row to listener objects held by the adapter. onCreateViewHolder inflates a row and gives
 * the holder a reference back to the adapter. Each holder registers itself as its row's click and
 * long-click handler and reads the adapter's listener fields only when an event arrives, so
 * listeners set after rows exist are still used. onBindViewHolder writes the string at the bound
 * position into the row's text view.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.dradetro.android.espresso.R;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
	 
    /**
     * Kept by reference rather than copied, so the row count and text follow this list as it is
     * when the RecyclerView next asks.
     */
    private ArrayList<String> items;
	/**
	 * Typed as ProductListFragment but read in the holder as OnItemClickListener and
	 * OnItemLongClickListener, so that fragment implements both interfaces. Either field may be
	 * null, and then that gesture does nothing.
	 */
	public ProductListFragment clickListener;
	public ProductListFragment longClickListener;
 
    public static final class CategoryViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
 
        private TextView itemNameView;
        private CategoryAdapter adapter;
 
        public CategoryViewHolder(View itemView, CategoryAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The holder needs the adapter so it can look up the current listeners when a click
            // arrives.
            this.adapter = adapter;
            itemNameView = (TextView) itemView.findViewById(R.id.categorydesc);
        }
 
        public final void setItemName(CharSequence name) {
            itemNameView.setText(name);
        }
 
        public final CharSequence getItemName() {
            return itemNameView.getText();
        }
 
        @Override
        public final void onClick(View v) {
            final CategoryAdapter.OnItemClickListener listener;
            listener = adapter.clickListener;
            if (listener != null) {
                getPosition();
                // The listener gets the whole holder and can read the row text through
                // getItemName.
                listener.onItemClick(this);
            }
        }
 
        @Override
        public final boolean onLongClick(View v) {
        	final CategoryAdapter.OnItemLongClickListener listener;
            listener = adapter.longClickListener;
            if (listener != null) {
                getPosition();
                listener.onItemLongClick(this);
            }    
            // Returning false leaves the long press unconsumed, so the view system can still
            // deliver a normal click when the finger lifts.
            return false;
        }
    }
 
    public static interface OnItemClickListener {
        public void onItemClick(CategoryViewHolder item);
    }
    public static interface OnItemLongClickListener {
        public void onItemLongClick(CategoryViewHolder item);
    }
    
    public CategoryAdapter(ArrayList<String> items) {
        this.items = items;
    }
 
    @Override
    public final int getItemCount() {
        return items.size();
    }
 
    @Override
    public final CategoryViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        View itemView = inflater.inflate(R.layout.productlistrowcategories,
                recyclerView, false);
        return new CategoryViewHolder(itemView, this);
    }
 
    @Override
    public final void onBindViewHolder(CategoryViewHolder viewHolder, int position) {
        // The adapter position is used directly as the list index, so position 0 shows
        // items.get(0).
        String category = items.get(position);
		viewHolder.setItemName(category);
    }
 }
