/*
 * Shows a PIN entry screen for a calling activity. onCreate copies three values from the starting
 * intent into static fields: the expected PIN, an audit action code and an audit log text. It then
 * hands this activity to the apply and cancel click listeners. writeLog stores a description row
 * through the app's content resolver, and onStart reports a screen view to the analytics tracker.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PinActivity extends Activity {
    private Button cancelButton;
    private Button applyButton;
    EditText pinEntry;
    /**
     * These three static fields are shared by all instances, and each onCreate overwrites them, so
     * they hold the values of the most recent launch.
     */
    static String pin = null;
    static int action = 0;
    static String actionLog = "Unknown request";

    /**
     * Replaced from resources in onCreate, which runs before onStart reads it for the tracker.
     */
    String screenName = PinActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinchecker);
        Resources res = getResources();
        screenName = res.getString(R.string.PinDialog);
        String title = res.getString(R.string.pin_unlock_title);
        setTitle(title);

        // This is the PIN to check against.
        Intent thisIntent = getIntent();
        pin = thisIntent.getStringExtra("pin");
        // A missing extra becomes an empty string, so pin is never null after onCreate.
        if (pin == null) {
            pin = "";
        }
        // These are used for auditing purposes. Default values
        // will be picked up if parameters haven't been set by
        // the calling activity
        action = thisIntent.getIntExtra("action",0);
        String log = thisIntent.getStringExtra("actionlogstring");
        if (log == null) {
            log = "Unknown request";
        }
        actionLog = log;

        applyButton = (Button) findViewById(R.id.apply);
        cancelButton = (Button) findViewById(R.id.cancel);
        pinEntry = (EditText) findViewById(R.id.pinentry);

        cancelButton.setOnClickListener(new CancelClickListener6( this ));
        applyButton.setOnClickListener(new PinCheckListener( this ));

    }


    /**
     * Static and reaching the resolver through App.instance, so it can be called without an
     * instance of this screen.
     */
    protected static void writeLog(String logMessage) {
        Uri uri = Uri.parse(""+DataProvider.tagMapUri);
        ContentValues values = new ContentValues();
        values.put("desc", logMessage);
        try {
            App.instance.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            // insert failures are ignored
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker t = ((App) getApplication()).getTracker( App.TrackerId.APP_TRACKER );
        t.setScreenName(this.screenName);
        t.send( new HitBuilders.AppViewBuilder( ).build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
