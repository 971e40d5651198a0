/*
 * Connects to the Star printer on a background thread, then posts the outcome on the bus from the
 * UI thread: StarEvent 0 for connected, or 1 for failure.
 */
package app.ui;

import android.os.AsyncTask;

import au.com.dradetro.android.espresso.App;

/**
 * ASync task to connect to the Star printer
 */

public final class StarConnectTask extends AsyncTask {

    private App app;

    public StarConnectTask(App app) {
        super();
        this.app = app;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return connectStar();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is the Boolean returned by connectStar.
        if (!(Boolean) result) {
            App.getBus().post(new StarEvent(1, "CONNECT FAILURE"));
        } else {
            App.getBus().post(new StarEvent(0, "STAR CONNECTED"));
        }
    }

    @Override
    protected final void onPreExecute() {

    }

    private static Boolean connectStar() {
        try {
            // Disconnects before connecting, so each run starts from a fresh connection. Any
            // exception is reported as a failed connect.
            App.getStarManager().disconnect();
            return App.getStarManager().connect();
        } catch (Exception e) {
            return false;
        }
    }
}
