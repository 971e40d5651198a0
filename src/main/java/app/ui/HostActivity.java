/*
 * A product add and edit dialog fragment that fills a form from its arguments, from a saved state
 * Bundle or from one content provider row, and keeps four lookup spinners and a stock balance fed
 * by cursor loaders. onCreate reads the mode, paging and barcode arguments and any restored
 * selection ids. onCreateView inflates the form, wires listener objects that each receive this
 * fragment, starts loaders 0 to 3 for the spinners and, in edit mode without saved state, queries
 * the product row directly. onLoadFinished then selects each spinner's row by id and loader 4
 * writes the balance text. Picker activities report back through onActivityResult by request code,
 * and the static helpers let other classes reach private validation and the block visibility.
 */
package app.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives the loader result as an
 * Object and casts it to Cursor itself.
 */
public class HostActivity extends DialogFragment implements LoaderManager.LoaderCallbacks { 

    /**
     * Copied from the mOffset and mPageSize arguments in onCreate.
     */
    long listOffset;
    private int pageSize; 

    /**
     * Shown only while inventorySwitch is checked; toggled in onCreateView and through
     * setInventoryBlockVisible.
     */
    View inventoryBlock; 

    /**
     * Row id used in both the item URI and the summary URI: "0" in add mode and the id argument in
     * edit mode; loader 4 is built only when it is non-null.
     */
    String productId;

    EditText descriptionField;
    EditText shortDescriptionField;
    public EditText barcodeField;
    EditText pointsField;
    EditText priceField;
    EditText costField;
    EditText reorderLevelField;
    EditText openingBalanceField;
    private View barcodeBlock;
    View taxBlock;
    TextView balanceView;

    Spinner departmentSpinner;
    Spinner taxSpinner;
    Spinner menuCategorySpinner;
    Spinner unitOfMeasureSpinner;
    private ImageView iconImage;

    Switch taxableSwitch;
    Switch inventorySwitch;
    Switch incrementOrderSwitch; 

    /**
     * Each adapter starts with no cursor and gets one from its loader in onLoadFinished; until
     * then getCount is 0, so the select methods find no row to pick.
     */
    SimpleCursorAdapter departmentAdapter;
    SimpleCursorAdapter taxRateAdapter;
    SimpleCursorAdapter menuCategoryAdapter;
    SimpleCursorAdapter unitOfMeasureAdapter;

    /**
     * Ids of the rows to select in the four spinners, filled from saved state, from the product
     * row in edit mode, or from the current spinner rows in onSaveInstanceState.
     */
    private int selectedDepartmentId;
    private int selectedTaxRateId;
    private int selectedMenuCategoryId;
    private int selectedUnitOfMeasureId;

    private View rootView;

    /**
     * Holds the class name until onAttach replaces it with the localized product string; onStart
     * reports whichever value is set.
     */
    String screenName = HostActivity.class.getSimpleName();

    private Button saveButton;
    private Button cancelButton;

    /**
     * Either add or edit, compared ignoring case; onCreateView treats null as add.
     */
    String mode;

    /**
     * Starts as the mBarcode argument and is overwritten by the product row or by a scan result.
     */
    private String barcode;
    private String loyaltyPoints;

    String icon;
    /**
     * Set when onCreate receives a saved Bundle; in edit mode it makes onCreateView reapply the
     * restored icon, colour and ids instead of querying the product row again.
     */
    private boolean restoredFromState = false;

    /**
     * Ids selected in add mode when the spinner loaders finish; onCreate resets the department,
     * menu category and unit defaults to 1, so all four are 1 before any loader runs.
     */
    private int defaultTaxRateId = 1;
    private int defaultDepartmentId;
    private int defaultMenuCategoryId = 1;
    private int defaultUnitOfMeasureId = 1;

    /**
     * The balance from loader 4 and the opening balance from the product row, both kept as text
     * and "0" until loaded.
     */
    String balanceText = "0";
    String openingBalanceText = "0";

    /**
     * Either a "#"-prefixed colour string or a decimal ARGB integer as text, applied to the icon
     * as a multiply filter; white by default.
     */
    String colour = "#ffffff"; 



