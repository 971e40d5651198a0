/*
 * On each timer run, if the owner's edgeDragging flag is set, the task clears it and posts a page
 * change by interval to the owner's handler.
 */
package app.ui;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
  final ProductListFragment owner;
  final int interval;

  RefreshTimerTask(ProductListFragment owner, int interval) {
    this.owner = owner;
    this.interval = interval;
  }

  @Override
  public final void run() {
    if (this.owner.edgeDragging) {
      this.owner.edgeDragging = false;
      owner.handler.post(new TimerTaskPostRunnable(this));
    }
  }
}
