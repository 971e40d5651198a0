/*
 * Click handler that opens FoodIconActivity for a result under request code 3, which the dialog
 * reads as an icon choice.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class IconIntentClickListener implements View.OnClickListener {

	private ProductImageDialog activity;
	
	IconIntentClickListener(ProductImageDialog activity) {
		this.activity = activity;
    }
	
	@Override
    public final void onClick(final View v) {
		activity.startActivityForResult(new Intent(activity, FoodIconActivity.class), 3);
    }

}
