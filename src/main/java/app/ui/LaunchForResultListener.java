package app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Listener for launching another Activity.
 *
 */
final class LaunchForResultListener implements View.OnClickListener {

    /*
     * The fragment that launches the Activity.
     */
    private HostActivity fragment;

    /**
     * Constructor
     */
    LaunchForResultListener(HostActivity fragment) {
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        final Intent myIntent = new Intent(this.fragment.getActivity(), ProductImageDialog.class);
        // Request code 1 tells this result apart from the icon picker's code 2 in the fragment's
        // onActivityResult.
        this.fragment.startActivityForResult(myIntent, 1);
    }

}
