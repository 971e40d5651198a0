package app.ui;

import android.os.AsyncTask;
import android.view.View;

final class TransactionListingClickListener implements View.OnClickListener {
  private TransactionsFragment fragment;

  @Override
  public final void onClick(View view)
  {
    ReportExporter task = new ReportExporter(this.fragment.getActivity(), "TransactionListing");
    // Runs the transaction listing on the shared thread pool, off the UI thread, over a copy of
    // the rows of the adapter's current cursor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ReportExporter.copyRows(this.fragment.transactionsAdapter.getCursor()));
  }

  TransactionListingClickListener(TransactionsFragment fragment) {
    this.fragment = fragment;
  }
}
