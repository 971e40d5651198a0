package app.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Writes a PDF document to a stream. Pages are the PdfContentWriters created on this writer, in
 * order; each page is written out when the next one starts, and finish() writes the last page,
 * the fonts, the images, the page tree, the cross-reference table and the trailer, whose document
 * id comes from a SessionIdGenerator.
 */
public final class PdfWriter {
    static final DecimalFormat numberFormat = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));

    // Objects 1 to 3 are the catalog, the page tree and the shared resources, written by finish()
    private static final int CATALOG = 1;
    private static final int PAGES = 2;
    private static final int RESOURCES = 3;

    final ArrayList writers = new ArrayList();
    final HashMap positions = new HashMap();
    final ArrayList<PdfFont> fonts = new ArrayList<PdfFont>();
    final ArrayList<PdfImage> images = new ArrayList<PdfImage>();

    private final OutputStream output;
    private int written = 0;
    private final ArrayList<Integer> offsets = new ArrayList<Integer>();
    private final ArrayList<Integer> pageObjects = new ArrayList<Integer>();
    private final HashMap<PdfContentWriter, StringBuilder> links = new HashMap<PdfContentWriter, StringBuilder>();
    private boolean finished = false;

    public PdfWriter(OutputStream output) throws IOException {
        this.output = output;
        write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        for (int i = 0; i < RESOURCES; i++) {
            offsets.add(0);
        }
    }

    /** Writes out a finished page: its content stream and its page object. */
    void closePrevious(PdfContentWriter page) throws IOException {
        byte[] data = page.content.toByteArray();
        int contentObject = startObject();
        write("<< /Length " + data.length + " >>\nstream\n");
        write(data);
        write("\nendstream\nendobj\n");
        int pageObject = startObject();
        write("<< /Type /Page /Parent " + PAGES + " 0 R /MediaBox [0 0 " + numberFormat.format(page.pageWidth) + " "
                + numberFormat.format(page.pageHeight) + "] /Resources " + RESOURCES + " 0 R /Contents "
                + contentObject + " 0 R");
        StringBuilder annotations = links.get(page);
        if (annotations != null) {
            write(" /Annots [" + annotations + "]");
        }
        write(" >>\nendobj\n");
        pageObjects.add(pageObject);
    }

    /** A link annotation over the given area of the page (y from the top of the page). */
    void addLink(PdfContentWriter page, float x, float y, float width, float height, String url) throws IOException {
        int object = startObject();
        float bottom = page.pageHeight - (y + height);
        write("<< /Type /Annot /Subtype /Link /Border [0 0 0] /Rect [" + numberFormat.format(x) + " "
                + numberFormat.format(bottom) + " " + numberFormat.format(x + width) + " "
                + numberFormat.format(bottom + height) + "] /A << /S /URI /URI (" + escape(url) + ") >> >>\nendobj\n");
        StringBuilder annotations = links.get(page);
        if (annotations == null) {
            annotations = new StringBuilder();
            links.put(page, annotations);
        } else {
            annotations.append(' ');
        }
        annotations.append(object).append(" 0 R");
    }

    /** Completes the document: the last page, the shared resources, the page tree and trailer. */
    public void finish() throws IOException {
        if (finished) {
            return;
        }
        finished = true;
        if (!writers.isEmpty()) {
            closePrevious((PdfContentWriter) writers.get(writers.size() - 1));
        }
        StringBuilder fontRefs = new StringBuilder();
        for (PdfFont font : fonts) {
            fontRefs.append(" /F").append(font.index).append(' ').append(writeFont(font)).append(" 0 R");
        }
        StringBuilder imageRefs = new StringBuilder();
        for (PdfImage image : images) {
            int object = startObject();
            write("<< /Type /XObject /Subtype /Image /Width " + image.pixelWidth + " /Height " + image.pixelHeight
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
                    + image.samples.length + " >>\nstream\n");
            write(image.samples);
            write("\nendstream\nendobj\n");
            imageRefs.append(" /Im").append(image.index).append(' ').append(object).append(" 0 R");
        }
        offsets.set(RESOURCES - 1, written);
        write(RESOURCES + " 0 obj\n<< /ProcSet [/PDF /Text /ImageC] /Font <<" + fontRefs + " >> /XObject <<"
                + imageRefs + " >> >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int object : pageObjects) {
            kids.append(object).append(" 0 R ");
        }
        offsets.set(PAGES - 1, written);
        write(PAGES + " 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pageObjects.size() + " >>\nendobj\n");
        offsets.set(CATALOG - 1, written);
        write(CATALOG + " 0 obj\n<< /Type /Catalog /Pages " + PAGES + " 0 R >>\nendobj\n");
        int xref = written;
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        write(table.toString());
        String id = new SessionIdGenerator().id;
        write("trailer\n<< /Size " + (offsets.size() + 1) + " /Root " + CATALOG + " 0 R /ID [<" + id + "> <" + id
                + ">] >>\nstartxref\n" + xref + "\n%%EOF\n");
    }

    public void flush() throws IOException {
        output.flush();
    }

    /**
     * A standard font is one object. A CJK font is a Type0 font over a CIDFont the reader
     * supplies, with a ToUnicode map so its text can be copied and searched.
     */
    private int writeFont(PdfFont font) throws IOException {
        if (!font.multiByte) {
            int object = startObject();
            write("<< /Type /Font /Subtype /Type1 /BaseFont /" + font.baseFont + " /Encoding /WinAnsiEncoding >>\nendobj\n");
            return object;
        }
        int descriptor = startObject();
        write("<< /Type /FontDescriptor /FontName /" + font.baseFont + " /Flags 4 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>\nendobj\n");
        int descendant = startObject();
        write("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /" + font.baseFont
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor "
                + descriptor + " 0 R /DW 1000 /W [1 95 500] >>\nendobj\n");
        StringBuilder map = new StringBuilder("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identity-UCS def\n"
                + "/CMapType 2 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
        // Each code is its own UCS-2 character; a range may only vary in its last byte
        for (int high = 0; high < 256; high += 64) {
            map.append("64 beginbfrange\n");
            for (int i = high; i < high + 64; i++) {
                String prefix = String.format(Locale.US, "%02X", i);
                map.append('<').append(prefix).append("00> <").append(prefix).append("FF> <").append(prefix).append("00>\n");
            }
            map.append("endbfrange\n");
        }
        map.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
        int toUnicode = startObject();
        write("<< /Length " + map.length() + " >>\nstream\n" + map + "\nendstream\nendobj\n");
        int object = startObject();
        write("<< /Type /Font /Subtype /Type0 /BaseFont /" + font.baseFont + " /Encoding /UniGB-UCS2-H /DescendantFonts ["
                + descendant + " 0 R] /ToUnicode " + toUnicode + " 0 R >>\nendobj\n");
        return object;
    }

    private int startObject() throws IOException {
        offsets.add(written);
        int object = offsets.size();
        write(object + " 0 obj\n");
        return object;
    }

    private void write(String text) throws IOException {
        byte[] data = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            data[i] = (byte) text.charAt(i);
        }
        write(data);
    }

    private void write(byte[] data) throws IOException {
        output.write(data);
        written += data.length;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
