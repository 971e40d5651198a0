/*
 * A number-pad dialog for entering either a quantity or a price for one order item. The caller
 * must supply the "orderItemId", "isQty" and "orderItemQuantity" arguments, which onCreateView
 * reads before wiring every key to onClick. onClick builds the text one key at a time, allowing at
 * most one decimal point. On Done it parses the text and writes the value to the order item's row
 * through the content resolver. In price mode, if the discount preference is on, it instead saves
 * a discount fraction through the ListDialogFragment with id fragorderitems, which must be in the
 * same fragment manager.
 */
package app.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;

public class QuantityDialogFragment extends DialogFragment implements View.OnClickListener {
	private View rootView;
	private TextView quantityView;
	private String quantityText;
	private Activity activity;
	/**
	 * Starts as the class name, is replaced in onAttach and may be replaced again in onCreateView;
	 * onStart sends whatever value it holds last as the analytics screen name.
	 */
	private String dialogTitle = QuantityDialogFragment.class.getSimpleName();
	private long orderItemId;
	private boolean isQuantity;
	/**
	 * In price mode this holds the item's price before editing and is the base for the discount
	 * fraction computed on Done.
	 */
	private BigDecimal originalValue = BigDecimal.ZERO;
	/**
	 * Makes the decimal key work once per entry; only Clear resets it, so "1.5" can be typed but
	 * "1.5.2" cannot.
	 */
	private Boolean decimalEntered = false;
	
	/**
	 * Sets no arguments, so the caller must call setArguments before the dialog is shown, or
	 * getArguments() in onCreateView returns null.
	 */
	static QuantityDialogFragment newInstance () {
		return new QuantityDialogFragment();
	}
	
	public QuantityDialogFragment() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.dialogTitle = getResources().getString(R.string.QuantityDialog);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflating through a themed context gives the keypad the checkout style whatever theme
		// the host activity uses.
		Context themedContext = new ContextThemeWrapper(activity, R.style.CheckoutTheme);
		LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
		View v = themedInflater.inflate(R.layout.quantitydialog, container, false);
		rootView = v;
		orderItemId = getArguments().getLong("orderItemId");		
		isQuantity = getArguments().getBoolean("isQty");
		// Missing key falls back to "0"; text that is not a decimal number makes the BigDecimal
		// constructor throw NumberFormatException here.
		originalValue =  new BigDecimal(getArguments().getString("orderItemQuantity", "0"));
		if(!isQuantity){
		this.dialogTitle = getResources().getString(R.string.PriceDialog);
		}
		// quantityText is always empty, so the field opens blank and shows its hint instead of the
		// current value.
		quantityText = "";
		quantityView = (TextView) v.findViewById(R.id.quantity);
		quantityView.setText("");
		if(!isQuantity){
			quantityView.setHint(R.string.price);
		}
		try {
			quantityView.setText(quantityText);
		} catch (Exception e) {
		}
		quantityView.setFocusable(true);
		quantityView.setSelectAllOnFocus(true);
		quantityView.requestFocus();

		Button zeroButton = (Button) v.findViewById(R.id.zero);
		Button oneButton = (Button) v.findViewById(R.id.one);
		Button twoButton = (Button) v.findViewById(R.id.two);
		Button threeButton = (Button) v.findViewById(R.id.three);
		Button fourButton = (Button) v.findViewById(R.id.four);
		Button fiveButton = (Button) v.findViewById(R.id.five);
		Button sixButton = (Button) v.findViewById(R.id.six);
		Button sevenButton = (Button) v.findViewById(R.id.seven);
		Button eightButton = (Button) v.findViewById(R.id.eight);
		Button nineButton = (Button) v.findViewById(R.id.nine);
		Button doneButton = (Button) v.findViewById(R.id.done);
		Button clearButton = (Button) v.findViewById(R.id.clear);
		Button decimalButton = (Button) v.findViewById(R.id.decimalpoint);
		zeroButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
		threeButton.setOnClickListener(this);
		fourButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		sixButton.setOnClickListener(this);
		sevenButton.setOnClickListener(this);
		eightButton.setOnClickListener(this);
		nineButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		decimalButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		final App global = (App) getActivity().getApplication();
		String name = dialogTitle;

