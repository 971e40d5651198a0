package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Adds or edits one table. The caller's bundle travels under "<package name>.bundle" with "mode"
 * ("add" or "edit") and, for an edit, "tableId"; TableSaveListener saves the form and returns the
 * table to the caller.
 */
public class TableEditActivity extends Activity {
    EditText descEdit;
    EditText nbrEdit;
    EditText floorEdit;
    EditText seatsEdit;
    CheckBox inOutCheck;
    String action = "add";
    long tableId = 0L;
    String screenName = TableEditActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablesvcdetail);
        screenName = getResources().getString(R.string.TableSvcs);

        descEdit = (EditText) findViewById(R.id.desc);
        nbrEdit = (EditText) findViewById(R.id.tableNbr);
        floorEdit = (EditText) findViewById(R.id.tableFloor);
        seatsEdit = (EditText) findViewById(R.id.tableSeats);
        inOutCheck = (CheckBox) findViewById(R.id.tableInOut);
        ((Button) findViewById(R.id.save)).setOnClickListener(new TableSaveListener(this));
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new CancelClickListener4(this));

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(getPackageName() + ".bundle");
        if (bundle != null) {
            action = bundle.getString("mode", "add");
            tableId = bundle.getLong("tableId", 0L);
        }
        if (action.equalsIgnoreCase("add")) {
            setTitle(getResources().getString(R.string.tablesvc_add_title));
        } else {
            setTitle(getResources().getString(R.string.tablesvc_edit_title));
            loadTable();
        }
    }

    // fills the form from the stored row
    private void loadTable() {
        Uri uri = Uri.parse(DataProvider.recurringUri + "/" + tableId);
        String[] projection = {"desc", "table_nbr", "table_floor", "table_seats", "table_in_out"};
        Cursor cursor = getContentResolver().query(uri, projection, "_id=?", new String[]{Long.toString(tableId)}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            descEdit.setText(cursor.getString(0));
            nbrEdit.setText(cursor.getString(1));
            floorEdit.setText(cursor.getString(2));
            seatsEdit.setText(cursor.getString(3));
            inOutCheck.setChecked(cursor.getInt(4) == 1);
        }
        cursor.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
