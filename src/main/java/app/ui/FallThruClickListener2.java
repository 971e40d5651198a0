package app.ui;

import android.content.Intent;
import android.view.View;

import au.com.dradetro.android.espresso.App;

/**
 * Starts UnitOfMeasureListActivity from the host activity, always with the "fallThru" extra set to true.
 */
final class FallThruClickListener2 implements View.OnClickListener {
    private HostActivity host;

    FallThruClickListener2(HostActivity parentHost) {
        this.host = parentHost;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent(App.context, UnitOfMeasureListActivity.class);
        i.putExtra("fallThru", true);
        host.startActivity(i);
    }
}
