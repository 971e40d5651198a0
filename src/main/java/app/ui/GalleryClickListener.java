package app.ui;

import android.view.View;

final class GalleryClickListener
        implements View.OnClickListener {

    private ProductImageDialog host;

    GalleryClickListener(ProductImageDialog host) {
        this.host = host;
    }

    /**
     * Every click opens the dialog's image chooser; the clicked view is ignored.
     */
    public final void onClick(View view) {
        host.pickImageFromGallery();
    }
}
