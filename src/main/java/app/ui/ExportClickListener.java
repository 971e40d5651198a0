/*
 * On click, copies the rows of the listing adapter's current cursor with ReportExporter.copyRows
 * and exports them under the name InventoryListing in a background ReportExporter task.
 */
package app.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

// Listener for export icon click
final class ExportClickListener implements View.OnClickListener{

    private InventoryListingFragment fragment;

    ExportClickListener(InventoryListingFragment a){
        this.fragment = a;
    }

    @Override
    public final void onClick(View v) {
        final Cursor finalCursor = fragment.adapter.getCursor();
        ReportExporter salesByDept = new ReportExporter(fragment.getActivity(), "InventoryListing");
        // THREAD_POOL_EXECUTOR lets the export run alongside other AsyncTasks instead of queueing
        // behind them.
        salesByDept.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ReportExporter.copyRows(finalCursor));
    }
}
