package app.ui;

import android.os.AsyncTask;
import android.view.View;

final class SalesByDeptClickListener implements View.OnClickListener {

    private SalesReportFragment owner;

    SalesByDeptClickListener(final SalesReportFragment owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        ReportExporter task = new ReportExporter(owner.getActivity(),
                "SalesbyDept");
        // Runs on the shared thread pool, not the serial executor, with a copy of the rows of the
        // totals adapter's current cursor as its only argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                ReportExporter.copyRows(owner.totalsAdapter.getCursor()));
    }

}
