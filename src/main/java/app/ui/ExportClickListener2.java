/*
 * Handles a tap on the report's export button: it passes the cursor behind the fragment's totals
 * table through ReportExporter.copyRows and runs a ReportExporter named "SalesbyProduct" on the
 * shared AsyncTask thread pool.
 */
package app.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

final class ExportClickListener2 implements View.OnClickListener {
	
	private ProductTotalsFragment2 owned;
	
	ExportClickListener2(ProductTotalsFragment2 owned)
	{
		this.owned = owned;
	}

	@Override
	public final void onClick(View v) {
		ReportExporter reportExporter = new ReportExporter(owned.getActivity(),
				"SalesbyProduct");
		Cursor data = owned.totalsAdapter.getCursor();
		reportExporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				ReportExporter.copyRows(data));
	}
}
