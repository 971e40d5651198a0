package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

// Opens the clicked item for editing
final class EditItemClickListener implements AdapterView.OnItemClickListener {

    private DepartmentListActivity activity;

    EditItemClickListener(DepartmentListActivity a){
        activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Get the cursor, positioned to the corresponding row in the result set
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);

        // getColumnIndexOrThrow throws if the cursor has no "_id" column.
        int id_val = cursor.getInt(cursor
                .getColumnIndexOrThrow("_id"));
        Bundle bundle = new Bundle();
        bundle.putString("mode", "edit");
        bundle.putInt("id", id_val);

        // The detail activity must read the bundle under the package name plus ".bundle". Request
        // code 0 identifies this edit result.
        Intent intent = new Intent(activity,
                DepartmentDetailActivity.class);
        intent.putExtra(activity.getPackageName() + ".bundle", bundle);

        // The next command will return a result
        activity.startActivityForResult(intent, 0);
    }

}
