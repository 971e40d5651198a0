package app.ui;

import android.database.Cursor;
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
        // Runs on the shared thread pool, not the serial executor, with the totals adapter's
        // current cursor as its only argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Cursor[]{owner.totalsAdapter.getCursor()});
    }

}
