/*
 * Runs a database maintenance screen whose spinner chooses one of four modes (backup, restore,
 * purge of records before a date, and reset), then runs the chosen job on a background thread and
 * shows its outcome. The screen's views, the host activity and the current mode are kept in static
 * fields so the static tasks and helpers can reach them. This means onCreateView must run before
 * setMode, showStatus, any task or the purge helpers. For a purge, the date picker's result lands
 * in onActivityResult, which stores a midnight cutoff. The purge then finds the last qualifying id
 * per table and deletes by id in one content-provider batch. Each task shows a progress bar before
 * it starts and passes a message to showStatus when it finishes.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The static view and activity fields are shared by all instances, so whichever instance last ran
 * onCreateView owns them.
 */
public class DbMaintenanceFragment extends Fragment {
    private static final String TAG = DbMaintenanceFragment.class.getSimpleName();

    /**
     * Written in onCreateView and read by setMode, showStatus and every task's onPreExecute.
     */
    public static Button actionButton;
    private TextView fileNameLabel;
    public static TextView fileNameView;
    public static TextView resultView;
    public static ProgressBar progressBar;
    /**
     * Holds the class name until onAttach replaces it with a string resource; onStart sends it to
     * analytics as the screen name.
     */
    private String screenName = TAG;
    private String message = "";
    /**
     * Matches the cases in setMode: 0 shows the backup label, 1 the restore label, 2 the clear
     * label with a date hint, and 3 the reset label. buttonShare_onClick tests for 2.
     */
    static int mode = 0;
    static Button resetButton;
    final static boolean isLollipop = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    /**
     * Chooses the backup folder and whether the shared backup is sent as a file URI or a
     * FileProvider content URI.
     */
    static final boolean isPreKitKat = (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
    Resources resources;

    String resetLabel;
    String clearLabel;
    String restoreLabel;
    String backupLabel;
    /**
     * Set in onCreateView. The static helpers deleteRecordsOlderThan and findLastIdBefore take
     * their content resolver from it, so a purge needs a view to have been created first.
     */
    static ReportActivity activity;
    Spinner optionSpinner;
    /**
     * The purge cutoff, which starts at the current time and is reset to local midnight of the
     * picked day.
     */
    Calendar startDate;
    /**
     * One year ahead of creation, passed to the picker as its maxDate.
     */
    Calendar endDate;
    private Calendar scratchDate;

    // Opens the date picker for choosing the purge date; the result comes back with request code 1.
    static void showStartDatePicker(DbMaintenanceFragment fragment) {
        Bundle args = new Bundle();
        // The current cutoff goes in as minDate and also as the initial unixTime.
        args.putLong("minDate", fragment.startDate.getTimeInMillis());
        args.putLong("maxDate", fragment.endDate.getTimeInMillis());
        args.putLong("unixTime", fragment.startDate.getTimeInMillis());
        args.putBoolean("isStartDate", true);
        args.putBoolean("showTime", false);
        DateTimePickerDialog picker = DateTimePickerDialog.newInstance();
        picker.setArguments(args);
        // Request code 1 must match the only handled case in onActivityResult.
        picker.setTargetFragment(fragment, 1);
        picker.show(fragment.getFragmentManager(), "dialog");
    }

    // Switches the views to match the selected maintenance option.
    static void setMode(DbMaintenanceFragment fragment, int newMode) {
        // Stored before the switch, so an unknown mode is still recorded even though the views
        // stay unchanged.
        mode = newMode;
        switch (newMode) {
            case 0:
                // Each case resets all views, so nothing from the previous mode (a picked date, a
                // result message, a visible reset button) carries over.
                fileNameView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(fragment.backupLabel);
                resetButton.setVisibility(View.GONE);
                fileNameView.setText("");
                resultView.setText("");
                break;
            case 1:
                fileNameView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // In restore mode the action button stays hidden here; only its label is set,
                // ready for when it is shown again.
                actionButton.setVisibility(View.GONE);
                actionButton.setText(fragment.restoreLabel);
                resetButton.setVisibility(View.GONE);
                fileNameView.setText("");
                fileNameView.setHint(fragment.resources.getString(R.string.restorefilenamehint));
                resultView.setText("");
                break;
            case 2:
                fileNameView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // In purge mode the button appears only after a date is picked, because
                // onActivityResult makes it visible.
                actionButton.setVisibility(View.GONE);
                actionButton.setText(fragment.clearLabel);
                resetButton.setVisibility(View.GONE);
                fileNameView.setText("");
                fileNameView.setHint(fragment.getResources().getString(R.string.all_orders_older_hint));
                resultView.setText("");
                break;
            case 3:
                fileNameView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(fragment.resetLabel);
                resetButton.setVisibility(View.GONE);
                fileNameView.setText("");
                resultView.setText("");
                break;
            default:
                break;
        }
    }

    // The option spinner passes the chosen row, which is the mode.
    void onSpinnerItemSelected(int option) {
        // The row index is used directly as the mode, so the order of entries in the spinner's
        // array resource must stay backup, restore, clear, reset.
        setMode(this, option);
    }

    // The date field of purge mode opens the date picker; in restore mode ShareClickListener opens
    // the file chooser itself.
    void buttonShare_onClick() {
        if (mode == 2) {
            showStartDatePicker(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dbmaintfragment, container, false);

        // The cast requires the host to be a ReportActivity; any other host throws
        // ClassCastException here.
        activity = (ReportActivity)getActivity();
        resources = activity.getResources();

        optionSpinner = (Spinner) view.findViewById(R.id.dbMaintenanceOption);
        // The spinner rows come from an array resource, and their positions become the modes.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.dbmaintoptions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionSpinner.setAdapter(adapter);
        optionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener3(this));

        restoreLabel = resources.getString(R.string.dbbackuprestorebuttonrestore);
        backupLabel = resources.getString(R.string.dbbackuprestorebuttonbackup);
        clearLabel = resources.getString(R.string.dbcleartransbutton);
        resetLabel = resources.getString(R.string.dbresetbutton);

        // These assignments replace the shared static views with this instance's views.
        fileNameView = (TextView) view.findViewById(R.id.importFileName);
        fileNameLabel = (TextView) view.findViewById(R.id.importFileLabel);
        fileNameView.setHint(resources.getString(R.string.restorefilenamehint));
        actionButton = (Button) view.findViewById(R.id.btnImportExport);
        resetButton = (Button) view.findViewById(R.id.btnImportExportReset);
        resultView = (TextView) view.findViewById(R.id.importexportresult);
        progressBar = (ProgressBar) view.findViewById(R.id.importexportprogress);

        // Every control starts hidden and stays hidden until a mode is applied through setMode.
        fileNameView.setVisibility(View.GONE);
        fileNameLabel.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        fileNameView.setText("");
        resultView.setText("");
        progressBar.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);

        fileNameView.setOnClickListener(new ShareClickListener(this));
        actionButton.setOnClickListener(new BackupDialogListener(this));
        // The reset button appears after a job finishes, through showStatus.
        resetButton.setOnClickListener(new ResetClickListener(this));

        startDate = Calendar.getInstance(Locale.getDefault());
        endDate = Calendar.getInstance(Locale.getDefault());

        // roll changes only the year field without carrying into larger fields. For example, 10
        // March 2024 becomes 10 March 2025.
        endDate.roll(Calendar.YEAR, 1);
        scratchDate = Calendar.getInstance(Locale.getDefault());
        scratchDate.roll(Calendar.YEAR, -100);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment is attached at this point, so getResources can resolve the localized screen
        // name.
        screenName = getResources().getString(R.string.DbBackupRestore);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker t;
        // A screen view is sent on each start, so coming back to this screen records it again.
        t = ((App) getActivity().getApplication()).getTracker(App.TrackerId.APP_TRACKER); // Get tracker.
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build()); // Send a screen view.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a positive result code with data is handled, so Activity.RESULT_CANCELED (0) and
        // Activity.RESULT_OK (-1) are both ignored here.
        if (resultCode > 0 && data != null) {
            switch (requestCode) {
                case 1:
                    // A missing extra defaults to 0, which is the epoch.
                    startDate.setTimeInMillis(data.getLongExtra("unixTime",0));
                    // The time of day is cleared, so the cutoff is the start of the picked local
                    // day; for example, 10 March 15:42:07.300 becomes 10 March 00:00:00.000.
                    startDate.set(Calendar.HOUR_OF_DAY, 0);
                    startDate.set(Calendar.MILLISECOND, 0);
                    startDate.set(Calendar.MINUTE, 0);
                    startDate.set(Calendar.SECOND, 0);
                    // In purge mode the file name field doubles as the date field, so the picked
                    // date is written there as a numeric date.
                    fileNameView.setText(DateUtils.formatDateTime(getActivity(), startDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
                    // A purge cannot start until a date has been chosen, because this is where the
                    // action button is shown.
                    actionButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    // Delete records up to a given date.
    protected static boolean deleteRecordsOlderThan(long activityDate) {
        // Dates are purged based on their original date so we need to first work out the last record id
        // in each table that matches this date.

        String orderId = findLastIdBefore("orders", activityDate);
        // Each lookup returns "0" when no row qualifies.
        String transactionId = findLastIdBefore("transactions", activityDate);
        String inventoryId = findLastIdBefore("inventory", activityDate);

        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        // The same log URI that logMessage writes to is pruned here by date, not by id.
        Uri reportLogUri = Uri.parse("" + DataProvider.tagMapUri);

        Calendar endDate = Calendar.getInstance(Locale.getDefault());
        endDate.setTimeInMillis(activityDate);
        // The zone offset is added to the epoch milliseconds before the division, giving local
        // wall-clock seconds. This matches strftime('%s', …, 'localtime') on the SQL side. For
        // example, 1,000,000,000,000 ms with a +10 h offset (36,000,000 ms) gives "1000036000".
        // The division happens before the string concatenation because the sum is in parentheses.
        String[] endDateParam = {"" + (endDate.getTimeInMillis() + TimeZone.getDefault().getOffset(endDate.getTimeInMillis())) / 1000};

        Uri transactionUri = Uri.parse("" + DataProvider.transactionUri);
        Uri detailUri = Uri.parse("" + DataProvider.detailUri);
        // The selections use <=, so the last id found is itself deleted. With the default "0", the
        // id-based deletes match only ids at or below zero.
        final String idParam = "_id<=?";
        final String orderIdParam = "order_id<=?";
        String[] orderIdParams = {orderId};
        String[] idParams = {orderId};

        Uri budgetUri = Uri.parse("" + DataProvider.budgetUri);
        Uri receiptUri = Uri.parse("" + DataProvider.receiptUri);
        Uri tagUri = Uri.parse("" + DataProvider.tagUri);
        Uri reportUri = Uri.parse("" + DataProvider.reportUri);
        final String transactionIdParam = "transaction_id<=?";
        String[] transactionIdParams = {transactionId};
        String[] transactionIdParams2 = {transactionId};
        String[] transactionIdParams3 = {transactionId};
        String[] inventoryIdParams = {inventoryId};
        try {
            // Operations run in list order. The log prune and the id deletes each use their own
            // argument array, which is built from the ids looked up above.
            cpo.add(ContentProviderOperation.newDelete(reportUri).withSelection(idParam, inventoryIdParams).build());
            cpo.add(ContentProviderOperation.newDelete(reportLogUri).withSelection("strftime('%s',activity_date,'localtime')<?", endDateParam).build());
            cpo.add(ContentProviderOperation.newDelete(transactionUri).withSelection(orderIdParam, orderIdParams).build());
            cpo.add(ContentProviderOperation.newDelete(detailUri).withSelection(idParam, idParams).build());
            cpo.add(ContentProviderOperation.newDelete(budgetUri).withSelection(transactionIdParam, transactionIdParams).build());
            cpo.add(ContentProviderOperation.newDelete(receiptUri).withSelection(transactionIdParam, transactionIdParams2).build());
            cpo.add(ContentProviderOperation.newDelete(tagUri).withSelection(idParam, transactionIdParams3).build());
            // applyBatch sends every operation to the provider named by this single authority, so
            // all URIs in the list must belong to it.
            activity.getContentResolver().applyBatch(detailUri.getAuthority(), cpo);

            // Reached only if the batch did not throw. Observers of these URIs are told to
            // requery, including URIs the batch did not delete from.
            App.instance.getContentResolver().notifyChange(DataProvider.reportUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.accountUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.categoryUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.itemUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.collectionUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.detailUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.transactionUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.historyUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.tagUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.reminderUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.noteUri, null);
            App.instance.getContentResolver().notifyChange(DataProvider.budgetUri, null);
            return true;

        } catch (RemoteException e) {
            // The stack trace is printed, and control falls through to return false.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (Exception e){
        }
        // Reached only when a delete throws; the exceptions are caught above and reported as a
        // failure.
        return false;
    }

    // Find the id of the last record before a given activity date.
    private static String findLastIdBefore(String tableName, Long activityDate) {
        // orderDate is set only for the three known table names.
        String orderDate = "";
        String lastId = "0";
        Calendar endDate = Calendar.getInstance(Locale.getDefault());
        endDate.setTimeInMillis(activityDate);
        Cursor cursor;
        Uri contentUri = Uri.parse("" + DataProvider.detailUri);

        // Each table name maps to a content URI and a date column; "orders" is matched against
        // close_activity_date.
        if (tableName.equalsIgnoreCase("orders")) {
            orderDate = "close_activity_date";
            contentUri =  Uri.parse("" + DataProvider.detailUri);
        } else if (tableName.equalsIgnoreCase("transactions")) {
            orderDate = "activity_date";
            contentUri =  Uri.parse("" + DataProvider.tagUri);
        } else if (tableName.equalsIgnoreCase("inventory")) {
            orderDate = "activity_date";
            contentUri =  Uri.parse("" + DataProvider.reportUri);
        }

        // Only _id is read back; the formatted date in the projection is not used.
        String[] columnSelect = { "_id", "Datetime(" + orderDate + ",'localtime') AS activity_date" };
        String dateSelect = "strftime('%s'," + orderDate + ",'localtime')<?";
        // Uses the same local wall-clock seconds as the purge, so both queries compare against the
        // same cutoff.
        String[] dateParam = {"" + (endDate.getTimeInMillis() + TimeZone.getDefault().getOffset(endDate.getTimeInMillis())) / 1000};
        // Appending LIMIT to the sort order depends on the provider placing it at the end of the
        // SQL. The result is the highest id whose date is before the cutoff, which is not
        // necessarily the row with the latest date.
        String orderBy = "_id DESC LIMIT 1";

        cursor = activity.getContentResolver().query(contentUri, columnSelect, dateSelect, dateParam, orderBy);

        // An empty or missing cursor leaves lastId at "0".
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()
                ) {
            lastId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        }
        // The cursor is closed on both paths, whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return lastId;
    }

    /**
     * A null message throws a NullPointerException at the equals call.
     */
    public static void showStatus(String message) {
        // "reset" is a sentinel that brings back the action button without changing the result
        // text. Any other string is shown as the outcome, and the action button is swapped for the
        // reset button.
        if (message.equals("reset")) {
            progressBar.setVisibility(View.GONE);
            fileNameView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            fileNameView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.setText(message);
            actionButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected static void logMessage(String type) {
        // Writes a row whose desc column holds the text. Any exception from the insert is caught,
        // so logging never interrupts the caller.
        Uri reportLogUri = Uri.parse("" + DataProvider.tagMapUri);
        ContentValues values = new ContentValues();
        values.put("desc", type);

        try {
            App.instance.getContentResolver().insert(reportLogUri, values);
        } catch (Exception e) {
            String error = "Logger insert error " + e;
        }
    }

    /**
     * A static nested class keeps no reference to the fragment and reaches the screen only through
     * the static view fields.
     */
    static final class PurgeRecordsTask extends AsyncTask<Long, Void, Boolean> {
        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before the background work starts, replacing the action button
            // with the progress bar.
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }

        @Override
        protected final Boolean doInBackground(Long... endDate) {

            // Runs on a worker thread. endDate[0] is the cutoff in epoch milliseconds.
            return purgeRecords(endDate) ;
        }

        @Override
        protected final void onPostExecute(Boolean success) {

            try {
                String message ;
                // purgeRecords never returns null, so unboxing success here is safe from
                // NullPointerException.
                if (success) {
                    // The outcome is logged before the message is shown, and any exception thrown
                    // in this block is swallowed.
                    logMessage("Database transaction data removed");
                    message = App.instance.getResources().getString(R.string.history_removed);
                } else {
                    logMessage("Database transaction data removal failure");
                    message = App.instance.getResources().getString(R.string.history_removal_failed);
                }
                showStatus(message);
            } catch (Exception e) {
            }
        }

        private static Boolean purgeRecords(Long... endDate) {
            Boolean success = false;
            try {
                DateFormat sdf= DateFormat.getDateInstance();
                // DateFormat.format accepts a Number as milliseconds, so the Long cutoff is
                // formatted as a medium date in the default locale.
                logMessage("Database transaction removal requested for records older than " + sdf.format(endDate[0]));
                // A call with no argument throws ArrayIndexOutOfBoundsException, which is caught,
                // so the result stays false.
                success = deleteRecordsOlderThan(endDate[0]);
            } catch (Exception e) {
            }
            return success;
        }
    }

    static final class ResetDatabaseTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }

        @Override
        protected final Boolean doInBackground(Void... messages) {
            // The reset runs off the UI thread, and its result decides the message shown in
            // onPostExecute.
            return resetDatabase() ;
        }

        @Override
        protected final void onPostExecute(Boolean success) {

            try {
                String message;
                if (success) {
                    message = App.instance.getResources().getString(R.string.database_reset);
                    logMessage("Database reset completed");
                } else {
                    logMessage("Database reset failed");
                    message = App.instance.getResources().getString(R.string.database_reset_failed);
                }
                showStatus(message);
            } catch (Exception e) {
            }
        }

        private static Boolean resetDatabase() {
            Boolean success = false;
            try {
                // Any exception from the helper is caught and reported as a failure (false).
                success = DatabaseBackupHelper.reset();
            } catch (Exception e) {
            }
            return success;
        }
    }

    /**
     * An inner class rather than a static one, because it needs the fragment's activity to launch
     * the share screen once the backup exists.
     */
    final class BackupTask extends AsyncTask<DocumentFile, Void, Boolean> {
        /**
         * Captures the enclosing fragment, whose getActivity() starts the share intent in
         * onPostExecute.
         */
        private DbMaintenanceFragment owner = DbMaintenanceFragment.this;

        @Override
        protected final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }

        @Override
        protected final Boolean doInBackground(DocumentFile... targetFile) {
            // The DocumentFile arguments are not passed on; the helper decides where the backup is
            // written.
            return createBackup() ;
        }

        @Override
        protected final void onPostExecute(Boolean success) {

            try {
                if (success) {
                    // The path must match where the backup is written: a backups folder under the
                    // public Downloads directory before KitKat, otherwise a folder in the app's
                    // private files directory, with a fixed database file name.
                    String backupPath = (isPreKitKat ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "superfastpos_backups") : new File(App.instance.getFilesDir(), "superfastpos_backups")).toString() + "/superfastpos.db";
                    File file = new File(backupPath);
                    // If the backup reported success but the file is not found, no share screen or
                    // status message appears.
                    if (file.exists()) {
                        Intent configIntent = new Intent();
                        configIntent.setAction(Intent.ACTION_SEND);
                        // Lets the receiving app read the content URI without holding storage
                        // permission itself.
                        configIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if (isPreKitKat) {
                            configIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        } else {
                            // The authority string must match the FileProvider declared in the app
                            // manifest, and its paths must cover the private backups folder.
                            Uri uri = FileProvider.getUriForFile(App.instance, "au.com.dradetro.android.espresso.fileprovider", file);
                            configIntent.setData(uri);
                            configIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // A wildcard MIME type lets any app that accepts a shared stream receive
                        // the file.
                        configIntent.setType("*/*");
                        logMessage("Database backup requested");
                        // Because it is started from the activity, the result for request code 4
                        // goes to the activity's onActivityResult, not this fragment's.
                        owner.getActivity().startActivityForResult(configIntent, 4);
                    }
                }
            } catch (Exception e) {
            }
        }

        private Boolean createBackup() {
            Boolean success = false;
            try {
                success = DatabaseBackupHelper.backup();
            } catch (Exception e) {
            }
            return success;
        }
    }

    /**
     * Asynchronously restores the database from a selected document
     * */
    static final class RestoreDocumentTask extends AsyncTask<DocumentFile, Void, Boolean> {
        @Override
        protected final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }

        @Override
        protected final Boolean doInBackground(DocumentFile... sourceFile) {
            // Only the first document is restored.
            return restoreFromDocument(sourceFile) ;
        }

        @Override
        protected final void onPostExecute(Boolean success) {

            try {
                String message;
                if (success) {
                    message = App.instance.getResources().getString(R.string.database_restored);
                    logMessage("Database backup restored");
                } else {
                    message = App.instance.getResources().getString(R.string.database_restore_failed);
                    logMessage("Database backup restore failure");
                }
                showStatus(message);
            } catch (Exception e) {
            }
        }

        private static Boolean restoreFromDocument(DocumentFile... sourceFile) {
            Boolean success = false;
            try {
                // The change notifications below run whether the restore returned true or false;
                // they are skipped only if the restore throws.
                success = DatabaseBackupHelper.restore(sourceFile[0]);
                App.instance.getContentResolver().notifyChange(DataProvider.accountUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.categoryUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.itemUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.collectionUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.detailUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.transactionUri, null);
            } catch (Exception e) {
            }
            return success;
        }
    }

    /**
     * Asynchronously restores the database from a selected file
     * */
    static final class RestoreFileTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        }

        @Override
        protected final Boolean doInBackground(File... sourceFile) {
            // Like the document restore, only the first file is used, but this task writes no log
            // entry for its outcome.
            return restoreFromFile(sourceFile) ;
        }

        @Override
        protected final void onPostExecute(Boolean success) {

            try {
                String message;
                if (success) {
                    message = App.instance.getResources().getString(R.string.database_restored);
                } else {
                    message = App.instance.getResources().getString(R.string.database_restore_failed);
                }
                showStatus(message);
            } catch (Exception e) {
            }
        }

        private static Boolean restoreFromFile(File... sourceFile) {
            Boolean success = false;
            try {
                // Any exception, including from an empty argument array, is caught and leaves
                // success false.
                success = DatabaseBackupHelper.restore(sourceFile[0]);
                App.instance.getContentResolver().notifyChange(DataProvider.accountUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.categoryUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.itemUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.collectionUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.detailUri, null);
                App.instance.getContentResolver().notifyChange(DataProvider.transactionUri, null);
            } catch (Exception e) {
            }
            return success;
        }
    }
}
