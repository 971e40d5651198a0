/*
 * Renders a URL as a 100 by 100 QR code with ZXing, copies the bit matrix into a black and white
 * bitmap, and writes it as websiteqrcode.png in a superfastpos_images folder. Below API 19 the
 * folder sits in the public Downloads directory, otherwise under the app's private files
 * directory. An encoding failure or a file error ends the method without an exception reaching the
 * caller.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import au.com.dradetro.android.espresso.App;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class UrlHelper {

	
	/**
	 * Fixed once, when the class loads, from the running SDK level.
	 */
	private static final boolean legacyStorage;

	static {
		// Default to the new Kit-Kat behavior...
		legacyStorage = Build.VERSION.SDK_INT < 19;
	}


	public static void saveQrCode(String url) {
		
		QRCodeWriter writer = new QRCodeWriter();
		BitMatrix bitMatrix = null;

		try {
			bitMatrix = writer.encode(url,
				  BarcodeFormat.QR_CODE, 100, 100);
		
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (bitMatrix == null) {
			return;
		}
		
	    // The bitmap is sized from the matrix itself rather than from the 100 by 100 request.
	    int width = bitMatrix.getWidth();
	    int height = bitMatrix.getHeight();
	    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    for (int x = 0; x < width; x++) {
	        for (int y = 0; y < height; y++) {
	        	// Set bits become black and clear bits white, one pixel per matrix cell.
	        	bmp.setPixel(x, y, bitMatrix.get(x,y) ? Color.BLACK : Color.WHITE);
	        }
	    }

	    File outputDir;
		if(!legacyStorage) {
			outputDir = new File(App.instance.getFilesDir(),
					"superfastpos_images");
		} else {
			outputDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					"superfastpos_images");
		}
		// mkdirs returns false when the folder already exists, so the exists check below decides
		// whether to write.
		outputDir.mkdirs();
		outputDir.getPath();

		if(outputDir.exists()) {
			
			String filePath = outputDir.toString() + "/websiteqrcode.png";

			try {
				final FileOutputStream fout = new FileOutputStream(filePath);
				try {
					final BufferedOutputStream bos = new BufferedOutputStream( fout );
					// PNG is lossless, so the quality value 100 does not change the output.
					bmp.compress( Bitmap.CompressFormat.PNG, 100, bos );
					bos.flush();
					bos.close();
				} finally {
					// The finally block closes the file stream even when compress or flush throws.
					fout.close();
				}
				
				final File imageFile = new File(filePath);
			    
			} catch( FileNotFoundException fnfe ) {
			    return;
			    
			} catch( Exception e ) {
				return;
			}
		}
	} 
}
