/*
 * Supplies the action mode menu for the tax rate list. Its one handled item opens EditItemActivity
 * to add a tax rate.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import au.com.dradetro.android.espresso.R;

final class TaxRateActionCallback implements ActionMode.Callback {

    private DetailActivity owner;

    TaxRateActionCallback(final DetailActivity owner) {
        this.owner = owner;
    }

    public final boolean onCreateActionMode(ActionMode mode,
            android.view.Menu menu) {

        // Inflate the menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        // Returning true after inflating lets the action mode start with the taxratelist menu.
        inflater.inflate(R.menu.taxratelist, menu);

        return true;
    }

    public final boolean onPrepareActionMode(ActionMode mode,
            android.view.Menu menu) {
        // False means the menu was not changed here.
        return false; // Return false if nothing is done
    }

    public final boolean onActionItemClicked(ActionMode mode,
            android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.taxrate_new :

                // Add mode passes id 0, because no row exists yet. The bundle keys match those
                // used for editing.
                Bundle b = new Bundle();
                b.putString("mode", "add");
                b.putInt("id", 0);

                Intent editItemIntent = new Intent(this.owner,
                        EditItemActivity.class);
                // The bundle key is the package name plus ".bundle", as in the edit path. The
                // result returns with request code 0.
                editItemIntent.putExtra(owner.getPackageName() + ".bundle", b);
                this.owner.startActivityForResult( editItemIntent, 0 );

                return true;

            default :
                // Items other than taxrate_new are reported as not handled.
                return false;
        }
    }

    public final void onDestroyActionMode(ActionMode mode) {
    }

}
