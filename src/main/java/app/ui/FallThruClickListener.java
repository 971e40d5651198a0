package app.ui;

import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.App;

/**
 * Implementation of {@link View.OnClickListener} for when the user clicks on the go to menu categories
 * button.
 *
 */
final class FallThruClickListener implements View.OnClickListener {

    /*
     * The fragment that starts the Activity.
     */
    private HostActivity fragment;

    /**
     * Constructor
     */
    FallThruClickListener(HostActivity owner) {
        this.fragment = owner;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Built with the application context. The fragment's startActivity launches it from its
        // host activity, so no new-task flag is needed.
        final Intent myIntent = new Intent(App.context, MenuCategoryListActivity.class);
        // The flag "fallThru" is set true for MenuCategoryListActivity, and no result is expected.
        myIntent.putExtra("fallThru", true);
        this.fragment.startActivity(myIntent);
    }

}
