/*
 * Toggles the report's interval sort between ascending and descending, always keeping customer
 * ascending as the second key, and then reloads the customer totals.
 */
package app.ui;

import android.view.View;

final class SortByIntervalListener implements View.OnClickListener{
	private ReportFragment model;	
	   /** Constructor */
    SortByIntervalListener(ReportFragment model) {
        this.model = model;
    }
	
	@Override
	public final void onClick(View v) {
		// Any order other than ascending interval switches to ascending, so the first click from
		// any other order gives "interval ASC, customer ASC".
		if ( model.orderByCustomer.contains("interval ASC, ")){
			  //switch to descending
			model.orderByCustomer = "interval DESC, ";
			model.orderByInterval = "customer ASC";
		}else {
			//switch to ascending
			model.orderByCustomer = "interval ASC, ";
			model.orderByInterval = "customer ASC";
		}
		model.orderBy = model.orderByCustomer + model.orderByInterval;
		model.loadCustomerTotals();
	}
}
