package app.ui;

import android.view.View;

/**
 * Starts the camera capture of the product image dialog.
 */
final class CameraClickListener implements View.OnClickListener {

	private ProductImageDialog activity;

	CameraClickListener(ProductImageDialog activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// The dialog makes the picture file and starts the camera with request code 1.
		activity.takePhoto();
	}

}
