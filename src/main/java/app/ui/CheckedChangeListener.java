/*
 * Shows or hides the host activity's tax block to match the button's new checked state each time
 * it toggles.
 */
package app.ui;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private HostActivity owner;
	
	CheckedChangeListener(HostActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		
		HostActivity.setTaxBlockVisible(owner, isChecked);

		
	}

}
