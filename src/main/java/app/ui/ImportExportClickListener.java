/*
 * Runs the import/export screen's action button. It shows the progress bar, hides the button, then
 * acts on whichever radio is checked. Import turns the text field into a DocumentFile and hands it
 * to the fragment. Export makes a folder and starts the fragment's ExportTask on the thread pool.
 * Sample loads the sample menu. Views are reached through the fragment's static fields.
 */
package app.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.view.View;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class ImportExportClickListener implements View.OnClickListener {
    private MenuImportExportFragment fragment;

    ImportExportClickListener(MenuImportExportFragment _fragment) {
        this.fragment = _fragment;
    }

    public final void onClick(View view) {
        MenuImportExportFragment.progressBar.setVisibility(View.VISIBLE);
        MenuImportExportFragment.actionButton.setVisibility(View.GONE);
        // If none of the three radios is checked, the progress bar stays visible and the action
        // button stays hidden.
        if (fragment.importRadio.isChecked()) {
            // From API 21 the field text is parsed as a Uri; on older versions it is treated as a
            // filesystem path.
            if (MenuImportExportFragment.isLollipopOrLater) {
                Uri importFileUri = Uri.parse(MenuImportExportFragment.importFileNameView.
                        getText().toString());
                DocumentFile importFile = DocumentFile.fromSingleUri(fragment.getActivity(),
                        importFileUri);
                fragment.importFile(importFile);
            } else {
                File importFile = new File(MenuImportExportFragment.importFileNameView.getText().
                        toString());
                fragment.importFile(DocumentFile.fromFile(importFile));
            } //if
        } else if (fragment.exportRadio.isChecked()) {
                File exportFolder;
                // KitKat and later export into the app's private files directory; older versions
                // use the public Downloads folder.
                if (!MenuImportExportFragment.isPreKitKat) {
                    exportFolder = new File(App.context.getFilesDir(), "superfastpos_menus");
                } else {
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "superfastpos_menus");
                } //if
                //noinspection ResultOfMethodCallIgnored
                exportFolder.mkdirs();
                exportFolder.getPath();
                // mkdirs returns false for a folder that already exists, so this exists() check,
                // not mkdirs' result, decides whether to export.
                if (exportFolder.exists()) {
                    // key 0 holds the export folder
                    Map<Integer, File> exportParams = new HashMap<>();
                    // The task's exportMenu only exports when key 0 is present.
                    exportParams.put(0, exportFolder);

                    // ExportTask is an inner class, so it must be created through a fragment
                    // instance.
                    MenuImportExportFragment.ExportTask exportTask = fragment.new ExportTask();

                    // Runs on the shared thread pool, so it can run alongside other AsyncTasks
                    // instead of queuing behind them.
                    exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exportParams);
                } else {
                    // The folder is unavailable, so the busy state is undone and the button
                    // returns for another try.
                    MenuImportExportFragment.progressBar.setVisibility(View.GONE);
                    MenuImportExportFragment.actionButton.setVisibility(View.VISIBLE);
                } //if

                // The export event is sent whether or not the folder could be created.
                Tracker t = ((App) fragment.getActivity().getApplication()).
                        getTracker(App.TrackerId.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(fragment.screenName)
                        .setAction(fragment.getResources().getString(R.string.
                                GAV_ImportExport_export_action))
                        .setLabel(fragment.getResources().getString(R.string.GAV_ImportExport_export))
                        .build());
        } else if (fragment.importSampleRadio.isChecked()) {
            fragment.loadSampleMenu();
        } //if
    } //onClick
} //ImportExportClickListener
