/*
 * Starts a drag of a product row on long press, but only while RegisterActivity.dirty is set.
 * Otherwise it shows an error toast.
 */
package app.ui;

import android.database.Cursor;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.RegisterActivity;

final class DragItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private ProductListFragment owner;

    DragItemLongClickListener(final ProductListFragment owner) {
        this.owner = owner;
    }

    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {

        // dragging is only allowed while editing is enabled
        if ( RegisterActivity.dirty ) {

            // Haptic feedback is given before the drag starts, so the press is felt at once.
            parent.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);


            // The adapter item is a cursor already moved to the pressed row, so _id is read from
            // that row.
            Cursor myCursor = (Cursor) parent.getItemAtPosition(position);
            final String productId = myCursor.getString(myCursor
                    .getColumnIndexOrThrow("_id"));

            // Any open action mode is finished first, before the owner is refreshed and the
            // product id is tagged onto RegisterActivity.actionMode.
            if (RegisterActivity.actionMode != null) {
                RegisterActivity.finishActionMode();
            }

            owner.refreshListener.onRefresh();
            RegisterActivity.actionMode.setTag(productId);
            // dragActive and selectedProductId on the owner carry drag state for the rest of the
            // drag. The selected id comes from the view's tag, not from the cursor.
            owner.dragActive = true;
            owner.selectedProductId = view.getTag().toString();

            // Instantiates the drag shadow builder.
            ProductListFragment.HighlightShadowBuilder shadowBuilder = new ProductListFragment.HighlightShadowBuilder(
                    view);

            // Starts the drag
            view.startDrag( // data to be dragged
                    null,

                    // drag shadow builder
                    shadowBuilder,

                    // local data about the drag and drop operation
                    view,

                    // no needed flags
                    0);

            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;

        } else {

            Toast toast;
            toast = Toast.makeText(owner.getActivity(), owner.getResources().getString(
                    R.string.products_enable_edits_err), Toast.LENGTH_LONG);
            // The toast is pinned to the top centre of the screen.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            // Returning false leaves the long press unconsumed.
            return false;
        }

    }

}
