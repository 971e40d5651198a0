package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.R;
import au.com.dradetro.android.espresso.ReportActivity;

final class ShareClickListener implements View.OnClickListener {
    private DbMaintenanceFragment owner;

    ShareClickListener(DbMaintenanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (DbMaintenanceFragment.mode == 1) {
            ReportActivity activity = DbMaintenanceFragment.activity;
            Intent intent = FileUtils.createOpenIntent("*/*");
            Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.chooser_title));
            String type = intent.getType();
            String action = intent.getAction();
            try {
                // Request code 3 identifies the returned selection in the activity's
                // onActivityResult; both paths return, so buttonShare_onClick never runs in mode
                // 1.
                activity.startActivityForResult(chooserIntent, 3);
                return;
            } catch (ActivityNotFoundException e) {
                // No activity can handle the chooser; nothing else is done
                return;
            }
        }

        owner.buttonShare_onClick();
    }
}
