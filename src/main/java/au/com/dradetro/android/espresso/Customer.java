/*
 * Shows one customer record for adding or editing, filling its fields from a device contact or
 * from the app's customer content provider, and starts account payments and the payment history
 * screen. onCreate reads the mode and id from the launch bundle and wires separate listener
 * classes, which reach back into this activity through the static accessors. In edit mode,
 * loadCustomer copies one provider row into the fields and then into the views through
 * populateViews. Payment outcomes arrive either as a custom-scheme intent in handleIntent or as an
 * activity result with request code 0. Both paths hand the outcome to the dialog tagged "Checkout"
 * and reload the customer when the payment is approved. EventBus events, received between onResume
 * and onPause, can show toasts or fill the barcode field.
 */
package au.com.dradetro.android.espresso;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.CheckoutDialogFragment;
import app.ui.BarcodeMaintClickListener;
import app.ui.CancelClickListener3;
import app.ui.ConfirmClickListener;
import app.ui.ContactClickListener;
import app.ui.CurrencyFormat;
import app.ui.CustomerSaveListener;
import app.ui.DataProvider;
import app.ui.DatePickerClickListener;
import app.ui.DatePickerDialogFragment;
import app.ui.DiscountTextWatcher;
import app.ui.PaymentHistoryActivity;
import app.ui.PaymentLauncher;
import app.ui.PaymentResult;
import app.ui.ProceedClickListener;
import app.ui.SaveTouchListener;
import app.ui.AppEvent;
import app.ui.StarEvent;

public class Customer extends Activity implements DatePickerDialogFragment.DateSetListener {

	/**
	 * Starts as the class's simple name and is replaced by a string resource in onCreate once the
	 * intent extras are read; onStart sends whichever value is current to the Analytics tracker.
	 */
	private String screenName = Customer.class.getSimpleName();

	/**
	 * Set from the contact picker result and used only to query that contact.
	 */
	private Uri contactUri;

	/**
	 * Contact lookup key taken from the picked contact; stays empty when no contact was picked or
	 * when the contact has no data rows.
	 */
	private String lookup = "";
	private String name = "";
	private String email = "";
	private String phone = "";
    private String barcode = "";
	/**
	 * Zero means no birth date is known; populateViews leaves the date label untouched while this
	 * is zero.
	 */
	private long birthDateMillis  = 0L;
	private String address = "";
	/**
	 * Held as a percentage: loadCustomer multiplies the provider's stored fraction by 100.
	 */
	private BigDecimal discountRate = BigDecimal.ZERO;
	private BigDecimal loyaltyPoints = BigDecimal.ZERO;
	/**
	 * Whole-unit credit limit; populateViews compares the balance against it to choose the balance
	 * colour.
	 */
	private Integer creditLimit = 0;
	private BigDecimal balance = BigDecimal.ZERO;
	private String notes = "";
	private String favourites = "";

	private EditText displayNameField;
	private EditText emailField;
	private EditText phoneField;
	private TextView birthDateField;
	private EditText addressField;
	private EditText discountRateField;
	private EditText pointsField;
	private EditText creditLimitField;
	private TextView balanceField;
	private EditText noteField;
	private EditText favouriteField;
	/**
	 * Public so that the event handlers and the scanner result can write scanned codes into it.
	 */
	public  EditText barcodeField;
    private ImageView barcodeMaintButton;
    private View barcodeBlock;

	private Calendar birthCalendar;
	private Calendar todayCalendar;
	/**
	 * Set in onCreate to one hundred years before the current date and exposed through
	 * getMinBirthCalendar.
	 */
	private Calendar minBirthCalendar;

	private ImageView contactButton;
	private Button saveButton;
	private Button paymentButton;
	private Button paymentHistoryButton;

	/**
	 * "add" for a new customer; any other value is treated as editing the record whose id came in
	 * the bundle.
	 */
	private String mode;

	/**
	 * Passed to each listener constructor, so every listener works on this same activity instance.
	 */
	private final Customer self = this;

	/**
	 * Stays 0 in add mode; in edit mode it comes from the bundle's "id" and is kept across
	 * recreation under "cust_id".
	 */
	private long customerId = 0;

	// Accessors used by the listener classes

	public static String getNotes(Customer customer) {
		return customer.notes;
	}

