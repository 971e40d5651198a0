/*
 * Writes a cursor's rows to a CSV file on a background thread and offers the file to other apps
 * through a send chooser. The constructor builds a progress dialog and reads the delimiter and
 * text qualifier preferences. copyRows makes a copy of a cursor on the caller's thread for the
 * export to read. doInBackground runs exportToCsv, which publishes progress as it writes.
 * onPostExecute dismisses the dialog and then either opens the chooser or shows a toast.
 * exportToCsv and onPostExecute share a map in which key 1 holds the file path and key 0 an error
 * message.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public final class ReportExporter extends AsyncTask {

    private ProgressDialog progressDialog;
    private final Activity activity;
    /**
     * Below KitKat the file goes to the public Downloads folder and is shared as a file URI.
     * Otherwise it goes to the app's files folder and is shared through FileProvider.
     */
    private static boolean legacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    /**
     * These fields are set by each exporter's own constructor.
     */
    private String reportFileName = "superfastpos_report_export";
    private String delimiter = ",";
    private String textQualifier = "";


    public ReportExporter(Activity a, String fileName) {
        activity = a;

        // The dialog runs from 0 to 100 in horizontal style, matching the percentages that
        // exportToCsv publishes.
        progressDialog = new ProgressDialog(a);
        progressDialog.setMessage(activity.getResources().getString(R.string.exporting_report));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

        reportFileName = fileName;

        // Unknown values fall back to a comma and no qualifier. Each delimiter is one character,
        // and exportToCsv relies on this when it cuts the trailing delimiter from a line.
        String theDelimiter = PreferenceManager.getDefaultSharedPreferences(activity).getString("exportDelimiter", "0");
        String theTextDelimiter = PreferenceManager.getDefaultSharedPreferences(activity).getString("exportTextDelimiter", "0");

        switch (theDelimiter) {
            case "0":
                delimiter = ",";
                break;
            case "1":
                delimiter = ";";
                break;
            case "2":
                delimiter = "\t";
                break;
            case "3":
                delimiter = " ";
                break;
            default:
                delimiter = ",";
                break;
        }
        switch (theTextDelimiter) {
            case "0":
                textQualifier = "";
                break;
            case "1":
                textQualifier = "\"";
                break;
            case "2":
                textQualifier = "'";
                break;
            default:
                textQualifier = "";
                break;
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog shows while the file is
        // written.
        progressDialog.show();
    }

    /**
     * The rows of a list's cursor, copied on the caller's thread, for an export to read while the
     * list goes on moving and reloading its own cursor. A null cursor stays null.
     */
    static Cursor[] copyRows(Cursor c) {
        // A null cursor gives a one-element array holding null, which exportToCsv turns into an
        // error message.
        if (c == null) {
            return new Cursor[] { null };
        }
        MatrixCursor copy = new MatrixCursor(c.getColumnNames(), c.getCount());
        // The caller's position is saved before the loop and restored afterwards, so its cursor
        // stays where the list had it.
        int position = c.getPosition();
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // Each value is copied with its own type so that exportToCsv's getType switch sees
                // the same types. Null values go through getString.
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = c.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = c.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = c.getBlob(i);
                        break;
                    default:
                        row[i] = c.getString(i);
                        break;
                }
            }
            copy.addRow(row);
        }
        c.moveToPosition(position);
        // A Cursor[] handed to execute as the whole parameter array keeps its runtime type, so the
        // cast in doInBackground holds.
        return new Cursor[] { copy };
    }

    @Override
    protected final Object doInBackground(Object[] cursors) {
        // The cast needs the array passed to execute to be a Cursor[] itself, such as the one
        // copyRows returns.
        return exportToCsv((Cursor[]) cursors);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Map map = (Map) o;

        try {
            // Any exception on dismiss is ignored, so the result is still handled.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e)  {}

        // Key 1 holds the file path on success, and key 0 an error message. The error message is
        // shown as a toast.
        if(map.containsKey(1)) {
            try {
                Uri path;
                File file;
                Intent intent;
                file = new File((String) map.get(1));
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the shared URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (legacyStorage) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    path = FileProvider.getUriForFile(App.context,
                            "au.com.dradetro.android.espresso.fileprovider",
                            file);
                    intent.setData(path);
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                }
                // The MIME type is set last, since setData alone clears the type.
                intent.setType("text/csv");

                // Build and show the app chooser dialog
                activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.send_to)));
            } catch (Exception e) {
                // Any failure while building or starting the chooser is shown as the exception's
                // text.
                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (map.containsKey(0)) {
            Toast.makeText(activity, (String) map.get(0), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] prog = (Integer[]) values;
        // Only the first value of each update is used, as a percentage.
        progressDialog.setProgress(prog[0]);
    }

    private HashMap exportToCsv(Cursor ... cursor) {
        int count;
        HashMap messages;
        messages = new HashMap();
        try {
            // count works as an error flag: any value above zero ends with the "File creation
            // error" message under key 0.
            count = 0;
            Cursor c = cursor[0];

            File extDir;
            File file = null;
            int headerCount;
            FileOutputStream fos = null;
            OutputStreamWriter out = null;

            // Create the folder
            if (!legacyStorage) {
                // The folder is created under the location chosen by legacyStorage.
                extDir = new File(App.context.getFilesDir(), "superfastpos_reports");
            } else {
                extDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "superfastpos_reports");
            }

            // The result of mkdirs is not checked; a folder that already exists is fine.
            extDir.mkdirs();

            String fn = reportFileName;

            try {
                // The same file name gives the same path each time, so an export replaces the
                // previous file of that name.
                file = new File(extDir.getPath() + "/" + fn + ".csv");
                file.setReadable(true);
            } catch (Exception e2) {
                count = 1;
            }

            if (count > 0) {
                messages.put(0, "File creation error");

            } else {

                try {
                    fos = new FileOutputStream(file);
                    out = new OutputStreamWriter(fos);
                    if (c != null) {
                        long rows = c.getCount();
                        float progress = 1.0F;

                        // An empty cursor writes no header or rows, yet the path is still
                        // returned, leaving an empty file to share.
                        if (c.moveToFirst()) {
                            String heading = "";
                            for (String s : c.getColumnNames()) {
                                heading += textQualifier + s + textQualifier + delimiter;
                            }
                            // The trailing one-character delimiter is cut. For example, with a
                            // double quote qualifier and a comma, "id","name", becomes
                            // "id","name".
                            out.append(heading.substring(0, heading.length() - 1));
                            out.append("\n");

                            headerCount = c.getColumnCount();
                            String line = "";
                            int type;
                            do {
                                for (int i = 0; i < headerCount; i++) {
                                    type = c.getType(i);
                                    switch (type) {
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            line += "" + c.getLong(i) + delimiter;
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            line += "" + c.getFloat(i) + delimiter;
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                            // A qualifier inside the text is doubled. With no
                                            // qualifier chosen, text holding the delimiter, a
                                            // double quote or a line end is put in double quotes.
                                            String text = c.getString(i);
                                            String quote = textQualifier;
                                            if (quote.length() == 0 && (text.contains(delimiter) || text.contains("\"") || text.contains("\n"))) {
                                                quote = "\"";
                                            }
                                            // For example, with no qualifier and a comma
                                            // delimiter, the text 5" rod becomes "5"" rod". With a
                                            // single quote qualifier, it's becomes 'it''s'.
                                            if (quote.length() > 0) {
                                                text = text.replace(quote, quote + quote);
                                            }
                                            line += "" + quote + text + quote + delimiter;
                                            break;
                                        default:
                                            line += "" + c.getString(i) + delimiter;
                                            break;
                                    }
                                }
                                out.append(line.substring(0, line.length() - 1));
                                out.append("\n");
                                line = "";
                                // Row k of n publishes k*100/n, cut to an integer. For example, 3
                                // rows give 33, 66 and 100.
                                Integer[] integers1 = new Integer[]{(int) (progress * 100 / rows)};
                                publishProgress(integers1);
                                progress++;
                            } while (c.moveToNext());

                        }
                        // 100 is published at the end even when no rows were written, so the bar
                        // always finishes.
                        Integer[] p = new Integer[]{100};
                        publishProgress(p);
                        out.close();
                        fos.close();
                        // The path goes under key 1 only after both streams closed without an
                        // exception.
                        messages.put(1, file.getPath());

                    } else {
                        count = 1;
                    }
                } catch (Exception e3) {
                    count = 1;
                    messages.put(0, "File creation error");
                } finally {
                    // The streams are closed again in finally for the error paths, and errors from
                    // closing an already closed stream are ignored.
                    try { if (out != null) out.close(); } catch (Exception e4) {}
                    try { if (fos != null) fos.close(); } catch (Exception e5) {}
                }

                // Also covers a null cursor, which leaves count at 1 without throwing.
                if (count > 0) {
                    messages.put(0, "File creation error");

                }
            }
        } catch (Exception e) {
            count = 1;
        }

        // The outer catch ends here too, so any failure in setting up the folder or path still
        // returns an error message.
        if (count > 0) {
            messages.put(0, "File creation error");

        }
        return messages;
    }
}
