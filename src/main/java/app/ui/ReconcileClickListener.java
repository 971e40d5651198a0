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
  
  public final void onClick(View paramView)
  {
    // Proceeds only when both the cash and the note are filled. Otherwise the toast names the
    // first empty field, with cash checked first.
    if ((this.screen.actualCashInput.getText().length() > 0) && (this.screen.adjustmentNoteInput.getText().length() > 0))
    {
    	ReconcileDrawerFragment.postCashAdjustment(this.screen);
      return;
    }
    String str;
    if (this.screen.actualCashInput.getText().length() == 0) {
      str = this.screen.getResources().getString(R.string.reconcile_enter_cash_amount);
    } else {
      str = this.screen.getResources().getString(R.string.reconcile_enter_name_reason);
    }
    Toast localToast = Toast.makeText(this.screen.getActivity().getBaseContext(), str, Toast.LENGTH_LONG);
    localToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    localToast.show();
  }
}
