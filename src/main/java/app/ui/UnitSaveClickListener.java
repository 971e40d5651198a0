/*
 * Checks the description typed in UnitOfMeasureDetailActivity and saves it at exchangeUri,
 * inserting in add mode and otherwise updating the row for itemId. It then sets RESULT_OK and
 * closes the detail screen.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

final class UnitSaveClickListener implements View.OnClickListener {
	private UnitOfMeasureDetailActivity activity;

	UnitSaveClickListener(final UnitOfMeasureDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View savecontainer) {
		final ContentValues values = new ContentValues();

		final String desc = activity.descriptionField.getText().toString();

		// Blank or whitespace-only text shows a top-centered toast and saves nothing; a saved
		// value keeps its surrounding spaces.
		if (desc.trim().equalsIgnoreCase("")) {
			final Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.unitofmeasure_enter_desc), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			return;
		}

		values.put("desc", desc);

		// Any mode other than "add" (trimmed, in any case) updates exchangeUri/itemId.
		if (activity.mode.trim().equalsIgnoreCase("add")) {
			activity.getContentResolver().insert(DataProvider.exchangeUri, values);

		} else {
			final Uri unitUri = Uri.parse(DataProvider.exchangeUri + "/" + activity.itemId);
			activity.getContentResolver().update(unitUri, values, null, null);

		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
