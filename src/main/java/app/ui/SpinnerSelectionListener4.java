/*
 * Passes each selected spinner position to ItemsFragment.onSpinnerItemSelected and ignores the
 * view and row id. The fragment is not notified when the selection is cleared.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener4 implements android.widget.AdapterView.OnItemSelectedListener {
    private ItemsFragment fragment;

    SpinnerSelectionListener4(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        ItemsFragment.onSpinnerItemSelected(fragment, i);
    }

    public final void onNothingSelected(AdapterView adapterview) {
    }
}
