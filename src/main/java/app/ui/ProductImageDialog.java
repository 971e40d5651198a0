/*
 * Lets the user choose a product image from a shape picker, an icon picker, the camera or a
 * document chooser, and hands the choice back to its caller. Each source is started with its own
 * request code (1 camera, 2 chooser, 3 icon, 4 shape). onActivityResult turns the reply into a
 * string in the "result" extra, sets RESULT_OK and finishes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import au.com.dradetro.android.espresso.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProductImageDialog extends Activity {

	private static boolean cameraEnabled = false;
	
	/**
	 * True below API 19, where ACTION_OPEN_DOCUMENT and persistable URI grants do not exist.
	 */
	static final boolean legacyApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	
	String photoPath;
	/**
	 * Set when a camera launch is attempted and cleared by a non-OK result.
	 */
	boolean pendingCapture = false;
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.productimagedialog);

		setTitle(getResources().getString(R.string.select_icon_src));

		getPackageManager();
		cameraEnabled = true;

		final ImageView btnIntent = (ImageView) findViewById(R.id.btnintent);
		btnIntent.setOnClickListener(new IntentButtonClickListener(this));

		final ImageView iconIntent = (ImageView) findViewById(R.id.iconintent);
		iconIntent.setOnClickListener(new IconIntentClickListener(this));

		if (cameraEnabled) {
			final ImageView cameraIntent = (ImageView) findViewById(R.id.cameraintent);
			cameraIntent.setOnClickListener(new CameraClickListener(this));
			
			final ImageView galleryIntent = (ImageView) findViewById(R.id.galleryintent);
			galleryIntent.setOnClickListener(new GalleryClickListener(this));
		} else {
			final View cameraOption = findViewById(R.id.cameraoption);
			cameraOption.setVisibility(View.GONE);
		}
		
	}

	// Launches the camera, writing the picture to a new file in the public pictures directory
	void takePhoto() {
		pendingCapture = true;
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (captureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				// The prefix is JPEG_ plus a second-resolution timestamp; createTempFile adds a
				// unique part and .jpg, so shots in the same second do not collide.
				String prefix = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
				File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!picturesDir.isDirectory()) {
					picturesDir.mkdir();
				}
				// mkdir creates only the last level, so this recheck turns any failure into an
				// IOException and no camera intent goes out without a file.
				if (!picturesDir.isDirectory()) {
					throw new IOException();
				}
				File createdFile = File.createTempFile(prefix, ".jpg", picturesDir);
				photoPath = "file://" + createdFile.getAbsolutePath();
				photoFile = createdFile;
			} catch (IOException e) {
			}
			if (photoFile != null) {
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(captureIntent, 1);
			}
		}
	}

	// Opens a chooser for picking an existing image
	void pickImageFromGallery() {
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		// The document picker with CATEGORY_OPENABLE returns URIs that can receive persistable
		// grants below.
		if (!legacyApi) {
			pickIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		}
		pickIntent.setType("image/*");
		startActivityForResult(Intent.createChooser(pickIntent, getResources().getString(R.string.select_image)), 2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Kept because the activity can be recreated while the camera app runs, and code 1 still
		// needs this path.
		outState.putString("savedPhotoPath", photoPath);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		photoPath = savedInstanceState.getString("savedPhotoPath");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri selectedUri = null;
		Intent returnIntent = new Intent();
		String returnPath = "";
		
		// A non-OK reply sets no result and leaves the dialog open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The chooser returns the picked content URI as the intent data.
			case 2:
				// local image browser
				selectedUri = Uri.parse(data.getDataString());
				break;

			case 1:
				// camera capture
				selectedUri = Uri.parse(photoPath);
				break;

			case 3:
				// icon picker result
				returnPath = data.getStringExtra("result");
				break;

			case 4:
				// shape picker result
				returnPath = data.getStringExtra("result");
				break;

			default:
				returnPath = "";
				break;
			}
			
			// handle file URI and request permission
			if (selectedUri != null) {
				// Callers get a URI string for codes 1 and 2, and the picker's string for codes 3
				// and 4.
				returnPath = selectedUri.toString();
				
				// Only chooser URIs on API 19 and later get a persisted grant, since the camera
				// file was created here.
				if (requestCode != 1 && !legacyApi) {
					// Keeps only the grant bits the picker actually set; a read-only grant yields
					// just the read flag for takePersistableUriPermission.
					int modeFlags = (data.getFlags() 
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

					try {
						grantUriPermission(getPackageName(), selectedUri,
								(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
	
						// Persisting lets the stored URI be opened later; if either call throws,
						// the URI is still returned.
						getContentResolver().takePersistableUriPermission(
								selectedUri, modeFlags);
						
						
					} catch (Exception e) {
					}
				}
			}
			
			// An unknown request code with RESULT_OK still returns, with an empty path.
			returnIntent.putExtra("result", returnPath);
			setResult(RESULT_OK, returnIntent);

			finish();
			
		} else {
			// User cancelled image selection
			if (pendingCapture) {
				pendingCapture = false;
			}
		}
	}

	
}
