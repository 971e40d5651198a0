/*
 * Saves a product from the owner's form. It reads the text fields and switches, resolves the
 * department, tax, menu category and unit-of-measure ids from the selected spinner rows, validates
 * the inputs in a fixed order, then inserts or updates one row through the content resolver at
 * DataProvider.itemUri. A failed lookup or validation stops the save and leaves the dialog open.
 * Once validation passes, the dialog is dismissed, even when an add reports a non-positive id. In
 * add mode the new row is also repositioned relative to the row at the owner's listOffset.
 */
package app.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;

final class ProductSaveClickListener implements View.OnClickListener
{
	private HostActivity owner;

	ProductSaveClickListener(HostActivity owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		ContentValues values = new ContentValues();
		String desc = this.owner.descriptionField.getText().toString();
		String shortDesc = this.owner.shortDescriptionField.getText().toString();
		String barcode = this.owner.barcodeField.getText().toString();
		String loyaltyPoints = this.owner.pointsField.getText().toString();
		String price = this.owner.priceField.getText().toString();

		String cost = this.owner.costField.getText().toString();
		String reorderLevelInputStr = this.owner.reorderLevelField.getText().toString();
		// Each switch is reduced to 1 or 0, the integer form later put into the taxable,
		// track_stock and qty_increment_flg columns.
		int taxable;

		if (this.owner.taxableSwitch.isChecked())
		{
			taxable = 1;
		}
		else
		{
			taxable = 0;
		}

		int trackStockValue;

		if (this.owner.inventorySwitch.isChecked())
		{
			trackStockValue = 1;
		}
		else
		{
			trackStockValue = 0;
		}

		int qtyIncrementFlag;

		if (this.owner.incrementOrderSwitch.isChecked())
		{
			qtyIncrementFlag = 1;
		}
		else
		{
			qtyIncrementFlag = 0;
		}

		String openingBalanceInputStr = this.owner.openingBalanceField.getText().toString();
		int categoryId;
		int unitOfMeasureId;
		int taxId;
		int menuCategoryId;

		// The selected spinner row is read as a Cursor and column 0 is taken as its id. Any
		// exception while reading it shows the matching prompt toast and abandons the save before
		// anything is validated or written.
		try
		{

			Cursor categoryCursor = (Cursor) this.owner.departmentAdapter.getItem(this.owner.departmentSpinner.getSelectedItemPosition());
			categoryId = categoryCursor.getInt(0);
		}
		catch (Exception ex)
		{
			Toast toast1 = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_dept_first), Toast.LENGTH_LONG);
			toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast1.show();

			String tag = this.owner.screenName;

