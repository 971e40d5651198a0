/*
 * Shows a percent discount picker for either the whole order or a single order item, chosen by the
 * isItemDiscount argument. onCreate copies the arguments into static fields, and onCreateView
 * seeds the seek bar from them and wires the buttons to helper listeners. Each progress change
 * rewrites the label and stores the static discount as a fraction, so 25 becomes 0.25. Because
 * discount, itemDiscount and orderItemId are static, every instance shares them and they stay
 * readable after the dialog closes. The instance is retained across configuration changes.
 */
package app.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.util.UnknownFormatConversionException;

public class DiscountPickerDialog extends DialogFragment
	implements SeekBar.OnSeekBarChangeListener
{
	static boolean itemDiscount=false;
	static Long orderItemId = Long.getLong("0");
	static BigDecimal discount;
	private static String defaultDiscount;
	private Button cancelButton;
	private Button applyButton;
	private TextView valueView;
	SeekBar seekBar;
	private Button increaseButton;
	private Button decreaseButton;
	String screenName = DiscountPickerDialog.class.getSimpleName();

	public static DiscountPickerDialog newInstance()
	{
		return new DiscountPickerDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setCancelable(true);
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		// defaultDiscount must be present and numeric, because onCreateView passes it to new
		// BigDecimal, which throws on null or non-numeric text.
		defaultDiscount = arguments.getString("defaultDiscount");
		itemDiscount = arguments.getBoolean("isItemDiscount", false);
		// For order discounts orderItemId is left alone, so it keeps whatever static value it last
		// held.
		if (itemDiscount)
			orderItemId = arguments.getLong("orderItemId");
	}

	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.discountpicker, container, false);

		seekBar = (SeekBar) contentView.findViewById(R.id.discountSeekBar);
		seekBar.setOnSeekBarChangeListener(this);
		valueView = (TextView) contentView.findViewById(R.id.discountValue);
		applyButton = (Button) contentView.findViewById(R.id.apply);
		cancelButton = (Button) contentView.findViewById(R.id.cancel);
		decreaseButton = (Button) contentView.findViewById(R.id.discountdown);
		increaseButton = (Button) contentView.findViewById(R.id.discountup);

		cancelButton.setOnClickListener(new DismissClickListener2(this));
		decreaseButton.setOnClickListener(new DecreaseClickListener(this));
		increaseButton.setOnClickListener(new ProgressIncrementListener(this));
		applyButton.setOnClickListener(new SortOrderClickListener(this));

		final BigDecimal bigDecimal = new BigDecimal(defaultDiscount);
		// On the order path defaultDiscount is read as a percentage: "15" moves two places left to
		// 0.15.
		final BigDecimal pointLeft = bigDecimal.movePointLeft(2);
		// An item discount uses the argument unscaled, so it should already be a fraction such as
		// "0.15". An order discount prefers the register's current rate unless that rate equals
		// zero. BigDecimal.equals also compares scale, so a rate of 0.00 does not count as zero
		// here.
		if (itemDiscount)
			discount = new BigDecimal(defaultDiscount);
		else
		{
			if (RegisterActivity.discountRate.equals(BigDecimal.ZERO))
				discount = pointLeft;
			else
			{
				discount = RegisterActivity.discountRate;
			}
		}


		BigDecimal multiply = discount.multiply(new BigDecimal("100"));
		// Converting back to a whole percent truncates: 0.155 times 100 is 15.5, which gives
		// progress 15.
		int i = multiply.intValue();
		// valueView must be looked up before this call, because a changed progress fires
		// onProgressChanged. That callback writes into valueView and replaces discount with the
		// truncated progress divided by 100.
		seekBar.setProgress(i);
		int title_id;
		if(itemDiscount)
		{
			title_id = R.string.discount_dialog_item;
		}
		else
		{
			title_id = R.string.discount_dialog;
		}
		getDialog().setTitle(getResources().getString(title_id));
		return contentView;
		}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// screenName starts as the class's simple name and is replaced here with a resource string
		// before onStart reports it.
		screenName = getResources().getString(R.string.DiscountDialog);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		//Analytics
		App application = (App) getActivity().getApplication();
		Tracker tracker = application.getTracker(App.TrackerId.APP_TRACKER);
		tracker.setScreenName(screenName);
		// Every start sends one screen-view hit, including each return to the dialog.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onDestroyView()
	{
		//Keeps a retained dialog from being dismissed when its view is destroyed.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int string_id;
		if(itemDiscount)
		{
			string_id = R.string.discount_for_item;
		}
		else
		{
			string_id = R.string.discount_for_order;
		}
		try
		{
			// The progress fills the label's format argument and a "%" is appended; if the pattern
			// cannot format it, the raw string is shown instead.
			valueView.setText(getResources().getString(string_id, progress) + "%");
		}
		catch (UnknownFormatConversionException e)
		{
			valueView.setText(getResources().getString(string_id));
		}
		BigDecimal progressBigDecial = new BigDecimal(progress);
		// Zero is stored as is. Any positive step is divided by 100, for example 7 gives 0.07.
		// Dividing by 100 always terminates, so the exact divide cannot throw.
		if(progress > 0)
		{
			discount = progressBigDecial.divide(new BigDecimal("100"));
		}
		else
		{
			discount = progressBigDecial;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
