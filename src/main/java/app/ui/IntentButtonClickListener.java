/*
 * Click handler that launches ShapePickerActivity under request code 4; the dialog's
 * onActivityResult reads the picked shape from "result".
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class IntentButtonClickListener implements View.OnClickListener {

	private ProductImageDialog activity;
	
	IntentButtonClickListener(ProductImageDialog activity) {
		this.activity = activity;
    }
	
	@Override
    public final void onClick(final View v) {
		activity.startActivityForResult(new Intent(activity, ShapePickerActivity.class), 4);
    }

}
