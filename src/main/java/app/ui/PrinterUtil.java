/*
 * Sends a byte job to a Star printer port inside a checked block. It reports the outcome both as a
 * PrintState stage code returned to the caller and as PrinterEvent objects posted to the default
 * EventBus. The message texts are built at runtime from byte tables by small decoding routines.
 * The return value names the last stage reached, so on failure it shows where the job stopped.
 */
package app.ui;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import de.greenrobot.event.EventBus;

public final class PrinterUtil {
    /**
     * Holds the stage codes 1 to 6 that printBytes returns; they are assigned in the static block.
     */
    public static final class PrintState {
        private static final byte[] encodedData = { 59, -61, -24, 78, -46, -1, 2, -4, 44, -42, 9, 32, -38, 2, 1, -9,
                5, 0, 33, -43, -4, 11, -9, -46, -1, 2, -4, 26, -28, 8, -12, 14, 20, -32, -4, -3, -46, -1, 2, -4, 28,
                -26, 2, -4, -2, -9, 8, -46, -1, 2, -4, 34, -34, 10, -10, 29, -32, -4, -3, -46, -1, 2, -4, 47, -36, -3,
                -3, -6, 42, -38, 2, 1, -9, 5, 0, 33, -43, -4, 11, -9, -35, 17, -1, -3, -15, -1, -46, -1, 2, -4, 31,
                -20, 3, -4, 19, -32, -4, -3 };
        private static int mixValue = 179;

        public static final int SUCCESS;
        public static final int IDLE;
        public static final int NO_PORT;
        public static final int CHECKING_STATUS;
        public static final int WAITING_RESPONSE;
        public static final int WRITING;

        static {
            decode((byte) -encodedData[84], 75, (byte) encodedData[17]);
            SUCCESS = 1;
            decode((byte) encodedData[53], (byte) encodedData[90], (byte) encodedData[14]);
            IDLE = 2;
            decode((byte) encodedData[10], (byte) encodedData[68], (byte) encodedData[14]);
            NO_PORT = 3;
            byte first = (byte) encodedData[17];
            decode(first, (byte) (first | 0x36), (byte) encodedData[14]);
            CHECKING_STATUS = 4;
            decode((byte) encodedData[6], (byte) encodedData[5], (byte) encodedData[14]);
            WAITING_RESPONSE = 5;
            decode((byte) encodedData[29], (byte) (mixValue & 0x5e), (byte) encodedData[14]);
            WRITING = 6;
            decode((byte) encodedData[10], 81, (byte) encodedData[14]);
        }

        /**
         * Builds a string of 22 minus sizeOffset bytes. The first byte is 83 minus 14 times base.
         * Each next byte is the previous one minus the table byte at the current position minus 1,
         * with reads starting at offset plus 5. Each byte becomes a char with a zero high byte,
         * and the string is interned.
         */
        private static String decode(int sizeOffset, int offset, short base) {
            int index = 0;
            int position = offset + 4;
            int size = 22 - sizeOffset;
            byte[] data = encodedData;
            int value = 83 - base * 14;
            byte[] result = new byte[size];
            int last = size - 1;

            while (true) {
                result[index] = (byte) value;
                position++;

                if (index++ == last) {
                    return new String(result, 0).intern();
                }

                value = value - data[position] - 1;
            }
        }

        protected PrintState() {
        }
    }

