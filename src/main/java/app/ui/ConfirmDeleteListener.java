package app.ui;

import android.content.DialogInterface;

/**
 * OK in the table delete confirmation: deletes the table whose id was captured when the dialog
 * was built.
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private TableServiceListActivity activity;
    private long tableId;

    ConfirmDeleteListener(TableServiceListActivity activity, long tableId) {
        this.activity = activity;
        this.tableId = tableId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TableServiceListActivity.deleteTable(activity, tableId);
    }
}
