/*
 * A4 page width and height in PDF points, at 72 per inch.
 */
package app.ui;

public final class PageSizes {

	
	public static final float[] A4_SIZE = new float[] { 595.0f,
									842.0f };

}
