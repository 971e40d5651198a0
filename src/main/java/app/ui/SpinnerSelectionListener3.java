/*
 * Passes each spinner selection on to DbMaintenanceFragment.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
      private DbMaintenanceFragment owner;

      SpinnerSelectionListener3(DbMaintenanceFragment owner) {
          this.owner = owner;
      }

      @Override
      public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // The row id, cast to int, is passed rather than the position, so the adapter's ids decide
        // the choice.
        owner.onSpinnerItemSelected((int) id);
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
      }
}
