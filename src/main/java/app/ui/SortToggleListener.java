/*
 * Flips the inventory fragment's sort between ascending and descending on desc and copies it into
 * currentSortOrder, where onCreateLoader reads it. It then shows the progress bar in place of the
 * list and restarts loader 0, so rows reload in the new order.
 */
package app.ui;

import android.app.LoaderManager;
import android.view.View;

final class SortToggleListener implements View.OnClickListener{

    private InventoryListingFragment fragment;

    SortToggleListener(InventoryListingFragment a){
        this.fragment = a;
    }


    @Override
    public final void onClick(View v) {
        if(fragment.sortOrder.contains("desc ASC ")){
            fragment.sortOrder = "desc DESC ";
        }else{
            fragment.sortOrder = "desc ASC ";
        }

        fragment.currentSortOrder = fragment.sortOrder;

        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.productList.setVisibility(View.GONE);

        LoaderManager loaderMgr = fragment.getLoaderManager();
        loaderMgr.restartLoader(0, null, fragment);
    }
}
