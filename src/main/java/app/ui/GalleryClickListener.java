package app.ui;

import android.view.View;

final class GalleryClickListener
        implements View.OnClickListener {

    private ProductImageDialog host;

    GalleryClickListener(ProductImageDialog host) {
        this.host = host;
    }

    /**
     * Every click goes to the dialog's static helper; the clicked view is ignored.
     */
    public final void onClick(View view) {
        ProductImageDialog.access$4100(host);
    }
}
