/*
 * Screen for moving the menu in and out of the database. A radio group picks export, import from a
 * chosen file, or loading the sample menu, and one action button runs the choice through
 * ImportExportClickListener. Import and export run as AsyncTasks on the thread pool and report
 * back through showResult, which replaces the progress bar with result text and a reset button.
 * Views are kept in static fields so the listeners and the static ImportTask can reach them; each
 * onCreateView overwrites them. Screen views and events go to the app tracker, and outcomes are
 * logged through a content provider insert.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MenuImportExportFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MenuImportExportFragment.class.getSimpleName();
    /**
     * Read once at class load; it selects whether import reads the field as a document Uri or as a
     * file path.
     */
    static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;
    static final boolean isPreKitKat;

    static {
        if (Build.VERSION.SDK_INT >= 14) {
            int sdkVersion = Build.VERSION.SDK_INT;
        }
        // True below API 19; it picks the export folder and whether sharing uses a file Uri or a
        // FileProvider Uri.
        isPreKitKat = Build.VERSION.SDK_INT < 19;
    }

    RadioButton exportRadio;
    RadioButton importRadio;
    RadioButton importSampleRadio;
    RadioGroup modeGroup;
    /**
     * Static and reassigned on every onCreateView, so they always refer to the most recently
     * inflated layout.
     */
    public static TextView importFileNameView;
    private TextView fileLabelView;
    public static Button actionButton;
    static Button resetButton;
    public static TextView resultView;
    public static ProgressBar progressBar;
    static ReportActivity reportActivity;

    /**
     * Starts as the class name and is replaced by a localised title in onAttach.
     */
    String screenName = TAG;

    private Resources resources;
    private String importLabel;
    private String exportLabel;
    private String loadSampleLabel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menuimportexportfragment, container, false);

        // The hosting activity must be a ReportActivity, or this cast throws.
        reportActivity = (ReportActivity) getActivity();
        resources = reportActivity.getResources();
        importLabel = resources.getString(R.string.importbuttonimport);
        exportLabel = resources.getString(R.string.importbuttonexport);
        loadSampleLabel = resources.getString(R.string.importbuttonloadsample);
        exportRadio = rootView.findViewById(R.id.radioExport);
        importRadio = rootView.findViewById(R.id.radioImport);
        importSampleRadio = rootView.findViewById(R.id.radioImportSample);
        modeGroup = rootView.findViewById(R.id.radioGroupImportExport);
        importFileNameView = rootView.findViewById(R.id.importFileName);
        fileLabelView = rootView.findViewById(R.id.importFileLabel);
        actionButton = rootView.findViewById(R.id.btnImportExport);
        resetButton = rootView.findViewById(R.id.btnImportExportReset);
        resultView = rootView.findViewById(R.id.importexportresult);
        progressBar = rootView.findViewById(R.id.importexportprogress);

        // Everything starts hidden; the default-mode call below then shows what export mode needs.
        importFileNameView.setVisibility(View.GONE);
        fileLabelView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        importFileNameView.setText("");
        resultView.setText("");
        progressBar.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        modeGroup.setOnCheckedChangeListener(this);
        importFileNameView.setOnClickListener(new ImportFileChooserListener(this));
        actionButton.setOnClickListener(new ImportExportClickListener(this));
        resetButton.setOnClickListener(new ResetClickListener2(this));

        // Calls the handler directly, so export mode is set up before the view is returned.
        // setChecked inside it can fire the group listener again, which repeats the same updates.
        onCheckedChanged(modeGroup, exportRadio.getId()); //Default to export

        return rootView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onStart, so the screen view and every event use
        // this name.
        screenName = getResources().getString(R.string.ImportExport);
    } //Fragment.onAttach

    @Override
    public void onStart(){
        super.onStart();

        Tracker t = ((App) getActivity().getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    } //Fragment.onStart

    /**
     * Inserts one row with the description in column "desc" at the URI built from
     * DataProvider.tagMapUri. The empty-string concatenation turns that value into text for
     * Uri.parse. Any insert failure is swallowed, so logging never interrupts the caller.
     */
    protected static void logEvent(final String description) {
        String activityLogMapUrl = "" + DataProvider.tagMapUri;
        Uri tagUri = Uri.parse(activityLogMapUrl);
        ContentValues insert = new ContentValues();
        insert.put("desc", description);
        try {
            App.context.getContentResolver().insert(tagUri, insert);
        } catch(Exception err) {
            // a failed log insert is ignored
        }
    }

    /**
     * Called directly rather than through an AsyncTask; the message is shown as soon as the helper
     * returns.
     */
    protected final void loadSampleMenu() {
        DatabaseBackupHelper.loadSampleMenu();
        logEvent("Sample menu loaded");
        showResult(getResources().getString(R.string.import_loaded_background));
    }

    protected final void importFile(final DocumentFile importFile) {
        Map<Integer, DocumentFile> importParams = new HashMap<>();
        // Key 1 carries the file; DatabaseBackupHelper.importMenu receives the whole map.
        importParams.put(1, importFile);

        ImportTask importTask = new ImportTask();
        importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, importParams);

        Tracker t = ((App) getActivity().getApplication()).getTracker(
                App.TrackerId.APP_TRACKER);
        // The import event is recorded when the task starts, not when it finishes or succeeds.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(screenName)
                .setAction(getResources().getString(R.string.GAV_ImportExport_import_action))
                .setLabel(getResources().getString(R.string.GAV_ImportExport_import))
                .build());

    } //importFile

    /**
     * The exact text "reset" restores the action button and shows nothing. Any other message,
     * empty included, is shown with the reset button in place of the action button. message must
     * not be null.
     */
    public static void showResult(final String message) {
        if (message.equals("reset")) {
            progressBar.setVisibility(View.GONE);
            importFileNameView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            return;
        } else {
            progressBar.setVisibility(View.GONE);
            importFileNameView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.setText(message);
            actionButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } //if

    } //showResult

    /**
     * Inner task that keeps its fragment. It runs exportMenu off the main thread, then shares the
     * exported file and shows the outcome on the main thread.
     */
    final class ExportTask extends AsyncTask<Map<Integer, File>, Void, HashMap> {
        private MenuImportExportFragment fragment;

        ExportTask() {
            fragment = MenuImportExportFragment.this;
        }

        @SafeVarargs
        protected final HashMap doInBackground(Map<Integer, File>... params) {
            return exportMenu(params);
        } //doInBackground

        protected final void onPostExecute(final HashMap result) {
            // Any exception here, such as a null activity after the fragment detached, is
            // swallowed and showResult is skipped, so the progress bar stays visible.
            try {
                // key 1 holds the exported file path
                if (result.containsKey(1)) {
                    // Key 1 is cast to String, so the helper must store the exported path as text.
                    File menuFIle = new File((String) result.get(1));
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    // Lets the receiving app read the Uri attached to the intent.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (isPreKitKat) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(menuFIle));
                    } else {
                        // From KitKat on the file is exposed through this FileProvider authority
                        // and set as both the intent data and the stream extra.
                        Uri fileUri = FileProvider.getUriForFile(App.context,
                                "au.com.dradetro.android.espresso.fileprovider", menuFIle);
                        share.setData(fileUri);
                        share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    } //if
                    // The share target is offered a CSV file.
                    share.setType("text/csv");
                    fragment.getActivity().startActivity(Intent.createChooser(share,
                            fragment.getResources().getString(R.string.send_to)));
                    logEvent("Menu exported");
                } //if

                // key 0 holds the failure message
                String resultMessage = "";
                // Key 0 means failure and its text is shown. Otherwise the reset string is shown,
                // so a file can be shared and a failure still reported in the same result.
                if (result.containsKey(0)) {
                    resultMessage += "Results; \n" + result.get(0) + "\n";
                    logEvent("Menu export failed");
                } else {
                    resultMessage = fragment.getActivity().getResources().getString(R.string.reset);
                }

                showResult(resultMessage);
            } catch(Exception err) {
                // result errors are ignored
            } //catch
        } //onPostExecute

        /**
         * Returns an empty map when key 0 is absent; onPostExecute then shares nothing and shows
         * the reset string.
         */
        @SuppressWarnings("rawtypes")
        private HashMap exportMenu(Map<Integer, File>[] params) {
            HashMap<Integer, String> results = new HashMap<>();
            if (params[0].containsKey(0)) {
                try {
                    results = DatabaseBackupHelper.exportMenu(params[0].get(0));
                } catch(IOException exception) {
                    // results is still the empty map created above, so the returned map holds only
                    // this failure message.
                    results.put(0, App.context.getResources().
                            getString(R.string.import_export_results_failed));
                } //catch
            } //if
            return results;
        } //exportMenu
    } //ExportTask

    /**
     * Static, so it holds no fragment reference and reports only through the static showResult and
     * logEvent.
     */
    static final class ImportTask extends AsyncTask<Map<Integer, DocumentFile>, Void, HashMap> {
        @SafeVarargs
        @SuppressWarnings("unchecked")
        protected final HashMap doInBackground(Map<Integer, DocumentFile>... params) {
            return importMenu(params);
        } //doInBackground

        protected final void onPostExecute(final HashMap result) {
            // The heading comes first, then the success line and the failure line if present. With
            // neither key, only the heading is shown.
            String resultMessage = App.context.getResources().getString(R.string.import_results) + "\n";
            try {
                // key 1 holds the success message, key 0 the failure message
                if (result.containsKey(1)) {
                    resultMessage += result.get(1) + "\n";
                    logEvent("Menu imported successfully");
                } //if
                if (result.containsKey(0)) {
                    resultMessage += result.get(0) + "\n";
                    logEvent("Menu import failed");
                } //if

                showResult(resultMessage);
            } catch(Exception error) {
                // result errors are ignored
            } //catch
        } //onPostExecute

        private static HashMap importMenu(Map<Integer, DocumentFile>[] params) {
            HashMap<Integer, String> results = new HashMap<>();
            try {
                // On IOException the map is reduced to a single key-0 failure entry.
                results = DatabaseBackupHelper.importMenu(params[0]);
            } catch(IOException exception) {
                results.clear();
                results.put(0, "IOException importing menu ");
            } //catch
            return results;
        } //importMenu
    } //ImportTask

    public void onResume() {
        super.onResume();
    }

    /**
     * Each branch checks its own radio, sets the button label and shows or hides the file field.
     * An id that matches none leaves the label empty. Import shows an emptied file field and hides
     * the action button.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String buttonLabel = "";
        if (importRadio.getId() == checkedId) {
            importRadio.setChecked(true);
            buttonLabel = importLabel;
            importFileNameView.setText("");
            importFileNameView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        } //if

        if (exportRadio.getId() == checkedId) {
            exportRadio.setChecked(true);
            buttonLabel = exportLabel;
            importFileNameView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } //if

        if (importSampleRadio.getId() == checkedId) {
            importSampleRadio.setChecked(true);
            buttonLabel = loadSampleLabel;
            importFileNameView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } //if

        // Every mode change clears and hides the previous result, the progress bar and the reset
        // button.
        actionButton.setText(buttonLabel);
        resultView.setText("");
        resultView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
    } //onCheckedChanged
} //MenuImportExportFragment
