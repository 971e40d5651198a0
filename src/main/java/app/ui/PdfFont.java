package app.ui;

/**
 * A font of a PdfWriter document, named /F&lt;index&gt; in the page content. A FontType gives one
 * of the standard Helvetica fonts, single-byte WinAnsi text measured with their metrics. A name
 * gives a CJK font that the reader supplies under that name (Adobe-GB1, UCS-2 codes): two bytes a
 * character, full width for CJK and half width for ASCII.
 */
public final class PdfFont {
    // Advance widths, in thousandths of the font size, of the characters 32 to 126
    private static final short[] REGULAR_WIDTHS = {
            278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,
            556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,
            1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778,
            667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,
            333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,
            556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584};
    private static final short[] BOLD_WIDTHS = {
            278, 333, 474, 556, 556, 889, 722, 238, 333, 333, 389, 584, 278, 333, 278, 278,
            556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 333, 333, 584, 584, 584, 611,
            975, 722, 722, 722, 722, 667, 611, 778, 722, 278, 556, 722, 611, 833, 722, 778,
            667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 333, 278, 333, 584, 556,
            333, 556, 611, 556, 611, 556, 333, 611, 611, 278, 278, 556, 278, 889, 611, 611,
            611, 611, 389, 556, 333, 611, 556, 778, 556, 556, 500, 389, 280, 389, 584};

    // The characters WinAnsiEncoding places at 0x80 to 0x9F; 0 where it places none
    private static final char[] WIN_ANSI_HIGH = {
            0x20AC, 0, 0x201A, 0x0192, 0x201E, 0x2026, 0x2020, 0x2021,
            0x02C6, 0x2030, 0x0160, 0x2039, 0x0152, 0, 0x017D, 0,
            0, 0x2018, 0x2019, 0x201C, 0x201D, 0x2022, 0x2013, 0x2014,
            0x02DC, 0x2122, 0x0161, 0x203A, 0x0153, 0, 0x017E, 0x0178};

    final PdfWriter writer;
    final String baseFont;
    private final short[] widths;
    // Top and bottom of the font's bounding box, in thousandths of the size
    private final int top;
    private final int bottom;
    int index;
    float size = 12.0f;
    int firstChar = 32;
    int lastChar = 255;
    boolean multiByte = false;
    boolean twoByte = false;

    public PdfFont(PdfWriter writer, FontType type) {
        this.writer = writer;
        this.baseFont = type.baseFont;
        if (type == FontType.BOLD) {
            this.widths = BOLD_WIDTHS;
            this.top = 962;
            this.bottom = -228;
        } else {
            this.widths = REGULAR_WIDTHS;
            this.top = 931;
            this.bottom = -225;
        }
        register();
    }

    public PdfFont(PdfWriter writer, String name) {
        this.writer = writer;
        this.baseFont = name;
        this.widths = null;
        this.top = 880;
        this.bottom = -254;
        this.firstChar = 0x0020;
        this.lastChar = 0xFFEE;
        this.multiByte = true;
        this.twoByte = true;
        register();
    }

    private void register() {
        writer.fonts.add(this);
        this.index = writer.fonts.size();
    }

    public void setSize(float size) {
        this.size = size;
    }

    /** The line height at the current size. */
    public float height() {
        return (top - bottom) * size / 1000.0f;
    }

    /** The width of the text at the current size, in points. */
    public float measure(String text) {
        if (text == null) {
            return 0.0f;
        }
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            int ch = text.charAt(i);
            if (twoByte) {
                total += (ch >= 32 && ch <= 126) ? 500 : 1000;
            } else {
                total += (ch >= 32 && ch <= 126) ? widths[ch - 32] : 556;
            }
        }
        return total * size / 1000.0f;
    }

    /**
     * The WinAnsi code of a character outside the font's range: control characters become spaces,
     * and characters WinAnsi has no code for become '?'.
     */
    int mapChar(int ch) {
        if (ch < firstChar) {
            return 32;
        }
        for (int i = 0; i < WIN_ANSI_HIGH.length; i++) {
            if (WIN_ANSI_HIGH[i] == ch) {
                return 0x80 + i;
            }
        }
        return '?';
    }
}
