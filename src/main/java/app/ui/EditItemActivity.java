package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Creates or edits one tax rate row. The launching intent must carry a Bundle under "<package
 * name>.bundle"; otherwise the lookups below throw.
 */
public class EditItemActivity extends Activity {
	String title = EditItemActivity.class.getSimpleName();
	String mode;
	Switch flgTaxInclSwitch;
	private Button saveButton;
    EditText descEdit;
    EditText rateEdit;
	int taxRateId = 0;
	private boolean loaded;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxratedetail);
		
		title = getResources().getString(R.string.Taxrate);

		// Retrieve parameters passed to this 
		
		Intent intent = getIntent();
		Bundle bundleReceived = intent.getExtras().getBundle(EditItemActivity.this.getPackageName()+".bundle");
		
		// This value determines whether we are operating in ad or edit mode 
		mode = bundleReceived.getString("mode");
		// A missing id yields 0.
		taxRateId = bundleReceived.getInt("id");

		// A missing mode means add. Here any other value counts as edit, while onResume ignores
		// case and surrounding spaces when checking for "add".
		if (mode==null) {mode = "add";}
		if(mode.equals("add")) {
			setTitle(getResources().getString(R.string.tax_create));
		} else {
			setTitle(getResources().getString(R.string.tax_edit));
		}
		// Save button
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new TaxSaveClickListener(this));
		// Cancel button
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelClickListener7(this));
		
		descEdit = (EditText)findViewById(R.id.desc);
		flgTaxInclSwitch = (Switch)findViewById(R.id.flgtaxinclSwitch);
		rateEdit = (EditText)findViewById(R.id.taxrateAmount);
		loaded = savedInstanceState != null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Get tracker.  
		Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
		// Set screen name.
		t.setScreenName(title);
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
		// Runs once, so the fields are set to 0.10 or loaded from the row without replacing
		// unsaved input.
		if (loaded) return;
		loaded = true;
		if ((mode.trim()).equalsIgnoreCase("add")) {
			rateEdit.setText("0.10");
		} else {
			// Get the current description and amount
			String[] projection = {"_id",
					"desc",
					"flg_tax_incl",
					"tax_rate"};
			// The URI is for a specific row in the table
			Uri categoryRowUri = Uri.parse(DataProvider.categoryUri + "/" + taxRateId);
				Cursor cursor = getContentResolver().query(categoryRowUri, 
					projection, 
					null, 
					null, 
					null);

			// A null cursor leaves the fields empty.
			if (cursor != null) {
				// Populate the selected items into the text fields
				if (cursor.moveToFirst()) {

				String desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
				// Convert stored Boolean to boolean
				Boolean flgTaxIncl = cursor.getShort(cursor.getColumnIndexOrThrow("flg_tax_incl")) == 1;
				// Read as text so the rate is shown as stored, e.g. "0.1".
				String taxRate = cursor.getString(cursor.getColumnIndexOrThrow("tax_rate"));
        
				// Put the data we retrieved into the various controls on the form
				descEdit.setText(desc);
				flgTaxInclSwitch.setChecked(flgTaxIncl);
				rateEdit.setText(taxRate);
				}
				cursor.close();
			}
		}
	}
}
