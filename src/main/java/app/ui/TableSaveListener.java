/*
 * Validates the table edit form, saves the table through the content resolver and returns its id,
 * number and description to the caller. A blank description or number stops the save with a toast
 * at the top of the screen. Blank floor and seats are saved as "0", and the in/out check box as
 * "1" or "0". An "add" action inserts a new row; any other action updates the row for
 * activity.tableId. A positive id finishes the activity with RESULT_OK; otherwise a toast asks for
 * a unique table number.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

final class TableSaveListener
        implements View.OnClickListener {

    private TableEditActivity activity;

    TableSaveListener(TableEditActivity target) {
        activity = target;
    }

    public final void onClick(View view) {
        ContentValues values = new ContentValues();
        Resources resources;
        Uri serviceUri;
        Long tableId;
        String text;
        Intent intent;

        text = activity.descEdit.getText().toString();
        // Whitespace-only input counts as blank, but the untrimmed text is what gets saved.
        if (text.trim().equalsIgnoreCase("")) {
            resources = activity.getResources();
            text = resources.getString(R.string.tablesvc_enter_desc);
            final Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        } else {
            final String desc = text;
            values.put("desc", text);
            text = activity.nbrEdit.getText().toString();
            if (text.trim().equalsIgnoreCase("")) {
                resources = activity.getResources();
                text = resources.getString(R.string.tablesvc_enter_nbr);
                final Toast toast2 = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast2.show();
            } else {
                final String nbr = text;
                values.put("table_nbr", text);
                text = activity.floorEdit.getText().toString();
                if (text.trim().equalsIgnoreCase("")) {
                    text = "0";
                }
                values.put("table_floor", text);
                text = activity.seatsEdit.getText().toString();
                String inOut;
                if (text.trim().equalsIgnoreCase("")) {
                    text = "0";
                }
                values.put("table_seats", text);
                if (activity.inOutCheck.isChecked()){
                    inOut="1";
                } else {
                    inOut="0";
                }
                values.put("table_in_out", inOut);
                // Starts at 0, so a failed insert or update leaves a non-positive id and takes the
                // error branch below.
                tableId = Long.parseLong("0");
                try {
                    if (activity.action.trim().equalsIgnoreCase("add")) {
                        serviceUri = DataProvider.recurringUri;
                        final ContentResolver contentResolver = activity.getContentResolver();
                        Uri newUri = contentResolver.insert(serviceUri, values);
                        // The new row id is the last path segment of the returned URI. A null URI
                        // or a non-numeric segment throws, is logged below and leaves tableId at
                        // 0.
                        tableId = Long.parseLong(newUri.getLastPathSegment());
                    } else {
                        // Edits address the existing row by appending its id to the base URI.
                        serviceUri = Uri.parse(DataProvider.recurringUri + "/" + activity.tableId);
                        final ContentResolver cr = activity.getContentResolver();
                        cr.update(serviceUri, values, null, null);
                        tableId = activity.tableId;
                    }
                } catch (Exception e) {
                    final String screenName = activity.screenName;
                    Log.e(screenName, "Table save failed", e);
                }
                // On the update path the id is activity.tableId itself, so a non-positive stored
                // id also shows the error toast.
                if (tableId > 0L) {
                    intent = new Intent();
                    intent.putExtra("tableId", tableId);
                    intent.putExtra("tableNbr", nbr);
                    intent.putExtra("tableDesc", desc);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    resources = activity.getResources();
                    String pendingError = resources.getString(R.string.tablesvc_unique_nbr_reqd);
                    final Toast toast4 = Toast.makeText(activity, pendingError, Toast.LENGTH_LONG);
                    toast4.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast4.show();
                }
            }
        }
    }
}
