package app.ui;

import android.view.View;

final class DescClickListener implements View.OnClickListener {
    private TransactionsFragment owner;

    DescClickListener(TransactionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Flips the desc direction, with interval ascending second, and reloads the list.
        if (owner.sortPrimary.contains("desc ASC, ")) {
            owner.sortPrimary = "desc DESC, ";
        } else {
            owner.sortPrimary = "desc ASC, ";
        }
        owner.sortSecondary = "interval ASC";
        owner.sortOrder = owner.sortPrimary + owner.sortSecondary;
        owner.loadingProgress.setVisibility(View.VISIBLE);
        owner.transactionsList.setVisibility(View.GONE);
        owner.getLoaderManager().restartLoader(0, null, owner);
    }
}
