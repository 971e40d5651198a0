/*
 * Runnable that calls ItemsFragment.runSearch on its fragment whenever it runs.
 */
package app.ui;

final class SearchRunnable implements Runnable {
    private ItemsFragment fragment;

    SearchRunnable(ItemsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        ItemsFragment.runSearch(fragment);
    }
}
