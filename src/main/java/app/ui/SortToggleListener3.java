/*
 * Flips the amount sort direction in ShiftListingFragment's order clause and restarts loader 0 so
 * the list is queried again in the new order.
 */
package app.ui;

import android.view.View;
import android.view.View.OnClickListener;

final class SortToggleListener3 implements OnClickListener {
	private ShiftListingFragment owner;
	
	SortToggleListener3(ShiftListingFragment owner){
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {

		// toggle the amount sort direction
		if (owner.descOrder.contains("amount ASC, ")) {
			owner.descOrder = "amount DESC, ";
			owner.dateOrder = "desc ASC";
		}else{
			owner.descOrder = "amount ASC, ";
			owner.dateOrder = "desc ASC";
		}

	    // After toggling from ascending this gives "amount DESC, desc ASC", with description
	    // always the ascending tie-breaker.
	    owner.orderBy = owner.descOrder + owner.dateOrder;

	    ShiftListingFragment list = owner;
	    // The spinner stays visible and the list hidden until the loader delivers its result.
	    owner.progressBar.setVisibility(View.VISIBLE);
	    owner.shiftTotalsList.setVisibility(View.GONE);
	    owner.getLoaderManager().restartLoader(0, null, list);
	    
		
	}
}
