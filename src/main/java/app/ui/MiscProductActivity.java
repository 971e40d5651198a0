/*
 * Form for entering a miscellaneous item with a description, price, quantity and optional tax
 * rate. onCreate wires save, cancel and the tax switch to helper listeners, fills in defaults and
 * starts loader 2. That loader reads tax rate rows from DataProvider.categoryUri into the tax
 * spinner and preselects the row with id 1. toggleTaxSpinnerBlock shows or hides the rate block,
 * and isValidAmount checks typed amounts and reports problems with a toast.
 */
package app.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MiscProductActivity extends Activity implements
        LoaderManager.LoaderCallbacks {

    private final int taxLoaderId = 1;

    /**
     * Holds the category cursor for the tax spinner; the loader callbacks swap it in and out.
     */
    SimpleCursorAdapter taxAdapter;

    String screenName = MiscProductActivity.class.getSimpleName();
    EditText priceField;
    EditText qtyField;
    private Button saveButton;
    private Button cancelButton;
    EditText descField;
    Switch taxSwitch;
    Spinner taxSpinner;
    View taxSpinnerBlock;
    static final String packageName = MiscProductActivity.class.getPackage().toString();

    // show or hide the tax rate block
    static void toggleTaxSpinnerBlock(MiscProductActivity activity, boolean visible) {
        // A static helper that takes the activity, so listeners holding an activity reference can
        // call it; GONE also removes the block from the layout.
        if (visible) {
            activity.taxSpinnerBlock.setVisibility(View.VISIBLE);
            return;
        }
        activity.taxSpinnerBlock.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productmisc);
        // The localized screen name replaces the class-name default before onStart sends it to
        // analytics.
        screenName = getResources().getString(R.string.ProductMisc);

        String appTitle = getResources().getString(R.string.misc_product_title);

        setTitle(appTitle);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        taxSpinnerBlock = findViewById(R.id.taxspinnerblock);

        descField = (EditText) findViewById(R.id.desc);
        taxSpinner = (Spinner) findViewById(R.id.taxSpinner);
        taxSwitch = (Switch) findViewById(R.id.taxableSwitch);
        priceField = (EditText) findViewById(R.id.price);
        qtyField = (EditText) findViewById(R.id.qty);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnTouchListener(new FocusOnTouchListener2(this));
        saveButton.setOnClickListener(new MiscItemSaveListener(this));

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new FinishActivityListener(this));
        SwitchCheckListener switchCheckListener = new SwitchCheckListener(this);
        taxSwitch.setOnCheckedChangeListener(switchCheckListener);

        // The switch listener is registered first, so this call reaches it whenever it changes the
        // switch's state.
        taxSwitch.setChecked(true);
        descField.setText(getResources().getString(R.string.misc_item));
        // Defaults are a taxable item named by the misc_item string with quantity 1; the price is
        // left for the user.
        qtyField.setText("1");


        taxAdapter = new SimpleCursorAdapter(this,
                R.layout.taxratespinrows, null,
                new String[]{"desc"}, new int[]{R.id.spinnerTarget}, 0);
        // Specify the layout to use when the list of choices appears
        taxAdapter.setDropDownViewResource(R.layout.taxratespinrows);

        Spinner spinner2 = (Spinner) findViewById(R.id.taxSpinner);
        spinner2.setAdapter(taxAdapter);

        // Loader id 2 is the only id that onCreateLoader and onLoadFinished handle.
        getLoaderManager().initLoader(2, null, this);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // hook to google analytics
        App app = (App) getApplication();
        Tracker tracker = app.getTracker(App.TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);

        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // check whether the amount entered is valid
    final boolean isValidAmount(String s, String errorMsg) {
        // Returns true only for text that Double.valueOf parses to zero or more; every failure
        // shows errorMsg as a long toast. For example, 12.50 passes, -3 fails as negative and 1,5
        // fails to parse. A parse failure uses the default toast position, while the other
        // failures show it at the top center.
        if (!s.equalsIgnoreCase("") && s != null && !s.isEmpty()) {
            Double amount = 0.0;
            boolean isError = false;
            try {
                amount = Double.valueOf(s);
            } catch (Exception e) {
                isError = true;
            }
            if (isError) {
                Toast toast = Toast.makeText(getBaseContext(), errorMsg,
                        Toast.LENGTH_LONG);
                toast.show();
                return false;
            }

            if (amount < 0.0) {
                Toast toast = Toast.makeText(getBaseContext(), errorMsg,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                return false;
            }

            return true;
        }
        Toast toast = Toast.makeText(getBaseContext(), errorMsg,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String[] cols;

        switch (id) {
            case 2:
                cols = new String[]{"_id", "desc", "tax_rate", "flg_tax_incl"};
                // Tax rates are the category rows sorted by desc; _id comes first because
                // onLoadFinished reads column 0 as the id.
                loader = new CursorLoader(this, DataProvider.categoryUri, cols, null, null, "desc");
                break;
            default:
                break;

        }

        // Any other id gets null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {

            case 2:
                // Ties the cursor to the category URI so that changes notified there reach the
                // loader.
                cursor.setNotificationUri(getContentResolver(), DataProvider.categoryUri);
                taxAdapter.swapCursor(cursor);

                // Linear scan from row 0: only the first row with id 1 is selected, and if no row
                // has it, the spinner's selection is left alone.
                int count = taxAdapter.getCount();

                // select the tax rate with id 1
                for (int i = 0; i < count; i++) {
                    // getItem moves the adapter's cursor to row i and returns it, so column 0 is
                    // that row's _id.
                    if (((Cursor) taxAdapter.getItem(i)).getInt(0) == 1) {
                        taxSpinner.setSelection(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {


        switch (loader.getId()) {

            case 2:
                // Releases the adapter's hold on the loader's cursor.
                taxAdapter.swapCursor(null);
                break;
        }

    }

}
