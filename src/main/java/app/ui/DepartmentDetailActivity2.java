/*
 * Provides the add/edit form for one record's description, stored through the content provider at
 * DataProvider.ledgerUri. onCreate reads a mode string and an item id from the launching intent,
 * sets the title and attaches the save and cancel listeners. In edit mode, onResume queries the
 * item's row and fills the description field. SaveDepartmentListener reads the package-private
 * mode, itemId and descField fields directly to decide between insert and update.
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

public class DepartmentDetailActivity2 extends Activity{
	String mode;
	int itemId = 0;
    private String screenName = DepartmentDetailActivity2.class.getSimpleName();
	private Button saveButton;
	EditText descField;
	private boolean descLoaded = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.departmentdetail);
        
        screenName = getResources().getString(R.string.MenuCategory);
        Bundle extras = this.getIntent().getExtras();
        // The extras must hold a nested bundle keyed by the package name plus ".bundle". Its mode
        // value is required because it is dereferenced below, while the id falls back to 0 when
        // absent, as in add mode.
        Bundle bundle = extras.getBundle(this.getPackageName() + ".bundle");
        mode = bundle.getString("mode");
        itemId = bundle.getInt("id", 0);

        if (mode.equals("add")) {
        	this.setTitle(getResources().getString(R.string.menucategory_create));
        } else {
        	this.setTitle(getResources().getString(R.string.menucategory_edit));
        }

        saveButton = (Button)this.findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveDepartmentListener(DepartmentDetailActivity2.this));
        
    	final Button done = (Button) findViewById(R.id.cancel);
    	done.setOnClickListener(new CancelClickListener5(this));
    	descField = (EditText)findViewById(R.id.desc);
    	// After a recreation the EditText restores its own text, so treating the field as already
    	// loaded keeps onResume from overwriting the user's edits with the stored value.
    	descLoaded = savedInstanceState != null;
    }

	@Override
	public void onStart() {
	  super.onStart();
	  // Sends one screen-view hit each time the activity becomes visible, labelled with the string
	  // resource read in onCreate.
	  Tracker t = ((App) getApplication()).getTracker(App.TrackerId.APP_TRACKER);
	  t.setScreenName(screenName);
	  t.send(new HitBuilders.AppViewBuilder().build());
	}    
	
	@Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        
        // in edit mode, load the existing description of the item
        if (!mode.trim().equalsIgnoreCase("add") && !descLoaded) {
			
	        String[] projection = {
	        	    "_id",
	        	    "desc"
	        			};
			String sortOrder = "desc";
			// Builds the single-row URI from the id; for item 7 it is ledgerUri followed by "/7".
			Uri uri = Uri.parse(DataProvider.ledgerUri + "/" + itemId);
			Cursor c = getContentResolver().query(uri, projection, null, null, sortOrder);

			if (c!= null){
				// When no row matches, the field stays empty and descLoaded stays false, so the
				// next resume queries again.
				if (c.moveToFirst()) {
				
				String ledgerName = c.getString(c.getColumnIndexOrThrow("desc"));

				descField.setText(ledgerName);
				descLoaded = true;
				}
				
				// The cursor is closed whether or not a row was found.
				if (c != null && !c.isClosed()){
					c.close();
				}  				

			}
        }
    }	
}
