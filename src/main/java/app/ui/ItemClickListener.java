/*
 * Opens the department detail screen in edit mode for the tapped row. The row's _id and the mode
 * go into a Bundle, which is attached under the package name plus ".bundle", and the screen starts
 * for a result with request code 0.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private MenuCategoryListActivity owner;

    ItemClickListener(MenuCategoryListActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int pos, long activatedId) {
        Cursor c = (Cursor) parent.getItemAtPosition(pos);
        // getColumnIndexOrThrow fails if the cursor lacks an _id column.
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        Bundle arguments = new Bundle();
        arguments.putString("mode", "edit");
        arguments.putInt("id", id);
        Intent intent;
        intent = new Intent(owner, DepartmentDetailActivity2.class);
        intent.putExtra(owner.getPackageName() + ".bundle", arguments);
        owner.startActivityForResult(intent, 0);
    }
}
