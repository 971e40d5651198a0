/*
 * Steps the owner dialog's seek bar up by one on each click, stopping at 100 so a full bar is left
 * unchanged.
 */
package app.ui;

import android.view.View;

final class ProgressIncrementListener implements View.OnClickListener {

   private DiscountPickerDialog owner;

   ProgressIncrementListener(DiscountPickerDialog picker) {
      this.owner = picker;
   }

   @Override
   public final void onClick(View view) {
      int progress = this.owner.seekBar.getProgress();
      if (progress < 100) {
         this.owner.seekBar.setProgress(progress + 1);
      }

   }
}
