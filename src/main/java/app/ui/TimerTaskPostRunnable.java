/*
 * Runs where it is posted, on the owner's handler, and asks the task's owner to change page by the
 * task's interval.
 */
package app.ui;

final class TimerTaskPostRunnable implements Runnable {
  private RefreshTimerTask task;

  TimerTaskPostRunnable(RefreshTimerTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    this.task.owner.changePage(this.task.interval);
  }
}