	/**
	 * Each setter stores the value and returns it, so a caller can assign and use the value in one
	 * expression.
	 */
	public static String setNotes(Customer customer, String value) {
		customer.notes = value;
		return value;
	}

	public static Calendar getBirthCalendar(Customer customer) {
		return customer.birthCalendar;
	}

	public static EditText getAddressField(Customer customer) {
		return customer.addressField;
	}

	public static String setFavourites(Customer customer, String value) {
		customer.favourites = value;
		return value;
	}

	public static EditText getDiscountRateField(Customer customer) {
		return customer.discountRateField;
	}

	public static Integer getCreditLimit(Customer customer) {
		return customer.creditLimit;
	}

	public static EditText getPointsField(Customer customer) {
		return customer.pointsField;
	}

	public static String getScreenName(Customer customer) {
		return customer.screenName;
	}

	public static EditText getNoteField(Customer customer) {
		return customer.noteField;
	}

	/**
	 * Only the stored millisecond value changes; birthCalendar and the date label are not updated
	 * here.
	 */
	public static long setBirthDateMillis(Customer customer, long value) {
		customer.birthDateMillis = value;
		return value;
	}

	public static Integer setCreditLimit(Customer customer, Integer value) {
		customer.creditLimit = value;
		return value;
	}

	public static String setName(Customer customer, String value) {
		customer.name = value;
		return value;
	}

	public static BigDecimal setDiscountRate(Customer customer, BigDecimal value) {
		customer.discountRate = value;
		return value;
	}

	// Opens the contact picker
	public static void pickContact(Customer customer) {
		// Request code 1 routes the picked contact to the contact branch of onActivityResult.
		customer.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
	}

	public static EditText getDisplayNameField(Customer customer) {
		return customer.displayNameField;
	}

	public static String setEmail(Customer customer, String value) {
		customer.email = value;
		return value;
	}

	public static BigDecimal setLoyaltyPoints(Customer customer, BigDecimal value) {
		customer.loyaltyPoints = value;
		return value;
	}

	public static EditText getFavouriteField(Customer customer) {
		return customer.favouriteField;
	}

	public static String getEmail(Customer customer) {
		return customer.email;
	}

	public static String getName(Customer customer) {
		return customer.name;
	}

	public static String setPhone(Customer customer, String value) {
		customer.phone = value;
		return value;
	}

	public static EditText getEmailField(Customer customer) {
		return customer.emailField;
	}

	public static String setAddress(Customer customer, String value) {
		customer.address = value;
		return value;
	}

	public static String getPhone(Customer customer) {
		return customer.phone;
	}

	public static EditText getCreditLimitField(Customer customer) {
		return customer.creditLimitField;
	}

	public static String getFavourites(Customer customer) {
		return customer.favourites;
	}

	public static String getLookup(Customer customer) {
		return customer.lookup;
	}

	public static long getBirthDateMillis(Customer customer) {
		return customer.birthDateMillis;
	}

	public static String getMode(Customer customer) {
		return customer.mode;
	}

	public static EditText getPhoneField(Customer customer) {
		return customer.phoneField;
	}

	public static String setBarcode(Customer customer, String value) {
		customer.barcode = value;
		return value;
	}

	public static BigDecimal getLoyaltyPoints(Customer customer) {
		return customer.loyaltyPoints;
	}

	public static String getAddress(Customer customer) {
		return customer.address;
	}

	public static long getCustomerId(Customer customer) {
		return customer.customerId;
	}