    /**
     * Returns the stage reached: SUCCESS when the job printed, NO_PORT for a null port, or
     * otherwise the stage during which a StarIOPortException was thrown. For example, it returns
     * CHECKING_STATUS (4) when the printer reports offline before the write.
     */
    public static int printBytes(byte[] printData, StarIOPort port) {
        // Before sending data to the printer, first check for an error the previous print.
        int status = PrintState.IDLE;

        EventBus bus = EventBus.getDefault();

        try {
            // This is a check to see if we have a port object to work with.
            if (port == null) {
                // The early return happens inside try, so the catch does not post a second event
                // for a missing port.
                status = PrintState.NO_PORT;
                bus.post(new PrinterEvent(7, decodeString((byte) encodedBytes[6] ,(short) 107 ,(byte) encodedBytes[14])));
                return status;
            }

            // Get the status of what the printer currently thinks.
            status = PrintState.CHECKING_STATUS;
            // Opens the checked block. The status it returns describes the printer before this job
            // is written.
            StarPrinterStatus printerStatus = port.beginCheckedBlock();

            // Let's see what the printer has to say about its last print.
            if (printerStatus.offline) {
                bus.post(new PrinterEvent(7, decodeString((byte) encodedBytes[6] ,(short) 107 ,(byte) encodedBytes[14])));
                // Throwing here skips the write. The catch then posts a code 1 event after the
                // code 7 one, so listeners see two events for this failure.
                throw new StarIOPortException(decodeString((byte) encodedBytes[31] ,(byte) (encodedBytes[31] | 88) ,(byte) -encodedBytes[21]));
            }

            status = PrintState.WRITING;
            port.writePort(printData, 0, printData.length);

            status = PrintState.WAITING_RESPONSE;
            // Set the amount of time we want to wait (in milliseconds) while receiving the status.
            port.setEndCheckedBlockTimeoutMillis(3000);
            printerStatus = port.endCheckedBlock();

            // Cover open is checked before paper empty, and both are checked before offline, so
            // only the first matching condition gets its own event. That event is followed by the
            // catch's code 1 event.
            if (printerStatus.coverOpen) {
                bus.post(new PrinterEvent(4, decodeString((byte) -encodedBytes[25] ,(byte) encodedBytes[31] ,(byte) -encodedBytes[25])));
                throw new StarIOPortException(decodeString((byte) encodedBytes[6] ,(short) 54 ,(byte) encodedBytes[17]));
            } else if (printerStatus.receiptPaperEmpty) {
                bus.post(new PrinterEvent(2, decodeString((byte) encodedBytes[17] ,(byte) (encodedBytes[17] | 34) ,(byte) encodedBytes[31])));
                throw new StarIOPortException(decodeString((byte) -encodedBytes[39] ,(short) 26 ,(byte) encodedBytes[9]));
            }
            if (printerStatus.offline) {
                bus.post(new PrinterEvent(1, decodeString((byte) encodedBytes[6] ,(short) 74 ,(byte) encodedBytes[14])));
                throw new StarIOPortException(decodeString((byte) encodedBytes[6] ,(byte) encodedBytes[11] ,(byte) -encodedBytes[47]));
            }

            // The printer apparently printed OK.
            status = PrintState.SUCCESS;
        }
        catch (StarIOPortException ex) {
            // Every StarIOPortException, whether from the port calls or thrown above, ends here
            // and posts a code 1 event. status keeps the last stage that was assigned.
            bus.post(new PrinterEvent(1, decodeString((byte) encodedBytes[6] ,(short) 74 ,(byte) encodedBytes[14])));
        }

        return status;
    }

    private static final byte[] encodedBytes = new byte[] { 48, -84, -29, 34, -14, -9, 15, -15, -15, 14, -3, 9, -11, -36, 7, -7,
            -8, 13, -15, 80, -75, -12, 81, -81, 7, -2, -8, 1, -7, 7, -21, 0, -4, -6, -9, -6, 82, -82, 13, -17, 9,
            -15, 80, -75, -12, 81, -71, -10, -5, -6, -7, -3, -18, 13, 13, -17, 9, -15, -36, 7, -7, -8, 13, -15, 80, -69,
            -14, -9, 15, -15, 80, -75, -12, 81, -81, -3, 9, -11, -4, 7, -7, -8, 13, -15, 48, -49, 7, -2, -8, 1, -7, 7, 31,
            -82, -4, 7, -7, -8, 13, -15, 80, -75, -12, 81, -81, 7, -2, -8, 1, -7, 7, -4, 7, -7, -8, 13, -15, -15, 14, 7,
            -2, -8, 1, -7, 7 };

    /**
     * Builds a string of sizeOffset plus 8 bytes. The first byte is start plus 65, and each next
     * one is the previous byte minus the table byte read from offset plus 4 onward, minus 2. For
     * example, sizeOffset 2 yields 10 characters built from table bytes offset+4 through
     * offset+12.
     */
    private static String decodeString( short start, short offset, short sizeOffset ) {
        byte[] data = encodedBytes;
        int value = start + 65;
        int index = 0;
        int size = sizeOffset + 8;
        int position = offset + 4;
        byte[] result = new byte[ size ];
        int last = size - 1;

        while ( true ) {
            result[ index ] = (byte) value;

            if ( index == last ) {
                return new String( result, 0 ).intern();
            }

            index++;
            int next = value - data[ position ];
            position++;
            value = next - 2;
        }
    }
}
