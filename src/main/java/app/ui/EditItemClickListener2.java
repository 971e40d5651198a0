/*
 * Opens EditItemActivity in edit mode for the tapped row, passing the row's _id. The result
 * returns to the owning activity with request code 0.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class EditItemClickListener2 implements AdapterView.OnItemClickListener {

    private DetailActivity owner;

    EditItemClickListener2(final DetailActivity owner) {
        this.owner = owner;
    }

    public final void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {

        Cursor myCursor = (Cursor) parent.getItemAtPosition(position);
        final int itemId = myCursor
                .getInt(myCursor.getColumnIndexOrThrow("_id"));

        Bundle b = new Bundle();
        b.putString("mode", "edit");
        b.putInt("id", itemId);

        Intent editItemIntent = new Intent(this.owner, EditItemActivity.class);
        // The bundle is stored under the package name plus ".bundle", and the receiving activity
        // must read the same key.
        editItemIntent.putExtra(owner.getPackageName() + ".bundle", b);
        this.owner.startActivityForResult( editItemIntent, 0 );
    }


}
