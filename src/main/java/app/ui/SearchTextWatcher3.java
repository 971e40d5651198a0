/*
 * Passes the full current text to ItemsFragment.onSearchTextChanged on every change. The before
 * and after callbacks are empty, so the fragment is notified once per change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher3 implements android.text.TextWatcher {
    private ItemsFragment fragment;

    SearchTextWatcher3(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        ItemsFragment.onSearchTextChanged(fragment, charsequence);
    }
}
