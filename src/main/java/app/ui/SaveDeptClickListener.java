package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

/**
 * Implementation of {@link View.OnClickListener} for saving the department.
 * 
 */
final class SaveDeptClickListener implements View.OnClickListener {

    /* The Activity that owns this listener. */
    private DepartmentDetailActivity activity;

    SaveDeptClickListener(DepartmentDetailActivity owner) {
        this.activity = owner;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        /*
         * Create the ContentValues.
         */
        final ContentValues values = new ContentValues();

        /*
         * Make sure the description is not empty.
         */
        final String desc = this.activity.description.getText().toString();
        // An empty or whitespace-only description blocks the save; nothing is written.
        if (desc.trim().equalsIgnoreCase("")) {

            final String msg = this.activity.getResources().getString(R.string.dept_enter_desc);

            /* Get the toast and display it. */
            final Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

        } else {

            /* Add the ContentValues. */
            values.put("desc", desc);

            /*
             * Perform the save.
             */
            if (this.activity.mode.trim().equalsIgnoreCase("add")) {
                this.activity.getContentResolver().insert(DataProvider.accountUri, values);
            } else {

                /*
                 * Update the existing department in the content provider.
                 */
                final Uri uri = Uri.parse(DataProvider.accountUri + "/" + this.activity.id);
                // The update count is not checked; RESULT_OK is set and the screen closes in both
                // branches.
                this.activity.getContentResolver().update(uri, values, null, null);
            }

            /* Set the result. */
            this.activity.setResult(Activity.RESULT_OK);

            /* Finish the dialog. */
            this.activity.finish();
        }
    }

}
