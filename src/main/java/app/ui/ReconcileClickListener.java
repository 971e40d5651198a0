package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import au.com.dradetro.android.espresso.R;

final class ReconcileClickListener
  implements View.OnClickListener
{
	private ReconcileDrawerFragment screen;

	ReconcileClickListener(ReconcileDrawerFragment screen)
	{
		this.screen = screen;
	}
  
  public final void onClick(View view)
  {
    // Proceeds only when both the cash and the note are filled. Otherwise the toast names the
    // first empty field, with cash checked first.
    if ((this.screen.actualCashInput.getText().length() > 0) && (this.screen.adjustmentNoteInput.getText().length() > 0))
    {
    	ReconcileDrawerFragment.postCashAdjustment(this.screen);
      return;
    }
    String message;
    if (this.screen.actualCashInput.getText().length() == 0) {
      message = this.screen.getResources().getString(R.string.reconcile_enter_cash_amount);
    } else {
      message = this.screen.getResources().getString(R.string.reconcile_enter_name_reason);
    }
    Toast toast = Toast.makeText(this.screen.getActivity().getBaseContext(), message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
  }
}
