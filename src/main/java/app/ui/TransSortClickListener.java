/*
 * Click handler that rewrites the static sort order shared through DailyTotalsFragment for the
 * transactions column, then has that fragment rebuild its totals table.
 */
package app.ui;

import android.view.View;

final class TransSortClickListener implements View.OnClickListener
{
    private DailyTotalsFragment host;

    TransSortClickListener(DailyTotalsFragment host)
    {
        this.host = host;
    }

    // Toggles the transactions column between ascending and descending order
    @Override
    public final void onClick(View v) {
        // A sort on any other column switches to transactions ascending; a repeat click flips
        // direction, so "order_total_trans ASC" becomes DESC.
        if( DailyTotalsFragment.sortOrder.contains("order_total_trans")  ){
            if( DailyTotalsFragment.sortOrder.contains("DESC")  ){
                DailyTotalsFragment.sortOrder = "order_total_trans ASC";
            }else
                DailyTotalsFragment.sortOrder = "order_total_trans DESC";
        }else {
                DailyTotalsFragment.sortOrder = "order_total_trans ASC";
        }

        // The static field is set before this call.
        host.showTotalsTable();
    }
}
