package app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Listener for the icon imagebutton.
 *
 */
final class IconPickerClickListener implements View.OnClickListener {

    /*
     * The fragment for which the icon picker is launched.
     */
    private HostActivity fragment;

    IconPickerClickListener(HostActivity fragment) {
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        final Intent myIntent = new Intent(this.fragment.getActivity(), IconPickerActivity.class);
        // The current icon is passed so the picker can show it; request code 2 identifies the
        // result.
        myIntent.putExtra("myIcon", this.fragment.icon);
        this.fragment.startActivityForResult(myIntent, 2);
    }

}
