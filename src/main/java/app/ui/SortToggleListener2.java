/*
 * Toggles a ShiftListingFragment's list between ascending and descending order on the desc column,
 * then reloads it. Each click rebuilds orderBy from the two parts, keeping activity_date ascending
 * as the tiebreak. It then shows the progress bar, hides the list and restarts loader 0 with the
 * fragment as its callbacks.
 */
package app.ui;

import android.view.View;

/*package-local*/ final class SortToggleListener2 implements View.OnClickListener
{
	private ShiftListingFragment fragment;

	/*package-local*/ SortToggleListener2 (ShiftListingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void onClick (View view)
    {
        // Any descOrder that lacks the ascending clause switches to ascending.
        if (fragment.descOrder.contains("desc ASC, "))
        {
            fragment.descOrder = "desc DESC, ";
            fragment.dateOrder = "activity_date ASC";
        }

        else
        {
            fragment.descOrder = "desc ASC, ";
            fragment.dateOrder = "activity_date ASC";
        }

        // For example, after a switch to descending, orderBy reads "desc DESC, activity_date ASC".
        fragment.orderBy = fragment.descOrder + fragment.dateOrder;
		ShiftListingFragment fragment2 = this.fragment;
		fragment2.progressBar.setVisibility(View.VISIBLE);
		fragment2.shiftTotalsList.setVisibility(View.GONE);
		// restartLoader drops the old loader's data and asks the fragment to create a fresh loader
		// for id 0.
		fragment2.getLoaderManager().restartLoader(0, null, fragment2);
    }
}
