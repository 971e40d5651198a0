/*
 * Spinner listener that, on a real selection, makes the ForwardingView obtained from its holder
 * stop hiding its selection; a cleared selection changes nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

// interface AdapterView.OnItemSelectedListener
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private R.ViewCallback holder;

    public SpinnerSelectionListener(R.ViewCallback holder) {
        this.holder = holder;
    }

    @Override
    // interface AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // -1 is AdapterView.INVALID_POSITION, and the holder may have no ForwardingView, so both
        // are checked before the call.
        if (position != -1) {
            ForwardingView forwardingView = R.ViewCallback.getForwardingView(this.holder);
            if (forwardingView != null) {
                ForwardingView.setSelectionHidden(forwardingView, false);
            }
        }
    }

    @Override
    // interface AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
