/*
 * Serializes drawing calls for one PDF page into a content stream held in an in-memory byte
 * buffer. Creating an instance adds it to the PdfWriter's writers list, after passing the
 * previously last writer to closePrevious, so list order follows creation order. The text, path
 * and paint methods each append PDF operators whose operands are formatted by the shared
 * PdfWriter.numberFormat. The y coordinates given to showText, moveTo and lineTo are flipped as
 * pageHeight - y, so callers measure from the top edge. Stroke colour, fill colour and line width
 * are cached in fields, so repeating an identical setting emits nothing.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class PdfContentWriter {

    private PdfWriter writer;
    protected ArrayList fonts;
    protected ArrayList images;
    private ArrayList elements;
    protected float pageWidth;
    protected float pageHeight;
    /**
     * This is the page content stream. It starts at 8192 bytes and grows as operators are
     * appended, with each char written as a single byte.
     */
    protected ByteArrayOutputStream content;
    private PdfFont currentFont;
    /**
     * Holds the linear part of the text placement matrix, starting as identity. showText emits
     * these four values, followed by x and the flipped y, as the operands of cm.
     */
    float[] textMatrix;
    private int depth;
    private float[] pathPoints;
    private float[] clipBounds;
    private float[] transform;
    private float[] dashArray;
    /**
     * Last emitted stroke and fill colours, as RGB fractions in 0..1. Both start black, which
     * matches PDF's initial colour, so a first request for black writes no operator.
     */
    private float[] strokeColor;
    private float[] fillColor;
    /**
     * The value -1 means no width has been emitted yet, so the first setLineWidth call with any
     * other value writes a w operator.
     */
    private float lineWidth;
    private int textRise;
    private int graphicsCount;
    private String dashPattern;
    private ArrayList pendingLinks;

    public PdfContentWriter(PdfWriter pdfWriter, float[] pageSize)
            throws IOException {
        this.textMatrix = new float[]{1.0F, 0.0F, 0.0F, 1.0F};
        this.depth = 0;
        this.pathPoints = null;
        this.clipBounds = null;
        this.transform = null;
        this.dashArray = null;
        this.strokeColor = new float[]{0.0F, 0.0F, 0.0F};
        this.fillColor = new float[]{0.0F, 0.0F, 0.0F};
        this.lineWidth = -1.0F;
        this.textRise = 0;
        this.graphicsCount = 0;
        this.dashPattern = "[] 0";
        this.pendingLinks = new ArrayList();
        this.writer = pdfWriter;
        this.fonts = new ArrayList();
        this.images = new ArrayList();
        this.elements = new ArrayList();
        this.pageWidth = pageSize[0];
        this.pageHeight = pageSize[1];
        this.content = new ByteArrayOutputStream(8192);
        int count;
        // A non-empty list means an earlier page writer exists. The last one added is passed to
        // closePrevious before this writer joins the list.
        if ((count = pdfWriter.writers.size()) > 0) {
            PdfContentWriter previous = (PdfContentWriter) pdfWriter.writers.get(count - 1);
            pdfWriter.closePrevious(previous);
        }

        pdfWriter.writers.add(this);
    }

    /**
     * Stamps each collected element with the given position and hands it to the writer's positions
     * map.
     */
    protected final void registerElements(int position) {
        Iterator iterator = this.elements.iterator();

        while (iterator.hasNext()) {
            PositionHolder holder = (PositionHolder) iterator.next();
            holder.position = position;
            this.writer.positions.put(null, holder);
        }

    }

    public final float getPageWidth() {
        return this.pageWidth;
    }

    public final void showText(PdfFont font, String text, float x, float y) {
        // Null or empty text writes nothing, not even the q/BT wrapper.
        if (text != null && !text.equals("")) {
            String str;
            int i;
            // The q ... Q pair brackets the text, so the cm below changes the coordinate system
            // only for this string. Later paths and text start again from untransformed page
            // space.
            for (i = 0; i < ("q\n").length(); ++i) {
                this.content.write((byte) (("q\n").charAt(i)));
            }

            for (i = 0; i < ("BT\n").length(); ++i) {
                this.content.write((byte) (("BT\n").charAt(i)));
            }

            this.currentFont = font;

            // Selects the font as /F plus its index, then the formatted size and Tf; for example,
            // index 2 gives /F2.
            for (i = 0; i < ("/F").length(); ++i) {
                this.content.write((byte) (("/F").charAt(i)));
            }

            str = Integer.toString(font.index);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            this.content.write(32);
            float value = font.size;
            str = PdfWriter.numberFormat.format(value);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            for (i = 0; i < (" Tf\n").length(); ++i) {
                this.content.write((byte) ((" Tf\n").charAt(i)));
            }

            value = this.textMatrix[0];
            str = PdfWriter.numberFormat.format(value);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            this.content.write(32);
            value = this.textMatrix[1];
            str = PdfWriter.numberFormat.format(value);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            this.content.write(32);
            value = this.textMatrix[2] + 0.0F;
            str = PdfWriter.numberFormat.format(value);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            this.content.write(32);
            value = this.textMatrix[3];
            str = PdfWriter.numberFormat.format(value);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            this.content.write(32);
            str = PdfWriter.numberFormat.format(x);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            this.content.write(32);
            // Flips to PDF's bottom-up axis: with pageHeight 842 and y 100, the text origin lands
            // at 742.
            value = this.pageHeight - y;
            str = PdfWriter.numberFormat.format(value);

            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            for (i = 0; i < (" cm\n").length(); ++i) {
                this.content.write((byte) ((" cm\n").charAt(i)));
            }

            // The string is emitted as a literal inside a TJ array, and the loop below writes one
            // or two bytes per char depending on the font.
            for (i = 0; i < ("[ (").length(); ++i) {
                this.content.write((byte) (("[ (").charAt(i)));
            }

            for (i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                byte high;
                byte low;
                // Multi-byte fonts write a high byte and a low byte for each char.
                if (font.multiByte) {
                    if (ch >= font.firstChar && ch <= font.lastChar) {
                        // Two-byte fonts use the char code directly, so 'A' (0x41) becomes the
                        // bytes 0x00 0x41.
                        if (font.twoByte) {
                            high = (byte) (ch >> 8);
                            low = (byte) ch;
                        } else {
                            int glyph;
                            high = (byte) ((glyph = ((int[]) null)[ch]) >> 8);
                            low = (byte) glyph;
                        }

                        // escape PDF string delimiters and backslash
                        if (high == 40 || high == 41 || high == 92) {
                            this.content.write(92);
                        }

                        this.content.write(high);
                        // A raw carriage return inside a PDF literal would be read back as an
                        // end-of-line, so it is written as the octal escape \015 instead.
                        if (low == 13) {
                            int j;
                            for (j = 0; j < ("\\015").length(); ++j) {
                                this.content.write((byte) (("\\015").charAt(j)));
                            }
                        } else {
                            if (low == 40 || low == 41 || low == 92) {
                                this.content.write(92);
                            }

                            this.content.write(low);
                        }
                    } else if (font.twoByte) {
                        this.content.write(0);
                        this.content.write(32);
                    } else {
                        high = (byte) ((int[]) null)[0];
                        this.content.write(high);
                        high = (byte) ((int[]) null)[32];
                        this.content.write(high);
                    }
                } else {
                    // Single-byte fonts pass in-range codes through unchanged and send all others
                    // to font.mapChar. The result is written as its low 8 bits.
                    int mapped = ch;
                    if (mapped < font.firstChar || mapped > font.lastChar) {
                        mapped = font.mapChar(mapped);
                    }
                    if (mapped == 40 || mapped == 41 || mapped == 92) {
                        this.content.write(92);
                    }

                    this.content.write((byte) mapped);
                }
            }

            // Closes the literal and the array, ends the text object, then restores the graphics
            // state saved by q.
            for (i = 0; i < (") ] TJ\n").length(); ++i) {
                this.content.write((byte) ((") ] TJ\n").charAt(i)));
            }

            for (i = 0; i < ("ET\n").length(); ++i) {
                this.content.write((byte) (("ET\n").charAt(i)));
            }

            for (i = 0; i < ("Q\n").length(); ++i) {
                this.content.write((byte) (("Q\n").charAt(i)));
            }

        }
    }

    /**
     * Writes three formatted numbers separated by single spaces, with no trailing space. Callers
     * append the operator with its own leading space.
     */
    private void writeTriple(float first, float second, float third) {
        String str = PdfWriter.numberFormat.format(first);

        int i;
        for (i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

        this.content.write(32);
        str = PdfWriter.numberFormat.format(second);

        for (i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

        this.content.write(32);
        str = PdfWriter.numberFormat.format(third);

        for (i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

    }

    public final void setStrokeColor(int color)
    {
        // Unpacks 0xRRGGBB into fractions and drops the bits above 23. For example, 0xFF8000 gives
        // 1, about 0.502, and 0.
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >>  8) & 0xFF) / 255.0f;
        float blue = ( color        & 0xFF) / 255.0f;
        // Exact float comparison works here because the same int always yields the same three
        // quotients. Only a real change writes the stroking RG operator.
        if (strokeColor[0] != red || strokeColor[1] != green || strokeColor[2] != blue) {
            writeTriple(red, green, blue);

            int i;
            for (i = 0; i < " RG\n".length(); ++i)
            {
                content.write((byte) (" RG\n".charAt(i)));
            }

            strokeColor[0] = red;
            strokeColor[1] = green;
            strokeColor[2] = blue;
        }

    }

    public final void setFillColor(int color)
    {
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >>  8) & 0xFF) / 255.0f;
        float blue = ( color        & 0xFF) / 255.0f;

        // Uses the same caching as setStrokeColor, but the lowercase rg operator sets the
        // non-stroking colour used for fills and text.
        if (fillColor[0] != red || fillColor[1] != green || fillColor[2] != blue) {
            writeTriple(red, green, blue);

            int i;
            for (i = 0; i < " rg\n".length(); ++i)
            {
                content.write((byte) (" rg\n".charAt(i)));
            }

            fillColor[0] = red;
            fillColor[1] = green;
            fillColor[2] = blue;
        }

    }

    public final void setLineWidth(float width) {
        // The width is emitted with w only when it differs from the last written value.
        if (this.lineWidth != width) {
            this.lineWidth = width;
            float value = this.lineWidth;
            String str = PdfWriter.numberFormat.format(value);

            int i;
            for (i = 0; i < str.length(); ++i) {
                this.content.write((byte) (str.charAt(i)));
            }

            for (i = 0; i < (" w\n").length(); ++i) {
                this.content.write((byte) ((" w\n").charAt(i)));
            }

        }
    }

    public final void moveTo(double x, double y) {
        // Coordinates are narrowed to float before formatting, and y is flipped against pageHeight
        // as in showText.
        float yValue = (float) y;
        String str = PdfWriter.numberFormat.format((float) x);

        int i;
        for (i = 0; i < str.length(); ++i) {
            this.content.write(((byte) str.charAt(i)));
        }

        this.content.write(32);
        float flippedY = this.pageHeight - yValue;
        str = PdfWriter.numberFormat.format(flippedY);

        for (i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

        // The m operator starts a new subpath; lineTo segments extend it and stroke paints it.
        for (i = 0; i < (" m\n").length(); ++i) {
            this.content.write((byte) ((" m\n").charAt(i)));
        }

    }

    /**
     * Appends a straight segment from the current point, so PDF requires a moveTo earlier in the
     * same path.
     */
    public final void lineTo(double x, double y) {
        float yValue = (float) y;
        String str = PdfWriter.numberFormat.format((float) x);

        int i;
        for (i = 0; i < str.length(); ++i) {
            this.content.write(((byte) str.charAt(i)));
        }

        this.content.write(32);
        float flippedY = this.pageHeight - yValue;
        str = PdfWriter.numberFormat.format(flippedY);

        for (i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

        for (i = 0; i < (" l\n").length(); ++i) {
            this.content.write((byte) ((" l\n").charAt(i)));
        }

    }

    /**
     * Paints the current path with the stroke colour and width last emitted, then ends the path.
     * The next drawing must therefore begin again with moveTo.
     */
    public final void stroke() {
        int i;
        for (i = 0; i < ("S\n").length(); ++i) {
            this.content.write((byte) (("S\n").charAt(i)));
        }

    }

    /**
     * Each char is cast to a byte, keeping only its low 8 bits, so only codes 0..255 survive
     * unchanged.
     */
    protected final void writeString(String str) {
        for (int i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

    }

    /**
     * Writes decimal digits, with a leading minus for negatives, as produced by Integer.toString.
     */
    protected final void writeInt(int value) {
        String str = Integer.toString(value);

        for (int i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

    }

    /**
     * Uses the same shared formatter as the coordinate and colour operands, so numbers look the
     * same across operators.
     */
    protected final void writeFloat(float value) {
        String str = PdfWriter.numberFormat.format(value);

        for (int i = 0; i < str.length(); ++i) {
            this.content.write((byte) (str.charAt(i)));
        }

    }

    /**
     * Byte 32 is the ASCII space that separates operands.
     */
    protected final void writeSpace() {
        this.content.write(32);
    }
}
