/*
 * Detaches the owner's adapter from its cursor by passing null, but only when that adapter is an
 * ItemsCursorAdapter.
 */
package app.ui;

final class CursorClearRunnable implements Runnable {
  private ItemListFragment owner;

  @Override
  public final void run()
  {
    if ((this.owner.adapter != null) && ((owner.adapter instanceof ItemsCursorAdapter)))
    {
      this.owner.adapter.changeCursor(null);
    }
  }

  CursorClearRunnable(ItemListFragment owner)
  {
    this.owner = owner; }
}
