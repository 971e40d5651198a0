/*
 * When the import file field is tapped, opens a system chooser for any file type, with the result
 * going to the shared ReportActivity under request code 2. If no app can handle the intent, it
 * starts the app's own FileImportActivity with the same request code.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

final class ImportFileChooserListener implements View.OnClickListener {
    private MenuImportExportFragment fragment;

    ImportFileChooserListener(MenuImportExportFragment _fragment) {
        this.fragment = _fragment;
    }

    public final void onClick(View view) {
        ReportActivity activity = MenuImportExportFragment.reportActivity;
        Intent target = FileUtils.createOpenIntent("*/*");
        Intent intent = Intent.createChooser(target, activity.getString(R.string.chooser_title));
        try {
            // Both launches use request code 2, so the activity receives the same code whichever
            // path ran.
            activity.startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException error) {
            // no file chooser available: the app's own file browser
            activity.startActivityForResult(new Intent(activity, FileImportActivity.class), 2);
        } //catch
    } //onClick
} //ImportFileChooserListener
