/*
 * Inflates a whole compressed byte array inside the constructor and leaves the result in output,
 * reading the loop's state from the inflater itself.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class Decompressor extends Inflater {


    ByteArrayOutputStream output = null;
    
    public Decompressor(byte[] compressedData) throws DataFormatException 
    {
        super.setInput(compressedData);
        // The starting capacity is the compressed length; the stream grows as inflated data
        // exceeds it.
        output = new ByteArrayOutputStream(compressedData.length);
        byte[] buf = new byte[2048];
        while (!super.finished()) {
            int count = super.inflate(buf);
            // truncated or dictionary-dependent data would otherwise loop forever
            if (count == 0 && (super.needsInput() || super.needsDictionary())) {
                throw new DataFormatException("Incomplete compressed data");
            }
            // Only count bytes are copied, because the 2048-byte buffer is reused on every pass.
            output.write(buf, 0, count);
        }
    }

}
