/*
 * Shows a one-field form for creating or editing a department description. onCreate reads the mode
 * and row id from a bundle nested in the launching intent, wires the save and cancel buttons, and
 * records whether state is being restored. onResume then loads the stored description into the
 * field through the content resolver. onStart reports a screen view under the localized title.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DepartmentDetailActivity extends Activity
{

    public DepartmentDetailActivity()
    {
        // This class-name title is replaced by a localized string in onCreate, before onStart
        // reports it.
        title = DepartmentDetailActivity.class.getSimpleName();
        id = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.departmentdetail);
        title = getResources().getString(R.string.Department);
        // The intent must carry this nested bundle with a mode string, or the reads below fail
        // with a NullPointerException.
        Bundle args = getIntent().getExtras().getBundle(getPackageName() + ".bundle");
        mode = args.getString("mode");
        // id defaults to 0 when absent and picks the row that onResume loads.
        id = args.getInt("id", 0);
        // Only the exact string "add" gives the create title; any other mode shows the edit title.
        if(mode.equals("add"))
            setTitle(getResources().getString(R.string.dept_create));
        else
            setTitle(getResources().getString(R.string.dept_edit));
        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveDeptClickListener(this));
        Button cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CloseActivityClickListener(this));
        description = (EditText)findViewById(R.id.desc);
        // A recreated activity starts with loaded true, so onResume does not read the row again.
        loaded = savedInstanceState != null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Tracker t = ((App)getApplication()).getTracker(App.TrackerId.APP_TRACKER);
        t.setScreenName(title);
        t.send((new HitBuilders.AppViewBuilder()).build());
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Edit mode fills the description from the stored row once; add mode leaves it blank.
        if(!loaded && !mode.trim().equalsIgnoreCase("add"))
        {
            // Set before querying, so later resumes never reload, even when the row is missing.
            loaded = true;
            String projection[] = {
                "_id", "desc"
            };
            // The row URI is the account URI with the id appended: id 7 gives accountUri + "/7".
            Uri uri = Uri.parse(app.ui.DataProvider.accountUri + "/" + id);
            Cursor cursor = getContentResolver().query(uri, projection, null, null, "desc");
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    String s = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
                    description.setText(s);
                }
                // Only the first row is read before the cursor is closed.
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
    }

    private Button saveButton;
    String mode;
    EditText description;
    private String title;
    int id;
    private boolean loaded;
}
