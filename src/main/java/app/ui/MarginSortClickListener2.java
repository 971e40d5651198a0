/*
 * Click handler that rewrites the static sort order shared through DailyTotalsFragment for the
 * margin column, then has that fragment rebuild its totals table.
 */
package app.ui;

import android.view.View;

final class MarginSortClickListener2 implements View.OnClickListener
{
    private DailyTotalsFragment host;

    MarginSortClickListener2(DailyTotalsFragment host)
    {
        this.host = host;
    }

    // Toggles the margin column between ascending and descending order
    @Override
    public final void onClick(View v) {
        // A sort on any other column switches to margin ascending; a repeat click flips direction,
        // so "order_total_margin ASC" becomes DESC.
        if( DailyTotalsFragment.sortOrder.contains("order_total_margin")  ){
            if( DailyTotalsFragment.sortOrder.contains("DESC")  ){
                DailyTotalsFragment.sortOrder = "order_total_margin ASC";
            }else
                DailyTotalsFragment.sortOrder = "order_total_margin DESC";
        }else {
            DailyTotalsFragment.sortOrder = "order_total_margin ASC";
        }

        // The static field is set before this call.
        host.showTotalsTable();
    }
}