	// Empty constructor required for DialogFragment 
	public HostActivity() {
	} 

    /**
     * Static and taking the fragment so other classes holding only the fragment can toggle the
     * block; GONE also removes the space the block takes in the layout.
     */
    static void setTaxBlockVisible(HostActivity fragment, boolean visible) {
        fragment.taxBlock.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets other classes use the private validateNonNegativeNumber, which shows errMsg and returns
     * false for empty, unparsable or negative text.
     */
    static boolean isValidAmount(HostActivity fragment, String amount, String errMsg) {
        return fragment.validateNonNegativeNumber(amount, errMsg);
    }

    static void setInventoryBlockVisible(HostActivity fragment, boolean visible) {
        fragment.inventoryBlock.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a fragment with no arguments; the caller must call setArguments before the fragment
     * is created, because onCreate reads the mode, mOffset, mPageSize and mBarcode keys from them.
     */
    public static HostActivity newInstance() {
        HostActivity frag = new HostActivity();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        super.onCreate(savedInstanceState);

        // Arguments are read here without a null check.
        this.mode = getArguments().getString("mode");
        this.listOffset = getArguments().getLong("mOffset");
        this.pageSize = getArguments().getInt("mPageSize");
        this.barcode = getArguments().getString("mBarcode");

        // Reset on every creation; the tax rate default keeps its initializer value of 1.
        defaultDepartmentId = 1;
        defaultMenuCategoryId = 1;
        defaultUnitOfMeasureId = 1;

        // A missing key falls back to the default id, and a missing icon to button_circle, the
        // same drawable loadIcon uses when a name cannot be resolved.
        if (savedInstanceState != null) {
            restoredFromState = true;
            icon = savedInstanceState.getString("myIcon", "button_circle");

            selectedDepartmentId = savedInstanceState.getInt("myDepartment", defaultDepartmentId);
            selectedTaxRateId = savedInstanceState.getInt("myTaxrate", defaultTaxRateId);
            selectedUnitOfMeasureId = savedInstanceState.getInt("myUnitOfMeasure", defaultUnitOfMeasureId);
            selectedMenuCategoryId = savedInstanceState.getInt("myMenuCategory", defaultMenuCategoryId);

            colour = savedInstanceState.getString("myColour", "#ffffff");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("myIcon", icon);

        try {
            // On a cursor adapter getItem returns the cursor moved to that row, and column 0 is
            // _id from the loader projection.
            Cursor cursor = (Cursor) departmentAdapter.getItem((int) departmentSpinner.getSelectedItemPosition());
            selectedDepartmentId = cursor.getInt(0); 
            cursor = (Cursor) taxRateAdapter.getItem((int) taxSpinner.getSelectedItemPosition());
            selectedTaxRateId = cursor.getInt(0); 
            cursor = (Cursor) unitOfMeasureAdapter.getItem((int) unitOfMeasureSpinner.getSelectedItemPosition());
            selectedUnitOfMeasureId = cursor.getInt(0); 
            cursor = (Cursor) menuCategoryAdapter.getItem((int) menuCategorySpinner.getSelectedItemPosition());
            selectedMenuCategoryId = cursor.getInt(0); 
        } catch (Exception e) {
            ;
        }

        // Written after the try block, so a failed read still saves the last known ids: if the tax
        // rate read throws, the department id is fresh and the other three keep the values from
        // onCreate or the product row.
        outState.putInt("myDepartment", selectedDepartmentId);
        outState.putInt("myTaxrate", selectedTaxRateId);
        outState.putInt("myUnitOfMeasure", selectedUnitOfMeasureId);
        outState.putInt("myMenuCategory", selectedMenuCategoryId);

        outState.putString("myColour", colour);

        super.onSaveInstanceState(outState);
    } 

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message on a retained instance keeps the teardown of the view from
        // sending the dialog's dismiss notification.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    } 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.productdetail, container, false);
        this.rootView = view;

        // A null icon, as in add mode without saved state, becomes button_circle before loadIcon
        // trims it.
        icon = (icon == null) ? "button_circle" : icon;
        if (mode == null) {
            mode = "add";
        }
        // The dialog title is set from mode after the null default above, so a missing mode shows
        // the create title.
        if (mode.equalsIgnoreCase("add")) {
            getDialog().setTitle(getResources().getString(R.string.product_create));
        } else {
            getDialog().setTitle(getResources().getString(R.string.product_edit));
        }

        ImageView iconColourPickerButton = (ImageView) view
                .findViewById(R.id.iconColourMaint);
        ImageView departmenPickerButton = (ImageView) view
                .findViewById(R.id.departmentMaint);
        ImageView barcodeScannnerButton = (ImageView) view
                .findViewById(R.id.barcodeMaint);
        ImageView taxRatePickerButton = (ImageView) view
                .findViewById(R.id.taxRateMaint);
        ImageView unitOfMeasuredPickerButton = (ImageView) view
                .findViewById(R.id.unitOfMeasureMaint);
        ImageView menuCategoryPickerButton = (ImageView) view
                .findViewById(R.id.menuCategoryMaint);
        ImageView inventoryPickerButton = (ImageView) view
                .findViewById(R.id.inventoryMaint);
        saveButton = (Button) view
                .findViewById(R.id.save);
        cancelButton = (Button) view
                .findViewById(R.id.cancel);

        descriptionField = (EditText) view.findViewById(R.id.desc);
        shortDescriptionField = (EditText) view.findViewById(R.id.shortDesc);

        departmentSpinner = (Spinner) view.findViewById(R.id.departmentSpinner);
        taxSpinner = (Spinner) view.findViewById(R.id.taxSpinner);
        taxBlock = view.findViewById(R.id.taxspinnerblock);
        unitOfMeasureSpinner = (Spinner) view.findViewById(R.id.unitOfMeasureSpinner);
        menuCategorySpinner = (Spinner) view.findViewById(R.id.menuCategorySpinner);
        inventoryBlock = view.findViewById(R.id.inventoryBlock);
        barcodeBlock = view.findViewById(R.id.barcodeBlock);

        iconImage = (ImageView) view.findViewById(R.id.iconSpinner);

        taxableSwitch = (Switch) view.findViewById(R.id.taxableSwitch);
        inventorySwitch = (Switch) view.findViewById(R.id.inventorySwitch);
        incrementOrderSwitch = (Switch) view.findViewById(R.id.incrementOrderSwitch);

        barcodeField = (EditText) view.findViewById(R.id.barcode);

        pointsField = (EditText) view.findViewById(R.id.points);
        priceField = (EditText) view.findViewById(R.id.price);
        costField = (EditText) view.findViewById(R.id.cost);
        reorderLevelField = (EditText) view.findViewById(R.id.reorder_lvl);
        balanceView = (TextView) view.findViewById(R.id.balance);
        openingBalanceField = (EditText) view.findViewById(R.id.opening_balance);

        // Every listener below is constructed with this fragment, which is how it reaches the
        // fragment's fields and static helpers.
        BarcodeClickListener barcodeScannerListener = new BarcodeClickListener(
                this);
        barcodeScannnerButton.setOnClickListener(barcodeScannerListener);

        IconPickerClickListener iconPickerListener = new IconPickerClickListener(
                this);
        iconColourPickerButton.setOnClickListener(iconPickerListener);

        FallThruClickListener onClickDepartmentPicker = new FallThruClickListener(
                this);
        menuCategoryPickerButton.setOnClickListener(onClickDepartmentPicker);
        FallThruClickListener2 onClickedDepartmentPicker2 = new FallThruClickListener2(
                this);
        unitOfMeasuredPickerButton.setOnClickListener(onClickedDepartmentPicker2);
        
        FallThruClickListener3 onClickedDepartmentPicker = new FallThruClickListener3(
                this);
        departmenPickerButton.setOnClickListener(onClickedDepartmentPicker);

        LaunchActivityClickListener onLaunchActivityClickListener = new LaunchActivityClickListener(this);
        taxRatePickerButton.setOnClickListener(onLaunchActivityClickListener);

        CheckoutClickListener onClickLaunchInventoryStatusPicker = new CheckoutClickListener(this);
        inventoryPickerButton.setOnClickListener(onClickLaunchInventoryStatusPicker);

        // iconClickListener is a field set by its initializer when the fragment is constructed, so
        // it already exists here.
        iconImage.setOnClickListener(iconClickListener);

        CheckedChangeListener taxableCheckedChangeListener = new CheckedChangeListener(
                this);
        taxableSwitch.setOnCheckedChangeListener(taxableCheckedChangeListener);

        CheckChangeListener inventoryCheckedChangeListener = new CheckChangeListener(
                this);
        inventorySwitch.setOnCheckedChangeListener(inventoryCheckedChangeListener);

        AmountWatcher openingBalanceWatcher = new AmountWatcher(this);
        openingBalanceField.addTextChangedListener(openingBalanceWatcher);

        FocusOnTouchListener3 climbListener = new FocusOnTouchListener3(this);
        // The save button gets a touch listener as well as a click listener; the click listener
        // runs only if the touch listener does not consume the touch event.
        saveButton.setOnTouchListener(climbListener);
        ProductSaveClickListener productSaveClickListener = new ProductSaveClickListener(
                this);
        saveButton.setOnClickListener(productSaveClickListener);
        CancelClickListener2 cancelButtonListener = new CancelClickListener2(this);
        cancelButton.setOnClickListener(cancelButtonListener);

        // The adapter starts with a null cursor and binds the desc column to R.id.spinnerTarget;
        // the loader fetches rows in the background and onLoadFinished swaps them in.
        departmentAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.departmentspinrows, null, 
                new String[]{"desc"},
                new int[]{R.id.spinnerTarget}, 0);      
        departmentAdapter.setDropDownViewResource(R.layout.departmentspinrows);

        Spinner spin = (Spinner) rootView.findViewById(R.id.departmentSpinner);
        spin.setAdapter(departmentAdapter);

        // Loader 0 feeds the department adapter; this id has to match its case in onCreateLoader,
        // onLoadFinished and onLoaderReset.
        getLoaderManager().initLoader(0, null, this);


        taxRateAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.taxratespinrows, null, 
                new String[]{"desc"},
                new int[]{R.id.spinnerTarget}, 0);      
        taxRateAdapter.setDropDownViewResource(R.layout.taxratespinrows);

        spin = (Spinner) rootView.findViewById(R.id.taxSpinner);
        spin.setAdapter(taxRateAdapter);

        // Loader 1 feeds the tax rate adapter.
        getLoaderManager().initLoader(1, null, this);

        unitOfMeasureAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.departmentspinrows, null, 
                new String[]{"desc"},
                new int[]{R.id.spinnerTarget}, 0);      
        unitOfMeasureAdapter.setDropDownViewResource(R.layout.departmentspinrows);

