package app.ui;

import java.io.IOException;

/**
 * One line of text with its baseline at x, y (y measured from the top of the page), in a colour
 * given as 0xRRGGBB, optionally underlined and linked to a URL.
 */
public final class PdfText {
    PdfFont font;
    String text;
    float x;
    float y;
    int color = 0;
    boolean underline = false;
    String link = null;

    public PdfText(PdfFont font) {
        this(font, "");
    }

    public PdfText(PdfFont font, String text) {
        this.font = font;
        this.text = text;
    }

    public void draw(PdfContentWriter page) throws IOException {
        page.setFillColor(color);
        page.showText(font, text, x, y);
        float width = font.measure(text);
        if (underline) {
            page.setStrokeColor(color);
            page.setLineWidth(font.size / 15.0f);
            page.moveTo(x, y + font.size / 8.0f);
            page.lineTo(x + width, y + font.size / 8.0f);
            page.stroke();
        }
        if (link != null && link.length() > 0) {
            font.writer.addLink(page, x, y - font.size, width, font.height(), link);
        }
    }
}
