package app.ui;

import au.com.dradetro.android.espresso.RegisterActivity;

import java.util.ArrayList;

/**
 * One printer command set: the commands a receipt or report is built from, and the send of the
 * finished command list. RegistrationSender names it PacketSender. Each command set fills these
 * slots from its own methods.
 */
public interface ReceiptPrinterInterface {

    /** Width setting that enlarges characters, paired with getAlignMode in getCharPairCommand. */
    int getLineSpacingMode();

    /** Height setting that enlarges characters, paired with getLineSpacingMode. */
    int getAlignMode();

    /** Font setting of the normal font, for getSetWidthCommand. */
    int getReserveBytes();

    /** Font setting of the small font, for getSetWidthCommand. */
    int getFontMode();

    byte[] getInitCommand();

    byte[] getResetCommand();

    /** Sets the printer up for a roll width code: 2 for 58 mm, 3 for 80 mm. */
    byte[] getSetFontCommand(int widthCode);

    byte[] getFeedLinesCommand(int lines);

    byte[] getLineBreakCommand();

    byte[] getBoldOnCommand();

    byte[] getBoldOffCommand();

    /** Selects a font by the setting getReserveBytes or getFontMode gives. */
    byte[] getSetWidthCommand(int fontSetting);

    /** Sets character width and height; 0, 0 is the normal size. */
    byte[] getCharPairCommand(int widthSetting, int heightSetting);

    /** Sets the justification: 0 left, 1 centre. */
    byte[] getSetHeightCommand(int justification);

    byte[] getUnderlineOffCommand();

    byte[] getCutPaperCommand();

    byte[] getPulseCommand();

    byte[] getOpenDrawerCommand();

    byte[] toBytes(String text);

    byte[] getEmptyCommand();

    /** The image in the given file, as printer commands. */
    byte[] getImageRaster(String path);

    /** The text as a QR code. */
    byte[] buildTextJob(String text);

    /** Sends the commands to the printer at the address over the connection method. */
    void sendWithRetry(RegisterActivity activity, String address, int connectionMethod, ArrayList<byte[]> commands);
}