        spin = (Spinner) rootView.findViewById(R.id.unitOfMeasureSpinner);
        spin.setAdapter(unitOfMeasureAdapter);

        // Loader 3, not 2, feeds the unit of measure adapter; the ids do not follow the order in
        // which the adapters are created.
        getLoaderManager().initLoader(3, null, this);

        menuCategoryAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.departmentspinrows, null, 
                new String[]{"desc"},
                new int[]{R.id.spinnerTarget}, 0);      
        menuCategoryAdapter.setDropDownViewResource(R.layout.departmentspinrows);

        spin = (Spinner) rootView.findViewById(R.id.menuCategorySpinner);
        spin.setAdapter(menuCategoryAdapter);

        // Loader 2 feeds the menu category adapter.
        getLoaderManager().initLoader(2, null, this);

        // Keeps an id set earlier on this instance and gives "0" otherwise, so loader 4 has an id
        // to use in add mode.
        productId = (this.productId == null) ? "0" : productId; 

        // In edit mode the id argument replaces the default, and that id drives both the item
        // query and loader 4.
        if (mode.trim().equalsIgnoreCase("edit")) {
            productId = getArguments().getString("id"); 

            // Without saved state the form is filled from one product row; with saved state the
            // views restore their own text and checked state, so only the icon, colour and spinner
            // ids are reapplied.
            if (!restoredFromState) {

                String projection[] = new String[] 
                        {
                            "_id",
                            "desc",
                            "short_desc",
                            "department_id",
                            "image",
                            "colour",
                            "taxable",
                            "tax_id",
                            "barcode",
                            "loyalty_points",
                            "cost",
                            "price",
                            "track_stock",
                            "menu_category_ID",
                            "unit_of_measure_id",
                            "reorder_lvl",
                            "opening_balance",
                            "qty_increment_flg",
                        }; 
                // Appends the product id to DataProvider.itemUri, so id 42 queries itemUri/42.
                Uri uri = Uri.parse(DataProvider.itemUri + "/" + productId);
                Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                        null, null, null);
                String desc = null;
                String shortDesc = null, openingBalance = null;
                String cost = null, price = null, reorderLevel = null;
                boolean taxable = false, trackStock = false;
                boolean qtyIncrement = false;

                if (cursor != null) {

                    cursor.moveToFirst();

                    desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
                    shortDesc = cursor.getString(cursor.getColumnIndexOrThrow("short_desc"));
                    barcode = cursor.getString(cursor.getColumnIndexOrThrow("barcode"));
                    loyaltyPoints = cursor.getString(cursor.getColumnIndexOrThrow("loyalty_points"));
                    // These spinner ids are not applied here; onLoadFinished selects them once
                    // each lookup loader delivers its rows.
                    selectedDepartmentId = cursor.getInt(cursor.getColumnIndexOrThrow("department_id"));
                    selectedMenuCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("menu_category_ID"));
                    selectedUnitOfMeasureId = cursor.getInt(cursor.getColumnIndexOrThrow("unit_of_measure_id"));
                    icon = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    colour = cursor.getString(cursor.getColumnIndexOrThrow("colour"));
                    // Flags are stored as numbers where only 1 means true; 0 or any other value
                    // gives false.
                    taxable = (cursor.getShort(cursor.getColumnIndexOrThrow("taxable")) == 1);
                    trackStock = (cursor.getShort(cursor.getColumnIndexOrThrow("track_stock")) == 1);
                    qtyIncrement = (cursor.getShort(cursor.getColumnIndexOrThrow("qty_increment_flg")) == 1);
                    selectedTaxRateId = cursor.getInt(cursor.getColumnIndexOrThrow("tax_id"));
                    cost = cursor.getString(cursor.getColumnIndexOrThrow("cost"));
                    price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
                    reorderLevel = cursor.getString(cursor.getColumnIndexOrThrow("reorder_lvl"));
                    openingBalance = cursor.getString(cursor.getColumnIndexOrThrow("opening_balance"));
                    // Kept as text in openingBalanceText as well as shown in the field.
                    openingBalanceText = openingBalance;
                    descriptionField.setText(desc);
                    shortDescriptionField.setText(shortDesc);
                    barcodeField.setText(barcode);
                    pointsField.setText(loyaltyPoints);

                    reorderLevelField.setText(reorderLevel);
                    openingBalanceField.setText(openingBalance);

                    // colour was read from the row above, and loadIcon ends with
                    // applyColourFilter, so the icon gets this row's tint.
                    loadIcon(icon);
                    // The switch listeners were attached earlier, so these setChecked calls reach
                    // them whenever a state actually changes.
                    taxableSwitch.setChecked(taxable);
                    inventorySwitch.setChecked(trackStock);
                    incrementOrderSwitch.setChecked(qtyIncrement);
                    taxBlock.setVisibility((taxable)? View.VISIBLE : View.GONE);
                    inventoryBlock.setVisibility((trackStock)? View.VISIBLE : View.GONE);
                    costField.setText(cost);
                    priceField.setText(price);

                    // Fetches this product's balance now that productId holds the edited row's id.
                    if (trackStock && inventorySwitch.isChecked()) {
                        getLoaderManager().restartLoader(4, null, this);
                    }

                } 
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // Here the adapters may have no cursor yet, so these calls can find no rows; in
                // edit mode onLoadFinished repeats the selection with the same ids.
                loadIcon(icon);
                applyColourFilter();

                selectTaxRate(taxRateAdapter, selectedTaxRateId);
                selectDepartment(departmentAdapter, selectedDepartmentId);
                selectMenuCategory(menuCategoryAdapter, selectedMenuCategoryId);
                selectUnitOfMeasure(unitOfMeasureAdapter, selectedUnitOfMeasureId);

            }
        } else {

            // New products start taxable with stock tracking off, and the barcode argument fills
            // the barcode field.
            loadIcon(icon);
            applyColourFilter();
            taxableSwitch.setChecked(true);
            inventorySwitch.setChecked(false);
            barcodeField.setText(barcode);

        }


        // Runs once productId is known; a loader made without it could not be restarted.
        if (!inventorySwitch.isChecked()) {
            getLoaderManager().restartLoader(4, null, this);
        }

        // The barcode block is hidden only when both flags are false; when it is shown, the scan
        // button is hidden if App.allowPrint is true, so isReceiptSent true with allowPrint false
        // shows both the block and the button.
        if (!RegisterActivity.isReceiptSent && !App.allowPrint) {
            barcodeBlock.setVisibility(View.GONE);
        } else {
            barcodeBlock.setVisibility(View.VISIBLE);
            if (App.allowPrint) {
                barcodeScannnerButton.setVisibility(View.GONE);
            } else {
                barcodeScannnerButton.setVisibility(View.VISIBLE);
            }
        }

        // Applied last so the block matches the switch after any of the branches above has set it.
        inventoryBlock.setVisibility((inventorySwitch.isChecked() ? View.VISIBLE : View.GONE));

        return view; 
    } 

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Replaces the class name with the localized product string while resources are available.
        screenName = getResources().getString(R.string.Product); 

    } 

    @Override
    public void onStart() {
        super.onStart();

        // Sends a screen view hit under screenName to the app's analytics tracker each time the
        // dialog starts.
        Tracker gaTracker = ((App) getActivity().getApplication())
                .getTracker(App.TrackerId.APP_TRACKER);
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.AppViewBuilder().build());

    } 

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without an Intent are ignored for every request code.
        if ((resultCode != Activity.RESULT_OK) || (data == null)) {
            return;
        }

        switch (requestCode) {
            // Code 1 carries an icon name or URI in the result extra; a null extra leaves the
            // shown image untouched.
            case 1:

                icon = data.getStringExtra("result");
                if (icon != null) {
                    loadIcon(icon); 
                }

                break;

            // Code 2 carries a colour string in the result extra, applied only when non-null.
            case 2:

                this.colour = data.getStringExtra("result");
                if (colour != null) {
                    applyColourFilter();
                }

                break;

            // Code 3 takes the scanned text from the SCAN_RESULT extra and writes it into both the
            // barcode value and the field.
            case 3: 

                this.barcode = data.getStringExtra("SCAN_RESULT");
                if (barcode != null) {
                    barcodeField.setText(barcode);
                }
                break;

            // Code 4 reloads the balance, but only while stock tracking is switched on.
            case 4: 
                if (inventorySwitch.isChecked()) {
                    getLoaderManager().restartLoader(4, null, this);
                }
                break;

        }
    }


    /**
     * Each failure shows errMsg in a long toast at the top centre and returns false: an empty
     * string fails the first check, abc fails Double.valueOf, -2.5 parses but is negative, while 0
     * and 3.75 return true.
     */
    private boolean validateNonNegativeNumber(String amount, String errMsg) {
        Double number;

        if ((amount.equalsIgnoreCase("")) || (amount == null) || amount.isEmpty()) {
            Toast toast = Toast.makeText(getActivity().getBaseContext(), 
                    errMsg, 
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        }

        try {

            // Double.valueOf accepts forms such as 1e3, giving 1000.0, as well as plain decimals.
            number = Double.valueOf(amount);

        } catch (Exception e) {

            Toast toast = Toast.makeText(getActivity().getBaseContext(), 
                    errMsg, 
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        }

        if (number < 0) {
            Toast toast = Toast.makeText(getActivity().getBaseContext(), 
                    errMsg, 
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        }

        return true;
    }



    /**
     * Turns colour into an int and tints iconImage with it, using the multiply mode so the icon's
     * own shading stays visible.
     */
    private void applyColourFilter() {
        int filterColour = 0;

        // An empty colour falls back to white before parsing.
        this.colour = (colour.length() <= 0) ? "#ffffff" : colour;

        try {
            if (colour.startsWith("#"))  {
                // Both forms give the same int: #ff0000 parses to 0xFFFF0000, and the text -65536
                // through parseInt gives that value too.
                filterColour = Color.parseColor(colour);
            } else if (colour.length() > 0) {
                filterColour = Integer.parseInt(colour);
            }
        } catch (Exception e) {
        }

        // A parse failure leaves filterColour at 0, as does #00000000, and 0 clears the filter;
        // white parses to -1, so it is still applied and leaves the colours unchanged under
        // multiply.
        if (filterColour != 0) {
            iconImage.setColorFilter(filterColour, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            iconImage.setColorFilter(null);
        }

    }


    /**
     * Scans the adapter rows for one whose column 0 (_id) equals input and selects the first
     * match; with no cursor or no match the spinner keeps its current selection.
     */
    private void selectDepartment(SimpleCursorAdapter adapter, int input) {
        int howMany = adapter.getCount();
        for (int i = 0; i < howMany; i++) { 
            Cursor cursor = (Cursor) adapter.getItem(i);            
            if (cursor.getInt(0) == input)  { 
                departmentSpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same scan as selectDepartment, applied to the tax spinner.
     */
    private void selectTaxRate(SimpleCursorAdapter adapter, int input) {
        int howMany = adapter.getCount();
        for (int i = 0; i < howMany; i++) { 
            Cursor cursor = (Cursor) adapter.getItem(i);            
            if (cursor.getInt(0) == input)  { 
                taxSpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same scan as selectDepartment, applied to the menu category spinner.
     */
    private void selectMenuCategory(SimpleCursorAdapter adapter, int input) {
        int howMany = adapter.getCount();
        for (int i = 0; i < howMany; i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);            
            if (cursor.getInt(0) == input)  {
                menuCategorySpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same scan as selectDepartment, applied to the unit of measure spinner.
     */
    private void selectUnitOfMeasure(SimpleCursorAdapter adapter, int input) {
        int howMany = adapter.getCount();
        for (int i = 0; i < howMany; i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);            
            if (cursor.getInt(0) == input)  {
                unitOfMeasureSpinner.setSelection(i);
                return;
            }
        }
    }



    /**
     * Shows icon either as an image loaded by App.imageLoader or as a drawable resource of that
     * name, then reapplies the colour filter.
     */
    @SuppressWarnings("deprecation")
    private void loadIcon(String icon) {

        Drawable drawable;
        Activity activity = getActivity(); 

        icon = icon.trim();
        if (icon.contains(":/")) {            
            Uri location = Uri.parse(icon);
            App.imageLoader.displayImage(location.toString(), iconImage); 
        } else {
            // Cancelling first stops an earlier URI load from replacing the resource drawable when
            // it completes.
            App.imageLoader.cancelDisplayTask(iconImage); 
            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
            // throws, so the catch below substitutes button_circle.
            int iconUri = activity.getResources().getIdentifier(icon, "drawable",
                    activity.getPackageName());

            try { 
                drawable = activity.getResources().getDrawable(iconUri);
            } catch (Exception e) {
                drawable = activity.getResources().getDrawable(
                        activity.getResources().getIdentifier("button_circle", "drawable",
                                activity.getPackageName()));
            }

            iconImage.setImageDrawable(drawable);
        }

        // Runs for both branches; the ImageView keeps its filter, so an image that arrives later
        // is tinted too.
        applyColourFilter();
    }



    /**
     * Ids 0 to 3 build loaders of _id and desc sorted by desc from the URIs named here; the
     * adapter each one feeds is chosen by id in onLoadFinished. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> cursorLoader = null;

        switch (id) {
            case 0:
                    cursorLoader = new CursorLoader(
                            getActivity(), 
                            DataProvider.accountUri, 
                            new String[]{"_id", "desc"}, 
                            null,
                            null,
                            "desc"); 
                break;
            case 1:
                    cursorLoader = new CursorLoader(
                            getActivity(), 
                            DataProvider.categoryUri, 
                            new String[]{"_id", "desc"}, 
                            null,
                            null,
                            "desc"); 
                break; 
            case 2:
                cursorLoader = new CursorLoader(
                        getActivity(), 
                        DataProvider.ledgerUri, 
                        new String[]{"_id", "desc"}, 
                        null,
                        null,
                        "desc"); 
                break;
            case 3: 
                cursorLoader = new CursorLoader(
                        getActivity(), 
                        DataProvider.exchangeUri, 
                        new String[]{"_id", "desc"}, 
                        null,
                        null,
                        "desc"); 
                break;
            // Id 4 reads only the balance column for summaryUri/productId, and returns null when
            // productId is null.
            case 4: 
                if (productId != null) {
                    cursorLoader = new CursorLoader(
                                    getActivity(), 
                                    Uri.parse(DataProvider.summaryUri + "/" + productId), 
                                    new String[]{"balance"}, 
                                    null,
                                    null, 
                                    null); 
                }
                break;

        }

        return cursorLoader;
    }

    /**
     * After swapCursor each spinner is positioned: add mode uses the default id, 1 for all four,
     * and any other mode uses the selected id from saved state or the product row.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Cursor cursor = (Cursor) data;

        switch (loader.getId()) {
        case 0: 

            departmentAdapter.swapCursor(cursor);
            if (mode.trim().equalsIgnoreCase("add")) {
                selectDepartment(departmentAdapter, defaultDepartmentId);
            } else {
                selectDepartment(departmentAdapter, selectedDepartmentId);
            }
            break;

        case 1: 

            taxRateAdapter.swapCursor(cursor);
            if (mode.trim().equalsIgnoreCase("add")) {
                selectTaxRate(taxRateAdapter, defaultTaxRateId);
            } else {
                selectTaxRate(taxRateAdapter, selectedTaxRateId);
            }
            break;

        case 2: 
            menuCategoryAdapter.swapCursor(cursor);
            if (mode.trim().equalsIgnoreCase("add")) {
                selectMenuCategory(menuCategoryAdapter, defaultMenuCategoryId);
            } else {
                selectMenuCategory(menuCategoryAdapter, selectedMenuCategoryId);
            }
            break;

        case 3: 
            unitOfMeasureAdapter.swapCursor(cursor);
            if (mode.trim().equalsIgnoreCase("add")) {
                selectUnitOfMeasure(unitOfMeasureAdapter, defaultUnitOfMeasureId);
            } else {
                selectUnitOfMeasure(unitOfMeasureAdapter, selectedUnitOfMeasureId);
            }
            break;

        case 4: 

            // An empty cursor leaves balanceText at its previous value, "0" at first; an
            // exception, such as a null cursor or a missing column, resets it to "0".
            try {
                if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {  
                    balanceText = cursor.getString(cursor.getColumnIndexOrThrow("balance"));
                } 
            } catch (Exception e) {
                balanceText = "0";
            }

            // balanceView is assigned in onCreateView, so it stays null if the loader finishes
            // before the view exists.
            if (balanceView != null) {
                balanceView.setText(balanceText);
            }
            break;

        }

    }

    /**
     * Only the four spinner adapters hold loader cursors, so only they are cleared here; loader
     * 4's result is copied into balanceText in onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader loader) {

        switch (loader.getId()) {
        case 0: 
            departmentAdapter.swapCursor(null);
            break;

        case 1: 
            taxRateAdapter.swapCursor(null);
            break;

        case 2: 
            menuCategoryAdapter.swapCursor(null);
            break;

        case 3: 
            unitOfMeasureAdapter.swapCursor(null);
            break;           
        }
    }

    /**
     * Its initializer runs when the fragment is constructed, before any lifecycle call, so
     * onCreateView can attach it to iconImage.
     */
    private final LaunchForResultListener iconClickListener = new LaunchForResultListener(this);

}
