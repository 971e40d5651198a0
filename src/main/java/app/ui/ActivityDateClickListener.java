package app.ui;

import android.view.View;

final class ActivityDateClickListener implements View.OnClickListener {
	private ShiftListingFragment owner;

	ActivityDateClickListener(ShiftListingFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// Flips the activity_date direction; desc ascending breaks ties.
		if (owner.descOrder.contains("activity_date ASC, ")) {
			owner.descOrder = "activity_date DESC, ";
		} else {
			owner.descOrder = "activity_date ASC, ";
		}
		owner.dateOrder = "desc ASC";
		owner.orderBy = owner.descOrder + owner.dateOrder;
		owner.progressBar.setVisibility(View.VISIBLE);
		owner.shiftTotalsList.setVisibility(View.GONE);
		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
