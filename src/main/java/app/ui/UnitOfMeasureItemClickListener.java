package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped unit of measure for editing.
 */
final class UnitOfMeasureItemClickListener implements AdapterView.OnItemClickListener {
    private UnitOfMeasureListActivity owner;

    UnitOfMeasureItemClickListener(UnitOfMeasureListActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int pos, long activatedId) {
        Cursor c = (Cursor) parent.getItemAtPosition(pos);
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        Bundle arguments = new Bundle();
        arguments.putString("mode", "edit");
        arguments.putInt("id", id);
        // The detail activity reads its arguments under the package name plus ".bundle".
        Intent intent = new Intent(owner, UnitOfMeasureDetailActivity.class);
        intent.putExtra(owner.getPackageName() + ".bundle", arguments);
        owner.startActivityForResult(intent, 0);
    }
}
