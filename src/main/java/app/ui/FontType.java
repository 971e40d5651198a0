package app.ui;

/**
 * The standard PDF fonts a receipt is set in, which every reader has: Helvetica and
 * Helvetica-Bold.
 */
public enum FontType {
    REGULAR("Helvetica"),
    BOLD("Helvetica-Bold");

    final String baseFont;

    FontType(String baseFont) {
        this.baseFont = baseFont;
    }
}
