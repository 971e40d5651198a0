/*
 * A cursor-adapter view binder that declines every column. Because setViewValue always returns
 * false, SimpleCursorAdapter binds each view its default way.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

final class EmptyViewBinder implements SimpleCursorAdapter.ViewBinder {
   private TransactionsFragment fragment = null;

   EmptyViewBinder(TransactionsFragment fragment) {
      this.fragment = fragment;
   }

   public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
      return false;
   }
}
