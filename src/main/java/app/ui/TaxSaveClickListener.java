/*
 * Saves a tax rate from EditItemActivity. It requires a non-empty rate that parses as a BigDecimal
 * strictly between 0 and 1, plus a non-blank description. It then inserts or updates the row at
 * DataProvider.categoryUri and finishes with RESULT_OK. Each rejected input shows a top-centred
 * toast and keeps the screen open.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

import java.math.BigDecimal;

final class TaxSaveClickListener implements View.OnClickListener
{
	private EditItemActivity owner;

	TaxSaveClickListener(EditItemActivity owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		ContentValues values = new ContentValues();

		String desc = this.owner.descEdit.getText().toString();
		int flg_tax_incl;

		if (this.owner.flgTaxInclSwitch.isChecked())
		{
			flg_tax_incl = 1;
		}
		else
		{
			flg_tax_incl = 0;
		}

		String rate = "";

		rate = this.owner.rateEdit.getText().toString();


		// An empty rate is rejected before parsing, with the same prompt used for unparsable or
		// out-of-range rates.
		if (rate.length() == 0)
		{
			Toast toast = Toast.makeText(this.owner, this.owner.getResources().getString(R.string.tax_enter_rate_percent), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			return;
		}

		BigDecimal bd;
		BigDecimal one;

		try
		{

			// BigDecimal parses the text exactly, so "0.15" stays 0.15 with no binary rounding;
			// text such as "15%" throws and is rejected.
			bd = new BigDecimal(rate);
			one = new BigDecimal("1");

		}
		catch (Exception ex)
		{
			String tag = this.owner.title;
			Toast toast = Toast.makeText(this.owner, this.owner.getResources().getString(R.string.tax_enter_rate_percent), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();

			return;
		}

		// Both bounds are exclusive, so the rate must be a fraction: "0.15" passes, while "0", "1"
		// and "15" are rejected.
		if (bd.compareTo(BigDecimal.ZERO) > 0 && bd.compareTo(one) < 0)
		{

			if (desc.trim().equalsIgnoreCase(""))
			{

				Toast toast1 = Toast.makeText(this.owner, this.owner.getResources().getString(R.string.tax_enter_desc), Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast1.show();
			}
			else
			{

				values.put("desc", desc);
				values.put("flg_tax_incl", Integer.valueOf(flg_tax_incl));
				// bd.toString() keeps the typed scale, so "0.150" is stored as "0.150".
				values.put("tax_rate", bd.toString());

				// "add" mode inserts; any other mode updates the row at categoryUri/taxRateId.
				// Both paths then report RESULT_OK and finish.
				if (this.owner.mode.trim().equalsIgnoreCase("add"))
				{
					this.owner.getContentResolver().insert(DataProvider.categoryUri, values);

					this.owner.setResult(Activity.RESULT_OK);
					this.owner.finish();
				}
				else
				{
					Uri updateUri = Uri.parse(DataProvider.categoryUri + "/" + this.owner.taxRateId);
					this.owner.getContentResolver().update(updateUri, values, (String) null, (String[]) null);

					this.owner.setResult(Activity.RESULT_OK);
					this.owner.finish();
				}

			}
		}
		else
		{
			Toast toast = Toast.makeText(this.owner, this.owner.getResources().getString(R.string.tax_enter_rate_percent), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}
}