	// Shows the checkout dialog for a payment on the customer's account
	public static void showCheckout(Customer customer) {
		// Every amount goes in as a string, and the whole current balance is offered as the total,
		// with cost, tax, discount and surcharge at zero. The order id "0" marks a payment on the
		// account rather than on an order.
		Bundle bundle = new Bundle();
		bundle.putString("customerId", Long.toString(customer.customerId));
		bundle.putBoolean("customerPayment", true);
		bundle.putString("orderId", "0");
		bundle.putString("totalTotal", customer.balance.toString());
		bundle.putString("totalCost", "0");
		bundle.putString("totalTax", "0");
		bundle.putString("totalDiscount", "0");
		bundle.putString("totalSurcharge", "0");
		// A printer counts as available when the saved preference is on or when
		// App.printerConnected is set; the event handlers clear that flag.
		bundle.putBoolean("hasPrinter",
				PreferenceManager.getDefaultSharedPreferences(customer).getBoolean("default_printer_onoff", false)
				|| App.printerConnected);
		// The customer email and hasEmail=true are sent only when the email is non-empty;
		// otherwise hasEmail is false and no address key is added.
		if (customer.email.length() > 0) {
			bundle.putBoolean("hasEmail", true);
			bundle.putString("customerEmail", customer.email);
		} else {
			bundle.putBoolean("hasEmail", false);
		}
		bundle.putString("customerName", customer.name);
		FragmentManager fragmentManager = customer.getFragmentManager();
		// An existing dialog with the "Checkout" tag is reused as it is, so it keeps its earlier
		// arguments; only a newly created one gets this bundle. handleIntent and onActivityResult
		// look up the same tag to deliver payment outcomes.
		CheckoutDialogFragment dialog = (CheckoutDialogFragment) fragmentManager.findFragmentByTag("Checkout");
		if (dialog == null) {
			new CheckoutDialogFragment();
			dialog = CheckoutDialogFragment.newInstance();
			dialog.setArguments(bundle);
		}
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		dialog.show(fragmentManager, "Checkout");
	}

	public static void showPaymentHistory(Customer customer) {
		// The id is passed as a string extra, the same form showCheckout uses.
		Intent intent = new Intent(customer, PaymentHistoryActivity.class);
		intent.putExtra("customerId", Long.toString(customer.customerId));
		customer.startActivity(intent);
	}

	public static Calendar getMinBirthCalendar(Customer customer) {
		return customer.minBirthCalendar;
	}

	public static BigDecimal getBalance(Customer customer) {
		return customer.balance;
	}

	public static Calendar getTodayCalendar(Customer customer) {
		return customer.todayCalendar;
	}

	public static String getBarcode(Customer customer) {
		return customer.barcode;
	}

	public static Customer getSelf(Customer customer) {
		return customer.self;
	}

