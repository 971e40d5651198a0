/*
 * Handles the save button of DepartmentDetailActivity2. It rejects a blank description, then
 * either inserts a new row or updates the row for the activity's itemId through the content
 * resolver, and closes the activity with RESULT_OK.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

final class SaveDepartmentListener implements OnClickListener {

	private DepartmentDetailActivity2 activity;
	
	SaveDepartmentListener(DepartmentDetailActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
	
        ContentValues values = new ContentValues();

		String ledgerName = activity.descField.getText().toString();

		// Whitespace-only input counts as blank: a toast appears at the top and the method
		// returns, so nothing is written and the activity stays open.
		if (ledgerName.trim().equalsIgnoreCase("")) {
			

			Toast t=Toast.makeText(activity, activity.getResources().getString(R.string.menucategory_enter_desc), Toast.LENGTH_LONG);
	        t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);

	        t.show();
	        return;
		}else{
			values.put("desc", ledgerName);
		}

    	// The same trimmed, case-insensitive "add" check as the activity's load step, so both
    	// treat a given mode alike.
    	if (activity.mode.trim().equalsIgnoreCase("add")) {
    			activity.getContentResolver().insert(DataProvider.ledgerUri, values);
    	} else {
    		Uri uri = Uri.parse(DataProvider.ledgerUri + "/" + activity.itemId);
   			activity.getContentResolver().update(uri, values, null, null);
    	}
        activity.setResult(Activity.RESULT_OK);
    	activity.finish();
    
	}
}
