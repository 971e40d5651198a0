package app.ui;

import android.view.View;

/**
 * The reset button shown with an import or export result: puts the screen back to the checked
 * mode so the action can be run again.
 */
final class ResetClickListener2 implements View.OnClickListener {
    private final MenuImportExportFragment fragment;

    ResetClickListener2(MenuImportExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onCheckedChanged(fragment.modeGroup, fragment.modeGroup.getCheckedRadioButtonId());
    }
}
