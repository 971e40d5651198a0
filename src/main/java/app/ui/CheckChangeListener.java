/*
 * Passes every checked-state change of the button to HostActivity.setInventoryBlockVisible for the
 * owning activity, using the new checked value as the visibility flag.
 */
package app.ui;

import android.widget.CompoundButton;

// Forwards check changes to the host activity
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{

    private HostActivity owner;

    CheckChangeListener(HostActivity v){
        owner = v;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HostActivity.setInventoryBlockVisible(owner, isChecked);
    }
}
