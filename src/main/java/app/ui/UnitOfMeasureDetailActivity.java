/*
 * Screen for creating or editing a unit of measure's description. The launching intent must carry
 * a bundle under the package name plus ".bundle", holding a "mode" string and an optional "id"; a
 * missing bundle or mode fails on first use. onResume fills the field once from the provider row
 * for that id unless mode is "add". onStart reports a screen view under the resource title.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UnitOfMeasureDetailActivity extends Activity {
	private Button saveButton;
	EditText descriptionField;
	String mode;
	int itemId = 0;
	private boolean descriptionLoaded = false;
    private String screenName = UnitOfMeasureDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the EditText restores its own text, so marking it loaded stops onResume
		// from overwriting the user's edits.
		descriptionLoaded = savedInstanceState != null;

		setContentView(R.layout.departmentdetail);
		screenName = getResources().getString(R.string.UnitOfMeasure);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		Bundle bundle = extras.getBundle(getPackageName() + ".bundle");
		this.mode = bundle.getString("mode");
		this.itemId = bundle.getInt("id", 0);

		// This check is case-sensitive, while onResume trims and ignores case, so " Add " gets the
		// edit title but no lookup.
		if (mode.equals("add")) {
			setTitle(getResources().getString(R.string.unitofmeasure_create));
		} else {
			setTitle(getResources().getString(R.string.unitofmeasure_edit));
		}

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new UnitSaveClickListener(this));

		Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new CancelClickListener(this));

		descriptionField = (EditText) findViewById(R.id.desc);
	}

  @Override
  public void onStart() {
    super.onStart();

    // Get tracker.
    Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);

    // Set screen name.
    t.setScreenName(screenName);

    // Send a screen view.
    t.send(new HitBuilders.AppViewBuilder().build());

  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
	public void onResume() {
		super.onResume();

		// descriptionLoaded turns true only when a row is found, so a missing row is queried again
		// on every resume.
		if (!descriptionLoaded && !mode.trim().equalsIgnoreCase("add")) {
			String id = "_id";
			String col = "desc";
			String[] projection = { id, col };
			// Example: itemId 7 queries exchangeUri followed by "/7".
			Uri uri = Uri.parse(DataProvider.exchangeUri + "/" + itemId);
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, "desc");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
				String departmentString = cursor.getString(cursor.getColumnIndexOrThrow(col));
				descriptionField.setText(departmentString);
				descriptionLoaded = true;
				}
				if ((cursor != null) && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}
}