			return;
		}

		try
		{
			// The tax id is looked up only for taxable products; otherwise 0 is stored, so a
			// missing tax selection blocks only taxable products.
			if (taxable == 1)
			{
				Cursor taxCursor = (Cursor) this.owner.taxRateAdapter.getItem(this.owner.taxSpinner.getSelectedItemPosition());
				taxId = taxCursor.getInt(0);

			}
			else
			{
				taxId = 0;
			}
		}
		catch (Exception ex)
		{
			Toast toast = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_tax_first), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();

			String tag = this.owner.screenName;

			return;
		}

		try
		{

			Cursor menuCategoryCursor = (Cursor) this.owner.menuCategoryAdapter.getItem(this.owner.menuCategorySpinner.getSelectedItemPosition());
			menuCategoryId = menuCategoryCursor.getInt(0);

		}
		catch (Exception ex)
		{
			Toast toast2 = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_category_first), Toast.LENGTH_LONG);
			toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast2.show();

			String tag = this.owner.screenName;

			return;
		}

		try
		{

			Cursor unitOfMeasureCursor = (Cursor) this.owner.unitOfMeasureAdapter.getItem(this.owner.unitOfMeasureSpinner.getSelectedItemPosition());
			unitOfMeasureId = unitOfMeasureCursor.getInt(0);

		}
		catch (Exception ex)
		{
			Toast toast3 = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_unitofmeasure_first), Toast.LENGTH_LONG);
			toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast3.show();

			String tag = this.owner.screenName;

			return;
		}

		// Validation runs in this order: description, reorder level, opening balance, short
		// description, price, loyalty points, cost. The first failure ends the click with nothing
		// written.
		if (desc.trim().equalsIgnoreCase(""))
		{
			Toast toast4 = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_enter_desc), Toast.LENGTH_LONG);
			toast4.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast4.show();
		}
		else
		{
			// An empty reorder level becomes "0", which then skips isValidAmount, so a blank field
			// is accepted and stored as "0".
			if (reorderLevelInputStr.length() == 0 || reorderLevelInputStr == "")
			{
				reorderLevelInputStr = "0";
			}

			// Nonzero input must pass HostActivity.isValidAmount, which is given this field's
			// prompt text; when it returns false the method ends without saving.
			if (reorderLevelInputStr.equals("0") || HostActivity.isValidAmount(this.owner, reorderLevelInputStr.toString(), this.owner.getResources().getString(R.string.product_enter_re_order)))
			{
				// Same default-to-"0" rule as the reorder level.
				if (openingBalanceInputStr.length() == 0 || openingBalanceInputStr == "")
				{
					openingBalanceInputStr = "0";
				}

				if (openingBalanceInputStr.equals("0") || HostActivity.isValidAmount(this.owner, openingBalanceInputStr.toString(), this.owner.getResources().getString(R.string.product_enter_opening)))
				{
					// Unlike reorder level, opening balance and loyalty points, price and cost get
					// no default and must always pass isValidAmount.
					if (shortDesc.trim().equalsIgnoreCase(""))
					{
						Toast toast5 = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_enter_short_desc), Toast.LENGTH_LONG);
						toast5.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast5.show();
					}
					else if (HostActivity.isValidAmount(this.owner, price.toString(), this.owner.getResources().getString(R.string.product_enter_price)))
					{
						if (loyaltyPoints.length() == 0 || loyaltyPoints == "")
						{
							loyaltyPoints = "0";
						}

						if (loyaltyPoints.equals("0") || HostActivity.isValidAmount(this.owner, loyaltyPoints.toString(), this.owner.getResources().getString(R.string.product_enter_points)))
						{
							if (HostActivity.isValidAmount(this.owner, cost.toString(), this.owner.getResources().getString(R.string.product_enter_cost)))
							{
								// Amounts are stored as the typed strings (or the "0" defaults),
								// while ids and flags are stored as Integers; image and colour
								// come straight from the owner's fields.
								values.put("desc", desc);
								values.put("short_desc", shortDesc);
								values.put("department_id", Integer.valueOf(categoryId));
								values.put("image", this.owner.icon);
								values.put("colour", this.owner.colour);
								values.put("taxable", Integer.valueOf(taxable));
								values.put("tax_id", Integer.valueOf(taxId));
								values.put("barcode", barcode);
								values.put("loyalty_points", loyaltyPoints);
								values.put("cost", cost);
								values.put("price", price);
								values.put("unit_of_measure_id", Integer.valueOf(unitOfMeasureId));
								values.put("menu_category_ID", Integer.valueOf(menuCategoryId));
								values.put("track_stock", Integer.valueOf(trackStockValue));
								values.put("qty_increment_flg", Integer.valueOf(qtyIncrementFlag));
								values.put("reorder_lvl", reorderLevelInputStr);
								values.put("opening_balance", openingBalanceInputStr);

								// Mode "add", compared trimmed and case-insensitively, inserts a
								// new row; any other mode updates the row at itemUri/productId.
								if (this.owner.mode.trim().equalsIgnoreCase("add"))
								{
									String storeId2 = "";
									Cursor addedCursor2 = null;
									// Prefixing "" only turns itemUri into a string for Uri.parse.
									Uri test = Uri.parse("" + DataProvider.itemUri);
									Uri uri2 = this.owner.getActivity().getContentResolver().insert(test, values);
									// The new row's id is parsed from the last segment of the Uri
									// that insert returns.
									long newID = ContentUris.parseId(uri2);

									// A non-positive id is treated as a failed insert and reported
									// with the unique-error toast. No position update follows, yet
									// the dialog is still dismissed below.
									if (newID > 0L)
									{
										// Find the row at the list offset and update the new item's position against it
										String[] positionColumns = new String[] { "_id" };
										// The LIMIT/OFFSET text rides in the sort-order argument
										// to select one _id by position; with listOffset 3 it asks
										// for the fourth row in position order.
										String positionClause = "position LIMIT 1 OFFSET " + this.owner.listOffset;
										// "0" is the fallback anchor id when no row comes back at
										// that offset.
										storeId2 = "0";
										addedCursor2 = this.owner.getActivity().getContentResolver().query(test, positionColumns, (String) null, (String[]) null, positionClause);

										if (addedCursor2 != null && addedCursor2.getCount() > 0)
										{
											addedCursor2.moveToFirst();
											storeId2 = addedCursor2.getString(addedCursor2.getColumnIndexOrThrow("_id"));
										}

										// The cursor is closed whether or not it held a row.
										if (addedCursor2 != null)
										{
											addedCursor2.close();
										}

										ContentValues positionReturned = new ContentValues();
										// The update carries no values; its meaning is in the
										// path. For anchor 12 and new id 40 the path is
										// itemUri/12/40/1. It goes through App.context rather than
										// the activity's resolver.
										Uri updatePositionUri2 = Uri.parse(DataProvider.itemUri + "/" + storeId2 + "/" + newID + "/1");
										App.context.getContentResolver().update(updatePositionUri2, positionReturned, (String) null, (String[]) null);
									}
									else
									{
										Toast toast = Toast.makeText(this.owner.getActivity().getBaseContext(), this.owner.getResources().getString(R.string.product_unique_err), Toast.LENGTH_LONG);
										toast.show();
									}
								}
								else
								{
									Uri updateUri = Uri.parse(DataProvider.itemUri + "/" + this.owner.productId);
									this.owner.getActivity().getContentResolver().update(updateUri, values, (String) null, (String[]) null);
								}

								// Reached after both the add and edit paths, including an add
								// whose id was not positive.
								this.owner.dismiss();
							}
						}
					}
				}
			}
		}
	}
}
