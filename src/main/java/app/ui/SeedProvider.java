/*
 * Implements printer-style command methods. Almost every command returns an empty byte array, and
 * the size getters return fixed numbers: 32 columns, 16 double-width columns. Non-empty output
 * comes only from the two textSequence methods, which build bytes from SEED_BYTES through
 * decodePart, and from toBytes, which encodes the time prefix plus the given text with
 * GsmTextEncoder. The getter and command methods at the end forward to these.
 */
package app.ui;

public final class SeedProvider extends RegistrationSender {

    private String time = "";
    private static final byte[] SEED_BYTES = { 100,-68,-49,-110,0 };

    // Rebuilds a short byte sequence from the offsets stored in SEED_BYTES
    private static String decodePart(final short pos1, final int pos2, final short endpos) {
        // The first byte is pos1 * 2 + 13. Each later byte adds the SEED_BYTES entry at index i +
        // (3 - 2 * pos2) and subtracts 3. That index must stay within the five-entry table, or an
        // ArrayIndexOutOfBoundsException is thrown.
        int xorval = pos1 * 2 + 13;
        int i = 0;
        int secretkey = 3 - 2 * pos2;
        // The output length is endpos * 3 + 2, and the loop stops after writing the last slot.
        int arrLen = (endpos * 3 + 2);
        byte[] generated = new byte[arrLen];
        int criteria = arrLen - 1;

        while(true){
            generated[i] = (byte) xorval;
            if(i == criteria)break;
            i++;
            int ctrSecondary = i + secretkey;
            xorval = xorval + SEED_BYTES[ctrSecondary] - 3;
        } //while
        // The hibyte constructor turns each byte into a char with a zero high byte, without using
        // a charset.
        return new String(generated, 0);
    } //decodePart

    public byte[] boldOn() { return new byte[0]; }
    public byte[] cutPaper() { return new byte[0]; }
    public byte[] alignRight() { return new byte[0]; }

    public byte[] setFontSize(int size) { return new byte[0]; }
    public byte[] setLineSpacing(int spacing) { return new byte[0]; }
    public int getCodePage() { return 0; }

    public byte[] setFont(int font) { return new byte[0]; }
    /**
     * Fixed width; getAlignMode forwards to it.
     */
    public int getColumns() { return 32; }

    public byte[] setCharacterSize(int width, int height) { return new byte[0]; }
    public int getDoubleWidthColumns() { return 16; }

    public int getLineSpacing() { return 1; }

    /**
     * Besides returning no bytes, this clears the prefix that toBytes puts before text.
     */
    public byte[] reset() { this.time = ""; return new byte[0]; }
    public byte[] alignCenter() { return new byte[0]; }
    public byte[] boldOff() { return new byte[0]; }
    public byte[] openDrawer() { return new byte[0]; }
    public byte[] qrCode(String data) { return new byte[0]; }
    public byte[] barcode(String data) { return new byte[0]; }
    public byte[] initialize() { return new byte[0]; }

    public byte[] alignLeft() {
        return new byte[0];
    } //alignLeft

    public byte[] textSequence() {
        // All three decodePart arguments come from the same table entry, narrowed to byte.
        int val = SEED_BYTES[4];
        val = (byte) val;
        byte toEncode = (byte) val;
        byte arrLen = (byte) val;
        // getBytes encodes the decoded string with the platform default charset.
        return decodePart(toEncode, arrLen, (byte) arrLen).intern().getBytes();
    } //textSequence

    /**
     * Repeats the same decoded sequence count times; a count of zero or less returns an empty
     * array.
     */
    public byte[] textSequence(int count) {
        String temp = "";
        int ctr = 1;
        while (ctr <= count) {
            int val1 = SEED_BYTES[4];
            val1 = (byte) val1;
            byte toEncode1 = (byte) val1;
            byte arrLen1 = (byte) val1;
            temp += decodePart(toEncode1, arrLen1, (byte)arrLen1).intern();
            ++ctr;
        }
        return temp.getBytes();
    } //textSequence

    /**
     * Prepends time and encodes with extended GSM characters allowed, a flag that must be set
     * before encode.
     */
    public byte[] toBytes(String text) {
        String message = time + text;
        GsmTextEncoder encoder = new GsmTextEncoder();
        encoder.allowExtended = true;
        return encoder.encode(message, false);
    } //toBytes
    // The ReceiptPrinterInterface slots, each pointed at the method above that does its job.

    public int getLineSpacingMode() { return getDoubleWidthColumns(); }
    public int getAlignMode() { return getColumns(); }
    public int getReserveBytes() { return getCodePage(); }
    public int getFontMode() { return getLineSpacing(); }
    public byte[] getInitCommand() { return initialize(); }
    /**
     * Also clears the toBytes prefix, unlike the other command slots.
     */
    public byte[] getResetCommand() { return reset(); }
    public byte[] getSetFontCommand(int widthCode) { return setFontSize(widthCode); }
    /**
     * Along with the line-break slot below, this is one of the command slots here that return
     * bytes.
     */
    public byte[] getFeedLinesCommand(int lines) { return textSequence(lines); }
    public byte[] getLineBreakCommand() { return textSequence(); }
    public byte[] getBoldOnCommand() { return boldOn(); }
    public byte[] getBoldOffCommand() { return boldOff(); }
    public byte[] getSetWidthCommand(int fontSetting) { return setFont(fontSetting); }
    public byte[] getCharPairCommand(int widthSetting, int heightSetting) { return setCharacterSize(widthSetting, heightSetting); }
    public byte[] getSetHeightCommand(int justification) { return setLineSpacing(justification); }
    public byte[] getUnderlineOffCommand() { return alignLeft(); }
    public byte[] getCutPaperCommand() { return cutPaper(); }
    public byte[] getPulseCommand() { return alignRight(); }
    public byte[] getOpenDrawerCommand() { return openDrawer(); }
    public byte[] getEmptyCommand() { return alignCenter(); }
    public byte[] getImageRaster(String path) { return barcode(path); }
    public byte[] buildTextJob(String text) { return qrCode(text); }
} //SeedProvider
