/*
 * On click, copies the rows of the report's totalsAdapter cursor and exports them on the
 * thread-pool executor through a ReportExporter named "SalesbyCustomer".
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

final class SalesByCustomerClickListener implements View.OnClickListener {

	private ReportFragment report;

	SalesByCustomerClickListener( ReportFragment report){
		this.report=report;
	}

	@Override
	public final void onClick(View v) {

		ReportExporter task=new ReportExporter(report.getActivity(), "SalesbyCustomer");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ReportExporter.copyRows(report.totalsAdapter.getCursor()));
		
	}
}
