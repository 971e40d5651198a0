package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import au.com.dradetro.android.espresso.R;

/**
 * Action mode for the unit of measure list, whose only item opens UnitOfMeasureDetailActivity to add a unit.
 */
final class UnitOfMeasureActionModeCallback implements ActionMode.Callback {

    private UnitOfMeasureListActivity owner;

    UnitOfMeasureActionModeCallback(final UnitOfMeasureListActivity owner) {
        this.owner = owner;
    }

    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.unitofmeasurelist, menu);
        return true;
    }

    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Adding sends id 0 with mode "add", the way a tapped row sends its id with "edit".
            case R.id.unitofmeasure_new:

                Bundle b = new Bundle();
                b.putString("mode", "add");
                b.putInt("id", 0);

                Intent intent = new Intent(this.owner, UnitOfMeasureDetailActivity.class);
                intent.putExtra(owner.getPackageName() + ".bundle", b);
                this.owner.startActivityForResult(intent, 0);

                return true;

            default:
                return false;
        }
    }

    public final void onDestroyActionMode(ActionMode mode) {
    }

}