		final Tracker tracker = global.getTracker(
				App.TrackerId.APP_TRACKER);
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {

		// Every key in the layout must carry one of the tags compared below; a key with no tag
		// would make tag.equals throw.
		final String tag = (String) v.getTag();
		final Button selectedButton = (Button) v;
		selectedButton.getText();

		if (tag.equals("onNumPadClick")) {
			quantityView.setText(quantityView.getText().toString()
					+ selectedButton.getText().toString());
		} else if (tag.equals("Clear")) {
			decimalEntered = false;
			quantityView.setText("");
		} else if(tag.equals("onDecimalClick")){
			if(!decimalEntered){
				decimalEntered = true;
				quantityView.setText(quantityView.getText().toString()
						+ ".");
			}
		} else if (tag.equals("Done")) {
			// Empty text or a lone "." fails to parse and leaves the value at zero; "12." parses
			// as 12.
			BigDecimal bdValue = new BigDecimal("0");
			try{
				bdValue = new BigDecimal(quantityView.getText().toString());
			}catch(Exception ignore){
			}
			final ListDialogFragment listFragment = (ListDialogFragment) this
					.getFragmentManager().findFragmentById(
							R.id.fragorderitems);
			if(!isQuantity){//discount calculation
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean recordpricechangeasdiscount = prefs.getBoolean("recordpricechangeasdiscount_onoff", false);
		if(recordpricechangeasdiscount) { //PriceChange as Discount
			BigDecimal newPrice = bdValue;
			 BigDecimal originalPrice = originalValue;	
			 BigDecimal one = new BigDecimal("1");	
			 // Both prices must be positive. Example: original 20 and new 15 give (20 - 15) / 20 =
			 // 0.2500000000, kept to 10 places with half-up rounding.
			 if(newPrice.compareTo(BigDecimal.ZERO) > 0 && originalPrice.compareTo(BigDecimal.ZERO) > 0){
			 BigDecimal interim = originalPrice.subtract(newPrice);
			 if(interim.compareTo(BigDecimal.ZERO) > 0){
				 interim = interim.divide(originalPrice, 10, BigDecimal.ROUND_HALF_UP);
						 listFragment.saveItemDiscount(listFragment.orderId, Long.toString(orderItemId), interim.toString());
						 listFragment.getLoaderManager().getLoader(0);	//update list view with new difference
						 // Reloading loader 0 reloads the item list so the totals show the new
						 // discount.
						 listFragment.reloadLoader(0);
			 }else{
				 // A new price equal to or above the original saves nothing and only shows this
				 // warning at the top of the screen.
				 CharSequence errorMsg = getResources().getString(R.string.pricechange_asdiscount_warning);

					Toast toast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG);
					toast.setGravity	(Gravity.TOP|Gravity.CENTER_HORIZONTAL , 0, 0);
					toast.show();
				}//new price is not below the original price
			 	}else {//new price or original price is not positive
			 // With no minus key, a price of zero is the only non-positive entry; it is saved as a
			 // discount of 1. A positive new price with a non-positive original changes nothing.
			 if(newPrice.compareTo(BigDecimal.ZERO) == 0 ){ //price has been set to $0, make item a 100% discount
				 BigDecimal interim = one;
				 listFragment.saveItemDiscount(listFragment.orderId, Long.toString(orderItemId), interim.toString());
				 listFragment.getLoaderManager().getLoader(0);	//update list view with new total
				 listFragment.reloadLoader(0);
			 }
			 }		 
		 }else {
			 // With the discount preference off, a price edit is written directly: saveqty is
			 // false here, so the "price" column is updated.
			 long quantityItemId = this.orderItemId;
			boolean saveqty = this.isQuantity;
			String quantityValue = bdValue.toString();
			boolean orderOpen = (listFragment.orderOpen);
			// Edits are written only while the list fragment reports the order as open; otherwise
			// Done just closes the dialog.
			if (orderOpen) {
				ContentValues initialValues = new ContentValues();
				if (saveqty)
					initialValues.put("quantity", quantityValue);
				else
					initialValues.put("price", quantityValue);
				Uri orderItemUri = DataProvider.transactionUri;
				// The row URI is the transaction URI with the item id appended as the last path
				// segment.
				Uri uri = Uri.parse(orderItemUri + "/" + quantityItemId);
				try {
					listFragment.activity.getContentResolver().update(uri,
							initialValues, null, null);
				} catch (Exception e) {
				}
			}
			
		 }		
		}else { //if isQuantity (Standard Process)
			// In quantity mode a zero or unparseable entry saves nothing, yet the dialog still
			// closes below.
			if (bdValue.compareTo(BigDecimal.ZERO) > 0) { //only a positive quantity is saved
			 long quantityItemId = this.orderItemId;
				boolean saveqty = this.isQuantity;
				String quantityValue = bdValue.toString();
				boolean orderOpen = (listFragment.orderOpen);
				if (orderOpen) {
					ContentValues initialValues = new ContentValues();
					if (saveqty)
						initialValues.put("quantity", quantityValue);
					else
						initialValues.put("price", quantityValue);
					Uri orderItemUri = DataProvider.transactionUri;
					Uri uri = Uri.parse(orderItemUri + "/" + quantityItemId);
					try {
						listFragment.activity.getContentResolver().update(uri,
								initialValues, null, null);
					} catch (Exception e) {
					}
				}
			}
		 }
			// Every Done path ends here, whether or not anything was saved.
			this.dismiss();
		}
	}
}
