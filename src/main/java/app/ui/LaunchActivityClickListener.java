/*
 * On any click, calls DetailActivity.newInstance() and then starts DetailActivity from the host
 * activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.App;

final class LaunchActivityClickListener implements View.OnClickListener {

    private HostActivity host;

    LaunchActivityClickListener(HostActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {

        DetailActivity.newInstance();
        // The intent is built with the application context, but started from the host activity.
        Intent intent = new Intent(App.context, DetailActivity.class);
        host.startActivity(intent);

    }
}
