/*
 * When run, asks the toolbar's menu view presenter to show the overflow menu, doing nothing if the
 * toolbar's ˊ field or that view's presenter is null.
 */
package app.ui;

import android.support.v7.widget.Toolbar;

public final class ToolbarUpdater implements Runnable {
   private Toolbar toolbar;

   public ToolbarUpdater(Toolbar bar) {
      this.toolbar = bar;
   }

   @Override
   public final void run() {
      Toolbar target = this.toolbar;
      if (target.ˊ != null) {
         ToolbarMenuView menuView = target.ˊ;
         if (menuView.presenter != null) {
            menuView.presenter.showOverflowMenu();
         }
      }

   }
}
