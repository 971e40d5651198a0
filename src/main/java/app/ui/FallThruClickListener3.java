/*
 * On click, opens DepartmentListActivity with the boolean extra "fallThru" set to true; the Intent
 * is built from App.context but started from the HostActivity given at construction.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.App;

final class FallThruClickListener3 implements View.OnClickListener {
	private HostActivity activity;

	FallThruClickListener3(HostActivity patientListActivity) {
		activity = patientListActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		Intent ohHeyIntent = new Intent(App.context,
				DepartmentListActivity.class);
		ohHeyIntent.putExtra("fallThru", true);
		activity.startActivity(ohHeyIntent);
	}
}