	public static BigDecimal getDiscountRate(Customer customer) {
		return customer.discountRate;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; the other values are read again from the provider when
		// loadCustomer runs.
		outState.putLong("cust_id", customerId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so the saved id replaces the one read from
		// the bundle.
		customerId = savedInstanceState.getLong("cust_id", 0);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// onNewIntent does not call setIntent, so the later handleIntent call in onResume still
		// receives the launch intent.
		handleIntent(intent);
	}

	/**
	 * Called from onNewIntent and from every onResume, so the same intent can be processed more
	 * than once.
	 */
	private void handleIntent(Intent intent){
		if(intent != null){
			{

				String action = intent.getAction();

				if (Intent.ACTION_VIEW.equals(action)) {
					// Opened through a VIEW intent
				} else {
					// Opened otherwise
				}

				Uri uri = intent.getData();
				if(uri != null)
				{
					// A URI without a scheme is mapped to "noScheme", so the scheme test below
					// fails without calling a method on null.
					String uriString = uri.getScheme() == null ? "noScheme" : uri.getScheme();
					String result = null;
					String authCode = null;
					String internalRef = null;
					String authCodeOrEmpty = null;
					String transactionResult = "0";
					boolean transactionApproved = false;

					// Only URIs with this one custom scheme are treated as payment outcomes; any
					// other URI is ignored.
					if(uriString.equals("sfppphcustscheme"))
					{
						try {
							// the transaction type determines whether the charge was OK or not
							if("paymentResult".equals(uri.getHost())){
								result = uri.getQueryParameter("Type");
								internalRef = uri.getQueryParameter("InvoiceId");
								if(internalRef == null) internalRef="0";
								authCode = "Acc";
								transactionResult = "OK";
							}

							// Any Type other than Cancel or Unknown, compared without case, counts
							// as approved. For example, Type=Sale gives approved with "OK", and
							// Type=cancel gives not approved with "Cancelled". An exception in
							// this block is swallowed and leaves the values set before it, with
							// transactionApproved still false unless the approved branch was
							// reached.
							if(!result.equalsIgnoreCase("Cancel") && !result.equalsIgnoreCase("Unknown")){
								transactionApproved = true;
								transactionResult = "OK";
							} else{
								transactionApproved = false;
								transactionResult = "Cancelled";
							}
							authCodeOrEmpty = authCode == null ? "" : authCode;

						} catch (Exception ex) { ex.getMessage();}

						//find the checkout fragment to pass the result to
						FragmentManager mgr = getFragmentManager();
						CheckoutDialogFragment fragment;
						fragment = (CheckoutDialogFragment) mgr.findFragmentByTag("Checkout");
						// With no Checkout dialog present, the outcome is dropped.
						if (fragment !=null) {
							String amount = fragment.lastAmountText;
							// Not approved, or approved with a null result, goes to
							// onPaymentError. Only an approved, non-null result goes to
							// onPaymentReturned, followed by a reload so the new balance shows.
							if(!transactionApproved) {
								fragment.onPaymentError(amount, result, authCode, internalRef, authCodeOrEmpty, transactionResult);
							} else {
								if(result == null) {
									fragment.onPaymentError(amount, result, authCode, internalRef, authCodeOrEmpty, transactionResult);
								} else {
									fragment.onPaymentReturned(amount, result, authCode, internalRef, authCodeOrEmpty, transactionResult);
									loadCustomer();//update balance displayed
								}
							}
						}

					}
				}


			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerdetail);


		// Retrieve the mode which determines whether we should add or update a customer record
        boolean failed = false;
        // The extras are expected under the key made of the package name plus ".bundle". Missing
        // extras or a missing bundle throw and set failed, which leaves mode null and so puts the
        // screen in add mode.
        Intent intent = getIntent();
        Bundle bundle = null;
        try {
            bundle = intent.getExtras().getBundle(getPackageName() + ".bundle");
            screenName = getResources().getString(R.string.Customer);
            mode = bundle.getString("mode");
        } catch (Exception e) {
            failed = true;
        }


		// Get layout elements
		contactButton = findViewById(R.id.contactBtn);

        // This listener is attached in both modes; onResume decides whether the button is visible.
        barcodeMaintButton = findViewById(R.id.barcodeMaint);
        barcodeMaintButton.setOnClickListener(new BarcodeMaintClickListener(self));

        barcodeBlock = findViewById(R.id.barcodeBlock);



		paymentButton = findViewById(R.id.payment);
		paymentHistoryButton = findViewById(R.id.paymentHistory);

		if (mode == null) {
			mode = "add";
		}


		// Add mode offers the contact picker and hides both payment buttons, since there is no
		// saved account to charge or list.
		if (mode.equals("add")) {

			contactButton.setOnClickListener(new ContactClickListener(self));

			paymentButton.setVisibility(View.GONE);
			paymentHistoryButton.setVisibility(View.GONE);

		} else {
			// The id is read and the payment buttons shown only when the bundle was read; the
			// contact button is hidden because the record already exists.
			if (!failed) {
				customerId = bundle.getLong("id");
				paymentButton.setVisibility(View.VISIBLE);
				paymentHistoryButton.setVisibility(View.VISIBLE);

				contactButton.setVisibility(View.GONE);
			}
		}


		// Set up button listeners
		saveButton = findViewById(R.id.save);
		// The save button has a touch listener as well as a click listener, both on this activity.
		saveButton.setOnTouchListener(new SaveTouchListener(self));
		saveButton.setOnClickListener(new CustomerSaveListener(self));

		Button cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelClickListener3(self));

		paymentButton.setOnClickListener(new ProceedClickListener(self));
		paymentHistoryButton.setOnClickListener(new ConfirmClickListener(self));

		// These views must be found before loadCustomer runs below, because populateViews writes
		// into all of them.
		displayNameField = findViewById(R.id.displayName);
		emailField = findViewById(R.id.emailAddr);
		phoneField = findViewById(R.id.phNumber);
		birthDateField = findViewById(R.id.birthDate);
		addressField = findViewById(R.id.customerAddress);
		discountRateField = findViewById(R.id.discountRate);
		creditLimitField = findViewById(R.id.creditLimit);
		balanceField = findViewById(R.id.balance);
		pointsField = findViewById(R.id.points);
		noteField = findViewById(R.id.customerNote);
		favouriteField = findViewById(R.id.customerFavourite);


		// Both calendars start at the current time; birthCalendar must exist before loadCustomer,
		// which sets it from the stored birth date.
		birthCalendar = Calendar.getInstance(Locale.getDefault());
		todayCalendar = Calendar.getInstance(Locale.getDefault());

		minBirthCalendar = Calendar.getInstance(Locale.getDefault());
		// Rolling YEAR back by 100 moves only the year and keeps the month and day.
		minBirthCalendar.roll(Calendar.YEAR, -100);

		barcodeField = findViewById(R.id.barcode);

		// Set up the date picker on the birth date
		birthDateField.setOnClickListener(new DatePickerClickListener(self));

		// Watch edits to the discount rate
		discountRateField.addTextChangedListener(new DiscountTextWatcher(self));

		// In edit mode the title changes and the record is loaded straight away, after every view
		// and calendar above has been set up.
		if (mode.equals("add")) {
			setTitle(getResources().getString(R.string.customer_create));
		} else {
			setTitle(getResources().getString(R.string.customer_edit));

			// Populate the views with the customer details
			loadCustomer();
		}


	}

	/** 
	 * Sends a screen view to the Analytics tracker.
	 */
	@Override
	public void onStart() {
		// The tracker is taken from the App instance, and the screen name is sent on every start,
		// not only on the first.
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
		// Registration here is paired with unregister in onPause, so events reach this screen only
		// while it is in the foreground.
		EventBus.getDefault().register(this);
		// Checked on each resume, because a payment outcome delivered on the launch intent is read
		// here.
		handleIntent(getIntent());

        // reset the printer when PowaTap is not the default printer
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true; when the preference is off, the App's printer state is reset on every
        // resume.
        boolean powaAsDefaultPrinter = sharedPrefs.getBoolean("use_powa_as_default_printer_onoff", true);
        if(!powaAsDefaultPrinter) {
            App.getInstance().resetPrinter();
        }

        // Barcode maintenance is hidden unless the preference is on, which defaults to false, and
        // the setting is re-read on each resume.
        boolean showBarcode = sharedPrefs.getBoolean("barcode_onoff", false);
        if(showBarcode) {
            barcodeMaintButton.setVisibility(View.VISIBLE);
        } else {
            barcodeMaintButton.setVisibility(View.GONE);
        }


	}

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEvent on the posting thread, unlike onEventMainThread below. Several codes
     * only refresh the options menu. Codes 4 and 5 clear App.printerConnected when selected, and
     * that changes the hasPrinter flag showCheckout sends.
     */
    public void onEvent(AppEvent event){
        switch (event.code) {
            case 0:
                invalidateOptionsMenu();
                return;
            case 1:
                if (!event.selected) return;
                break;
            case 2:
                if (event.selected) return;
                break;
            case 3:
                invalidateOptionsMenu();
                return;
            case 4:
                if (event.selected) {
                    App.printerConnected = false;
                    return;
                }
                break;
            case 5:
                if (event.selected) App.printerConnected = false;
                invalidateOptionsMenu();
                return;
            case 6:
                if (event.selected) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean autoscan = sharedPrefs.getBoolean("powa_scanner_auto_onoff", true);
                    // Re-applies the saved auto-scan preference, defaulting to true, to the App's
                    // scanner.
                    App.getPowa().getScanner().setScannerAutoScan(autoscan);
                    invalidateOptionsMenu();
                    return;
                }
                break;
            case 7:
                if (event.selected) {
                    invalidateOptionsMenu();
                    return;
                }
                break;
            case 8:
                if (event.selected) {
                    invalidateOptionsMenu();
                    return;
                }
                break;
            case 9:
                invalidateOptionsMenu();
                return;
            case 14: {
                String scanned = null;
                try {
                    // A scanned label is copied into the barcode field; if reading it fails, the
                    // field is set to null text.
                    scanned = event.label;
                } catch (Exception e) {
                }
                barcodeField.setText(scanned);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Runs on the main thread, so it can show toasts directly. Codes 1, 2, 7 and 9 show a
     * top-centred toast only when selected, code 10 always shows one, and code 13 copies the event
     * label into the barcode field.
     */
    public void onEventMainThread(StarEvent event) {
        switch (event.code) {
            case 0:
                if (event.selected) return;
                break;
            case 1:
                if (event.selected) {
                    Toast toast = Toast.makeText(this, "star init failed", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 2:
                if (event.selected) {
                    Toast toast = Toast.makeText(this, "No printer paper", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 6:
                if (event.selected) return;
                break;
            case 7:
                if (event.selected) {
                    // display printer is disconnected
                    Toast toast = Toast.makeText(this, "Star printer disconnected ", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 8:
                if (event.selected) return;
                break;
            case 9:
                if (event.selected) {
                    Toast toast = Toast.makeText(this, "Star scanner disconnected", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 10: {
                Toast toast = Toast.makeText(this, "star init scanner failed", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                return;
            }
            case 13:
                try {
                    barcodeField.setText(event.label);
                    return;
                } catch (Exception e) {
                    break;
                }
            default:
                break;
        }

    }

	// Handles results from the payment app, the barcode scanner and the contact picker
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {

		super.onActivityResult(requestCode, resultCode, responseIntent);


		//handle payment result
		if (resultCode != Activity.RESULT_CANCELED && responseIntent != null && requestCode == 0) {
			Uri uri = responseIntent.getData();
			if(uri == null) return;
			String schemeStr = uri.getScheme();
			if(schemeStr == null) return;
			String authCode = null, internalRef = null, timestamp = null, approvedAmount = null;
			String result = null;
			// Starts as true, so an outcome that fails to parse is reported as declined.
			boolean anyError = true;

			// Only these two schemes are read; any other scheme reaches the return below with
			// nothing delivered.
			if (schemeStr.equals("SuperFastPoSGeldCustIntegrator") || schemeStr.equals("SuperFastPoSTestCustIntegrator")) {
				try {
					// Each null from the parsed result becomes an empty string, so the dialog
					// receives non-null text. The parsed error message is carried in the variable
					// passed last to the dialog.
					PaymentResult paymentResult = PaymentLauncher.parseResult(uri);
					anyError = paymentResult.aborted;
					result = paymentResult.status;
					if(result == null) result = "";
					approvedAmount = paymentResult.amountAuthorised;
					if(approvedAmount == null) approvedAmount = "";
					internalRef = paymentResult.transactionRequestId;
					if(internalRef == null) internalRef ="";
					authCode = paymentResult.externalReference;
					if(authCode == null) authCode = "";
					timestamp = paymentResult.errorMessage;
					if(timestamp == null) timestamp = "";
				} catch(Exception ex) { ex.getMessage();}

				//find the checkout fragment to pass the result to
				FragmentManager mgr = getFragmentManager();
				CheckoutDialogFragment fragment;
				fragment = (CheckoutDialogFragment) mgr.findFragmentByTag("Checkout");
				if (fragment !=null) {
					// Approval needs no abort flag and a status equal to APPROVED after trimming
					// and upper-casing, so " approved " qualifies and "Declined" does not. The
					// transaction reference is passed as both the third and fourth arguments.
					if(!anyError) {
						if(result == null) {
							fragment.onPaymentDeclined(approvedAmount, result, internalRef, internalRef, authCode, timestamp);
						} else {
							// use Trim to prevent result containing white space for "Approved" possibility
							if (result.trim().toUpperCase().equals("APPROVED")){
								fragment.onPaymentResult(approvedAmount, result, internalRef, internalRef, authCode, timestamp);
								loadCustomer();//update balance displayed
							} else {
								fragment.onPaymentDeclined(approvedAmount, result, internalRef, internalRef, authCode, timestamp);
							}
						}
					} else {
						fragment.onPaymentDeclined(approvedAmount, result, internalRef, internalRef, authCode, timestamp);
					}
				}
			}
			return;
		}

		switch (requestCode) {
			//contact picker
			case 1:
				// A cancelled or failed pick leaves every field as it was.
				if (resultCode != Activity.RESULT_OK) return;

				Cursor cursor = null;

				try {
					contactUri = responseIntent.getData();
					ContentResolver cr = getContentResolver();
					// The picked contact's row gives its name, id and phone flag. Separate queries
					// on that id then fetch the first email, postal address, phone, birthday, note
					// and lookup key, each taking only the first row and closing its own cursor.
					cursor = cr.query(contactUri, null, null, null, null);

					String emailer = "";
					String number = "";
					String addressData1 = "";
					String birthdate = "";
					String key = "";

					if (cursor != null && cursor.getCount() > 0) {

						cursor.moveToFirst();
						String displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
						String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));

						Cursor emailCur = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{id}, null);
						if (emailCur != null) {
							if (emailCur.getCount() > 0) {
								emailCur.moveToFirst();
								emailer = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
							}
							emailCur.close();
						}

						Cursor addressCur = cr.query(StructuredPostal.CONTENT_URI, null,
								StructuredPostal.CONTACT_ID + " = ?",
								new String[]{id}, null);
						if (addressCur != null) {
							if (addressCur.getCount() > 0) {
								addressCur.moveToFirst();
								addressData1 = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.DATA));
							}
							addressCur.close();
						}

						String hasPhone = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
						// Phone rows are queried only when the contact reports at least one phone
						// number.
						if (Integer.parseInt(hasPhone) > 0) {
							Cursor phoneCurs = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
							if (phoneCurs != null) {
								if (phoneCurs.getCount() > 0) {
									phoneCurs.moveToFirst();
									number = phoneCurs.getString(phoneCurs.getColumnIndex(Phone.NUMBER));
								}
								phoneCurs.close();
							}
						}

						String[] projection = new String[]{
								ContactsContract.Data.CONTACT_ID,
								ContactsContract.CommonDataKinds.Event.DATA};

						// The birthday type constant is written into the selection, while the
						// event mimetype and the contact id are bound as arguments.
						String where = ContactsContract.Data.MIMETYPE + "= ?" + " AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " + ContactsContract.Data.CONTACT_ID + " = ?";

						String[] selectionArgs0 = {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, id};

						Cursor birthdayCur = cr.query(ContactsContract.Data.CONTENT_URI,
								projection, where, selectionArgs0, null);
						if (birthdayCur != null) {
							if (birthdayCur.getCount() > 0) {
								birthdayCur.moveToFirst();
								birthdate = birthdayCur.getString(birthdayCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.DATA));
							}
							birthdayCur.close();
						}

						String note = "";
						Cursor noteCur = cr.query(
								ContactsContract.Data.CONTENT_URI,
								new String[]{ContactsContract.CommonDataKinds.Note._ID, ContactsContract.CommonDataKinds.Note.NOTE},
								ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
								new String[]{id}, null);
						if (noteCur != null) {
							if (noteCur.getCount() > 0) {
								noteCur.moveToFirst();
								note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
							}
							noteCur.close();
						}

						String[] projectionLK = new String[]{ContactsContract.Data.LOOKUP_KEY};
						String selectionLK = ContactsContract.Data.CONTACT_ID + "=?";

						Cursor lookupCur = cr.query(
								ContactsContract.Data.CONTENT_URI,
								projectionLK,
								selectionLK,
								new String[]{id},
								null);
						if (lookupCur != null) {
							if (lookupCur.moveToFirst()) {
								key = lookupCur.getString(lookupCur.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
							}
							lookupCur.close();
						}

						// Only the contact-derived fields are replaced; discount, credit limit,
						// balance and favourites keep their current values, and loyalty points
						// reset to zero.
						name = displayName;
						phone = number;
						email = emailer;
						address = addressData1;

						// The birthday text is parsed with a two-digit-year pattern. An empty
						// birthday is skipped, and a parse failure only prints the stack trace.
						SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
						Date dt = null;

						try {
							if (birthdate.length() > 0)
								dt = sdf.parse(birthdate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Without a parsed date, birthCalendar and birthDateMillis keep their
						// previous values.
						if (dt != null) {
							birthCalendar.setTime(dt);
							birthDateMillis = birthCalendar.getTimeInMillis();
						}

						notes = note;

						lookup = key;

						loyaltyPoints = BigDecimal.ZERO;

						populateViews();
					}

				} finally {
					if (cursor != null) cursor.close();
				}

				break;
			//barcode scanner
			case 3:
				if (resultCode == Activity.RESULT_OK) {
					// The code comes from the "SCAN_RESULT" extra; when it is null, the barcode
					// field is left unchanged even though the stored barcode becomes null.
					barcode = responseIntent.getStringExtra("SCAN_RESULT");
					if (barcode != null) barcodeField.setText(barcode);
				}
				break;
			default:
				break;
		}
	}

	// Loads customer details from our content provider
	public final void loadCustomer() {

		// The column names must match what the customer content provider returns;
		// getColumnIndexOrThrow below throws for any missing one.
		String[] projection = new String[] {
				"_id",
				"display_name",
				"primary_email",
				"primary_ph",
				"birthdate",
				"primary_addr",
				"discount_rate",
				"credit_limit",
				"balance",
				"favourites",
				"customer_notes",
				"loyalty_points",
				"barcode"
		};

		// The customer id is appended as the last path segment, so id 42 gives the provider URI
		// followed by "/42".
		Uri customerUri = Uri.parse(DataProvider.photoUri + "/" + customerId);

		Cursor cursor = getContentResolver().query(customerUri, projection, null, null, null);


		// Nothing is updated unless exactly one row comes back; zero or several rows leave the
		// fields and views as they were.
		if (cursor != null && cursor.getCount() == 1) {

			cursor.moveToFirst();

			try {

				// If a read throws, the outer catch swallows it. Fields read before the failure
				// keep their new values, the rest keep old ones, and populateViews still runs.
				name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
				email = cursor.getString(cursor.getColumnIndexOrThrow("primary_email"));
				phone = cursor.getString(cursor.getColumnIndexOrThrow("primary_ph"));

				birthDateMillis = cursor.getLong(cursor.getColumnIndexOrThrow("birthdate"));

				address = cursor.getString(cursor.getColumnIndexOrThrow("primary_addr"));
				// The stored fraction becomes a percentage: "0.15" times 100 gives 15.00, which is
				// what the discount field displays.
				discountRate = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("discount_rate"))).multiply(BigDecimal.valueOf(100));
				creditLimit = cursor.getInt(cursor.getColumnIndexOrThrow("credit_limit"));
				balance = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("balance")));
				favourites = cursor.getString(cursor.getColumnIndexOrThrow("favourites"));
				notes = cursor.getString(cursor.getColumnIndexOrThrow("customer_notes"));

				try {
					// A null points column gives zero, and a failure here is swallowed so the
					// remaining columns are still read.
					if(cursor.isNull(cursor.getColumnIndexOrThrow("loyalty_points"))) {
						loyaltyPoints = BigDecimal.ZERO;
					} else {
						loyaltyPoints = new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("loyalty_points")));
					}
				}catch(Exception e) {

				}

	            try {
	                // Both a null column and a null string end up as an empty barcode.
	                if(cursor.isNull(cursor.getColumnIndexOrThrow("barcode"))) {
	                    barcode = "";
	                } else {
	                    barcode = cursor.getString(cursor.getColumnIndexOrThrow("barcode"));
	                    if (barcode==null) barcode ="";
	                }
	            }catch(Exception e) {

	            }

			} catch (Exception ignored) {

			}

			populateViews();
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) cursor.close();
	}

	// Populate the view elements with customer details
	private void populateViews() {

		displayNameField.setText(name);

		// Null strings are shown as empty text so the fields never display "null".
		emailField.setText((email != null) ? email : "");
		phoneField.setText((phone != null) ? phone : "");

		// Convert birth date timestamp to a formatted date string and populate Calendar instance
		if (birthDateMillis != 0)
		{
			birthCalendar.setTimeInMillis(birthDateMillis);
			birthDateField.setText(DateUtils.formatDateTime(this, birthCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
		}

		addressField.setText((address != null) ? address : "");

		discountRateField.setText(discountRate.toString());
		creditLimitField.setText(creditLimit.toString());

		// The currency format is reloaded first, so the balance uses the current currency
		// settings.
		CurrencyFormat.reload();
		balanceField.setText(CurrencyFormat.formatCurrency(balance.doubleValue(), true));

		// A balance at or above the limit shows yellow: with a limit of 500, 500.00 is yellow and
		// 499.99 is white.
		if (balance.compareTo(BigDecimal.valueOf(creditLimit)) >= 0) {
			balanceField.setTextColor(Color.YELLOW);
		} else {
			balanceField.setTextColor(Color.WHITE);
		}

		noteField.setText((notes != null) ? notes : "");

		favouriteField.setText((favourites != null) ? favourites : "");

		// Points are shown as "0" when the value is null.
		pointsField.setText((loyaltyPoints != null) ? loyaltyPoints.toString() : "0");

        barcodeField.setText( (barcode == null) ? "" : barcode);

        // The barcode block becomes visible whenever the views are filled, whether from the
        // provider or from a contact.
        barcodeBlock.setVisibility(View.VISIBLE);
	}

	// Updates the date field and birth date Calendar when the birth date picker is updated
	@Override
	public final void onDateSet(int year, int monthOfYear, int dayOfMonth) {

		// The month is zero-based as in Calendar, and the time of day already in birthCalendar is
		// kept. birthDateMillis is not updated here; the chosen date is held only in
		// birthCalendar, which getBirthCalendar exposes.
		birthCalendar.set(year, monthOfYear, dayOfMonth);
			birthDateField.setText(DateUtils.formatDateTime(this, birthCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
	}
}
