/*
 * On click, takes ReportExporter.copyRows of the shift listing adapter's current cursor and runs a
 * ReportExporter task labelled DrawerReconciliations. The task runs on the shared thread pool
 * instead of the serial AsyncTask queue.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

/**
 * Handles click on export button
 *
 */
final class ExportClickListener3 implements View.OnClickListener {
	private ShiftListingFragment shiftListingFragment;

	ExportClickListener3(ShiftListingFragment salesReportFragment) {
		shiftListingFragment = salesReportFragment;
	}
	@Override
	public final void onClick(View dv) {
		ReportExporter xptTask = new ReportExporter(shiftListingFragment.getActivity(), 
				"DrawerReconciliations");
		xptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ReportExporter.copyRows(shiftListingFragment.adapter.getCursor()));
	}
}
