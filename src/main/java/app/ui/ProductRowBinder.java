/*
 * Binds product rows of a cursor-backed list. For the description view it sets a text colour from
 * stock levels and, in text-only mode, resizes the view. For the image view it tags the row with
 * the product id, sizes the image, shows a remote image or a named drawable, and tints it with the
 * product colour. The displaytextandimages preference is read on each call and defaults to true;
 * false selects text-only mode. The description branch still returns false, so the adapter also
 * sets that view's text.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

import java.math.BigDecimal;

final class ProductRowBinder implements SimpleCursorAdapter.ViewBinder {
  private ProductListFragment fragment;
  private RegisterActivity activity;

  @Override
  public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    boolean preferProductNameDisplayNoImages = RegisterActivity.preferences.getBoolean("displaytextandimages", true);
    String reorderLevel;
    if (view.getId() == R.id.desc)
    {
      TextView descView = (TextView)view;
      cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

      // A non-zero track_stock marks a stock-tracked product; untracked products always get the
      // default secondary text colour.
      boolean is_tracked = (cursor.getShort(cursor.getColumnIndexOrThrow("track_stock")) != 0);

      if (is_tracked)
      {
        String balance = cursor.getString(cursor.getColumnIndexOrThrow("balance"));
        reorderLevel = cursor.getString(cursor.getColumnIndexOrThrow("reorder_lvl"));
        // Both values are compared as BigDecimal text. With a reorder level of 5, a balance of 0
        // gives red, 3 gives yellow and 8 gives the default colour. Zero is checked first because
        // a zero balance also counts as low. A balance or level that is not a number makes
        // BigDecimal throw.
        boolean isLow = new BigDecimal(balance).compareTo(new BigDecimal(reorderLevel)) <= 0;
        boolean isZero = new BigDecimal(balance).compareTo(BigDecimal.ZERO) <= 0;
        if (isZero) {
          descView.setTextColor(this.fragment.getResources().getColor(R.color.dradetro_red));
        } else if ((isLow)) {
          descView.setTextColor(this.fragment.getResources().getColor(R.color.dradetro_yellow));
        } else
        descView.setTextColor(this.fragment.getResources().getColor(android.R.color.secondary_text_dark));
      } else {
        descView.setTextColor(
                this.fragment.getResources().getColor(android.R.color.secondary_text_dark));
      }

      if (!preferProductNameDisplayNoImages)
      {
        // While sLoaded is false, icon settings are loaded and the description's current height is
        // stored in the shared static sCount.
        if (!ProductListFragment.sLoaded) {
          this.fragment.loadIconSettings();
          ProductListFragment.sCount = descView.getHeight();
        }
        // Height is twice sCount plus rowHeight; for example, sCount 40 and rowHeight 100 give 180
        // pixels. Width matches the image width.
        descView.getLayoutParams().height = (int)((ProductListFragment.sCount << 1) + this.fragment.rowHeight);
        descView.getLayoutParams().width = (int)this.fragment.imageWidth;
      }
    }
    if (view.getId() == R.id.image)
    {
      View parent = (View)view.getParent();
      ImageView imageView = (ImageView)view;
      String imageUrl = cursor.getString(columnIndex).trim();

      String colourString = cursor.getString(cursor.getColumnIndexOrThrow("colour")).trim();

      // The row's parent view carries the product id as its tag.
      parent.setTag(cursor.getString(cursor.getColumnIndexOrThrow("_id")).trim());
      if (!preferProductNameDisplayNoImages)
      {
        // In text-only mode the image collapses to zero size; otherwise it takes the fragment's
        // row height and image width.
        imageView.getLayoutParams().height = 0;
        imageView.getLayoutParams().width = 0;
        imageView.setMaxHeight(0);
        imageView.setMaxWidth(0);
      } else {
        imageView.getLayoutParams().height = (int)this.fragment.rowHeight;
        imageView.getLayoutParams().width = (int)this.fragment.imageWidth;
        imageView.setMaxHeight((int)this.fragment.rowHeight);
        imageView.setMaxWidth((int)this.fragment.imageWidth);
      }
      // Colour 0 means no tint. A value starting with # goes through Color.parseColor, other
      // non-empty text goes through Integer.parseInt, and a parse failure leaves 0.
      int colour = 0;
      try {
        if (colourString.startsWith("#"))
          colour = Color.parseColor(colourString);
        else if (colourString.length() > 0)
          colour = Integer.parseInt(colourString);
      }
      catch (Exception exc)
      {
        String tag = this.fragment.tag;
      }

      // A value containing :/ is treated as a URI for the shared image loader; any other value
      // names a drawable resource, looked up by its identifier.
      if (imageUrl.contains(":/"))
      {
        Uri imageUri = Uri.parse(imageUrl);

        if (preferProductNameDisplayNoImages)
          App.imageLoader.displayImage(imageUri.toString(), imageView);
      } else {
        // Any pending loader task on this view is cancelled, so a late remote image cannot replace
        // the drawable set below.
        App.imageLoader.cancelDisplayTask(imageView);
        int imageIndex = this.activity.getResources().getIdentifier(imageUrl, "drawable", this.activity.getPackageName());

        Drawable image = null;
        // If the named drawable cannot be loaded, the button_circle drawable is used instead.
        try {
          image = this.activity.getResources().getDrawable(imageIndex);
        }
        catch (Exception e) {
          String tag = this.fragment.tag;
          imageIndex = this.activity.getResources().getIdentifier("button_circle", "drawable", this.activity.getPackageName());

          image = this.activity.getResources().getDrawable(imageIndex);
        }

        // mutate gives this drawable its own state, separate from other drawables loaded from the
        // same resource.
        image.mutate();
        if (preferProductNameDisplayNoImages) {
          imageView.setImageDrawable(image);
        }

      }

      // The tint uses MULTIPLY. A zero colour clears any filter left by an earlier row bound to
      // this view.
      if (colour != 0) {
        imageView.setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
      } else {
        imageView.setColorFilter(null);
      }
      return true;
    }
    return false;
  }

  ProductRowBinder(ProductListFragment fragment)
  {
    this.fragment = fragment;
    // The activity is taken and cast at construction, so the fragment must already be attached to
    // a RegisterActivity at that point.
    this.activity = ((RegisterActivity)this.fragment.getActivity());
  }
}
