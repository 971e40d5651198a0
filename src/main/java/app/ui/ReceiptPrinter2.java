package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import au.com.dradetro.android.espresso.App;
import au.com.dradetro.android.espresso.RegisterActivity;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public final class ReceiptPrinter2 extends ReceiptPrinter {
	private static final byte[] encodedData = { 14, -76, 76, 63, 4, -47, 71, 17, -14, 25, -84, 72, 16, 3, 0, 6, -79, 21,
			-23, 15, 10, -14, 16, 16, -13, 4, -8, 12, 75, -15, 0, 20, -7, 14, -12, 15, 4, -12, 15, -8, 4, -52, 69, 1,
			-4, 5, -2, -8, 16, -9, -2, 21, 4, -1, 2, 7, -17, 13, 7, -9, 9, 1, 17, 37, -6, 8, 9, -12, 16, -79, 76, 13,
			-80, 82, -6, 3, 9, 0, 8, -6, 54, -18, 5, 14, 7, -8, 9, 2, -75, 22, 1, 5, 7, 10, 7, -81, 83, -12, 18, -8, 16,
			-79, 76, 13, -80, 72, 11, 6, 7, 8, 37, -6, 8, 9, -12, 16, -79, 70, 15, 10, -14, 16, -79, 76, 13, -80, 82, 4,
			-8, 12, 1, -14, -5, 36, -16, 20, -29, 18, 21, 4, -12, 16, -31, 37, -6, 8, 9, 4, -76, 79, 6, -5, 11, 5, -1,
			20, -10, -14, 25, -30, 83, 5, -6, 8, 9, -12, 16, -79, 76, 13, -80, 82, -6, 3, 9, 0, 8, -6, -12, 18, -8, 16,
			16, -23, 11, 6, 7, 8, 5, -6, 8, 9, -12, 16, 16, -13, -6, 3, 9, 0, 8, -6, 4, -16, 20, 1, 2, 7, 4, -12, 20, 1,
			0, 52, -14, 16, -19 };

	/**
	 * Options to use to customize the printer for emphasis.
	 */
	private boolean emphasized = false;
	private boolean bold = false;
	private boolean underline = false;

	/**
	 * Options to use to customize the printer fonts.
	 */
	private boolean useFontA = true;
	private boolean useFontB = false;
	private int fontSizeA = 12;
	private int fontSizeB = 8;

	/**
	 * Maximum line width in pixels.
	 */
	private static int imageWidth = 576;

	private static int marginLeft = 244;

	private String pendingText = "";

	private ReportFormatter commandBuilder;

	/**
	 * {@inheritDoc}
	 */
	public final int enableDoubleWidth() {
		emphasized = true;
		return 0x10;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int enableDoubleHeight() {
		emphasized = true;
		return 0x20;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int selectFontA() {
		useFontA = true;
		useFontB = false;
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int selectFontB() {
		useFontA = false;
		useFontB = true;
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] enableBold() {
		bold = true;
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] disableBold() {
		bold = false;
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] setPaperWidth(int width) {
		switch (width) {
		case 2:
			imageWidth = 384;
			fontSizeA = 10;
			fontSizeB = 8;
			break;
		case 3:
			imageWidth = 576;
			fontSizeA = 11;
			fontSizeB = 9;
			break;
		default:
			break;
		}
		commandBuilder = new ReportFormatter(ReportFormatter.PrintStyle.LANDSCAPE, ReportFormatter.Layout2.FILL,
				ReportFormatter.Layout2.FILL, ReportFormatter.Scale.LARGE);
		return commandBuilder.buildText();
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] printLines(int lines) {
		Typeface typeface = Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL);
		int fontSize = useFontA ? fontSizeA : fontSizeB;
		String text = "";
		for (int i = 2; i <= lines; i++) {
			text = text + decodeString(102, (short) encodedData[54], (byte) encodedData[43]);
		}
		return renderBitmap(text, fontSize, typeface, imageWidth, PrinterMode.MODE_DEFAULT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] emptyCommand() {
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] enableUnderline() {
		underline = true;
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] disableUnderline() {
		underline = false;
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] selectFont(int font) {
		if (font == 0) {
			useFontA = true;
			useFontB = false;
		} else {
			useFontB = true;
			useFontA = false;
		}
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] setDoubleSize(int width, int height) {
		emphasized = ((width > 0) || (height > 0));
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] setJustification(int justification) {
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] feedLines() {
		byte[] lines = new byte[3];
		lines[0] = 0x1b;
		lines[1] = 0x64; // Go to feed
		lines[2] = 0x02; // 2 lines
		return lines;
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] clearText() {
		pendingText = "";
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] resetPrinter() {
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] beep() {
		return "\u0007".getBytes();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] toBytes(String text) {
		byte[] receipt;
		Typeface typeface = Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL);
		int fontSize = 0;
		if (emphasized) {
			if (useFontA) {
				fontSize = (int) Math.floor(fontSizeA * 1.5);
			} else {
				fontSize = (int) Math.floor(fontSizeB * 1.5);
			}
		} else {
			if (useFontB) {
				fontSize = fontSizeB;
			} else {
				fontSize = fontSizeA;
			}
		}
		receipt = renderBitmap(pendingText + text, fontSize, typeface, imageWidth, PrinterMode.MODE_DEFAULT);
		return receipt;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] cutPaper() {
		return ReportFormatter.getDefaultText();
	}

	/**
	 * Renders text into a bitmap and rasterizes it for the printer.
	 *
	 * @param aString
	 *            Text to print
	 * @param fontSize
	 *            Font size to use
	 * @param mode
	 *            raster format to produce
	 * @return raster bytes of the rendered text
	 */
	private static byte[] renderBitmap(String aString, int fontSize, Typeface typeface, int imageWidth2, int mode) {
		byte[] returnBytes;
		int height;
		int width = imageWidth2;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize * 2);
		paint.setLinearText(true);
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setLinearText(true);
		StaticLayout layout = new StaticLayout(aString, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		height = layout.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.translate(0, 0);
		layout.draw(canvas);
		BitmapRasterizer rasterizer = new BitmapRasterizer(bitmap, false, width);
		if (mode == PrinterMode.MODE_DEFAULT) {
			returnBytes = rasterizer.toEscRaster();
		} else {
			returnBytes = rasterizer.toStarRaster();
		}
		return returnBytes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void sendWithRetry(RegisterActivity activity, String address, int connectionType, ArrayList byteList) {
		StarIOPort port = null;
		EventBus eventBus = EventBus.getDefault();

		try {
			String portName = "";
			switch (connectionType) {
			case 0:
				portName = decodeString((byte) -encodedData[142], (short) encodedData[14], (byte) encodedData[13]) + address;
				break;
			case 1:
				portName = decodeString(49, 197, (byte) encodedData[54]) + address;
				break;
			case 2:
				portName = decodeString((byte) -encodedData[159], (short) -encodedData[10], (byte) encodedData[13]);
				break;
			default:
				break;
			}
			port = StarIOPort.getPort(portName, decodeString(56, (short) encodedData[43], (byte) encodedData[43]), 5000,
					activity);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			StarPrinterStatus status = port.beginCheckedBlock();
			if (true == status.offline) {
				eventBus.post(new StarEvent(7, decodeString((byte) (encodedData[133] - 1), (short) (encodedData[9] + 1),
						(byte) encodedData[0])));
				StarIOPortException e = new StarIOPortException(decodeString(50, 55, (byte) -encodedData[216]));
				throw e;
			}
			/*
			 * Issue receipt
			 */
			byte[] commandToSendToPrinter = concatArrays(byteList);
			port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
			port.setEndCheckedBlockTimeoutMillis(3000);
			status = port.endCheckedBlock();
			if (status.coverOpen == true) {
				StarIOPortException e = new StarIOPortException(decodeString((byte) (encodedData[133] - 1), 104, (byte) encodedData[31]));
				eventBus.post(new StarEvent(4, decodeString((byte) (marginLeft & 0x38), 195, (byte) encodedData[60])));
				throw e;
			} else if (status.receiptPaperEmpty == true) {
				StarIOPortException e = new StarIOPortException(decodeString(33, 125, (byte) encodedData[17]));
				eventBus.post(new StarEvent(2, decodeString((byte) (encodedData[133] - 1), (short) encodedData[133],
						(byte) encodedData[20])));
				throw e;
			} else if (status.offline == true) {
				StarIOPortException e = new StarIOPortException(decodeString((byte) (encodedData[133] - 1), 151,
						(byte) encodedData[7]));
				eventBus.post(new StarEvent(7, decodeString((byte) (encodedData[133] - 1), (short) (encodedData[9] + 1),
						(byte) encodedData[0])));
				throw e;
			}
		} catch (StarIOPortException e) {
			eventBus.post(new StarEvent(7, decodeString((byte) (encodedData[133] - 1),
					(short) (encodedData[9] + 1), (byte) encodedData[0])));
			decodeString((byte) (marginLeft & 0x28), (short) encodedData[27], (byte) encodedData[20]);
			decodeString(46, 134, (byte) encodedData[60]);
		} finally {
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e) {
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] imageFromFile(String fileName) {
		byte[] imageBuffer = null;
		if (fileName.length() > 0) {
			// Read the file
			try {
				File file = new File(fileName);
				Uri uri = Uri.fromFile(file);
				Bitmap bitmap = App.imageLoader.loadImageSync(uri.toString());
				BitmapRasterizer rasterizer = new BitmapRasterizer(bitmap, true, 150);
				imageBuffer = rasterizer.toEscRaster();
			} catch (Exception e) {
				decodeString((byte) (encodedData[133] - 1), (short) (marginLeft >>> 2), (byte) encodedData[15]);
				decodeString((byte) encodedData[45], 67, (byte) encodedData[15]);
				imageBuffer = new byte[0];
			}
		}
		return imageBuffer;
	}

	/**
	 * {@inheritDoc}
	 */
	public final byte[] loadStoredImage(String image) {
		byte[] bytes = new byte[0];
		if (image.length() > 0) {
			File logoFile;
			if (!isLegacyDevice) {
				logoFile = new File(App.context.getFilesDir(), decodeString((byte) encodedData[14], (short) (encodedData[14] | 169), (byte) encodedData[98]));
			} else {
				logoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						decodeString((byte) encodedData[14], (short) (encodedData[14] | 169), (byte) encodedData[98]));
			}
			logoFile.mkdirs();
			logoFile.getPath();
			if (logoFile.exists()) {
				String endFile = logoFile.toString() + decodeString((byte) (marginLeft & 0x14f), 186, (byte) encodedData[7]);
				try {
					File file = new File(endFile);
					Uri uri = Uri.fromFile(file);
					Bitmap bitmap = App.imageLoader.loadImageSync(uri.toString());
					BitmapRasterizer rasterizer = new BitmapRasterizer(bitmap, true, 100);
					bytes = rasterizer.toEscRaster();
				} catch (Exception e) {
					decodeString((byte) (marginLeft & 0x28), (short) -encodedData[95], (byte) encodedData[0]);
					decodeString(34, 210, (byte) encodedData[57]);
				}
			}
		}
		return bytes;
	}

	// The ReceiptPrinterInterface slots, each pointed at the method above that does its job.

	@Override public final int getLineSpacingMode() { return enableDoubleWidth(); }
	@Override public final int getAlignMode() { return enableDoubleHeight(); }
	@Override public final int getReserveBytes() { return selectFontA(); }
	@Override public final int getFontMode() { return selectFontB(); }
	@Override public final byte[] getInitCommand() { return cutPaper(); }
	@Override public final byte[] getResetCommand() { return clearText(); }
	@Override public final byte[] getSetFontCommand(int widthCode) { return setPaperWidth(widthCode); }
	@Override public final byte[] getFeedLinesCommand(int lines) { return printLines(lines); }
	@Override public final byte[] getLineBreakCommand() { return feedLines(); }
	@Override public final byte[] getBoldOnCommand() { return enableBold(); }
	@Override public final byte[] getBoldOffCommand() { return disableBold(); }
	@Override public final byte[] getSetWidthCommand(int fontSetting) { return selectFont(fontSetting); }
	@Override public final byte[] getCharPairCommand(int widthSetting, int heightSetting) { return setDoubleSize(widthSetting, heightSetting); }
	@Override public final byte[] getSetHeightCommand(int justification) { return setJustification(justification); }
	@Override public final byte[] getUnderlineOffCommand() { return disableUnderline(); }
	@Override public final byte[] getCutPaperCommand() { return resetPrinter(); }
	@Override public final byte[] getPulseCommand() { return beep(); }
	@Override public final byte[] getOpenDrawerCommand() { return beep(); }
	@Override public final byte[] getEmptyCommand() { return emptyCommand(); }
	@Override public final byte[] getImageRaster(String path) { return imageFromFile(path); }
	@Override public final byte[] buildTextJob(String text) { return loadStoredImage(text); }

	/**
	 * Decodes an obfuscated string from the encoded data table.
	 */
	private static String decodeString(int start, int offset, short length) {
		byte[] key = encodedData;
		int i = 0;
		int value = 115 - start;
		int size = length + 1;
		int keyIndex = 214 - offset;
		byte[] out = new byte[size];
		int last = size - 1;
		while (true) {
			out[i] = (byte) value;
			if (i++ == last) {
				return new String(out, 0).intern();
			}
			byte b = key[keyIndex];
			keyIndex++;
			value = b + value - 3;
		}
	}

	/**
	 * Enumeration of printer modes.
	 *
	 */
	public static final class PrinterMode {
		private static final byte[] encodedData = { 125, 97, 89, 110, 31, -29, 3, -20, -11, -18, 4, 21, -31, 1, -22, -15,
				5, -26 };
		public static final int MODE_DEFAULT;

		static {
			byte firstStart = (byte) encodedData[13];
			byte firstOffset = (byte) (firstStart - 1);
			decodeString(firstStart, firstOffset, (byte) firstOffset).intern();
			MODE_DEFAULT = 1;
			byte secondStart = (byte) (encodedData[13] - 1);
			byte secondOffset = (byte) encodedData[13];
			decodeString(secondStart, secondOffset, (byte) (secondOffset - 1)).intern();
		}

		private static String decodeString(byte startIndex, byte offset, short length) {
			byte[] key = encodedData;
			int i = 0;
			int keyIndex = startIndex * 12 + 71;
			int aByteEnd = (length * 2) + 8;
			int keyEnd = 10 - offset * 7;
			byte[] aByte = new byte[aByteEnd];
			aByteEnd = aByte.length - 1;
			while (true) {
				aByte[i] = (byte) keyIndex;
				if (i == aByteEnd) {
					return new String(aByte, 0);
				}
				keyEnd += 1;
				i += 1;
				keyIndex += (key[keyEnd]) + 12;
			}
		}

		protected PrinterMode() {
		}
	}
}
