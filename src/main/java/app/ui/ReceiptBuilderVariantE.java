package app.ui;

import au.com.dradetro.android.espresso.RegisterActivity;

import java.util.ArrayList;

/**
 * ESC/POS printer command set, printer type "6": the default set sent through PrinterConnection,
 * which initialises the printer (ESC @) when it connects and again before it closes.
 */
public final class ReceiptBuilderVariantE extends ReceiptBuilderDefault {

    /**
     * Up to five connection attempts 200 ms apart, then one write of all the commands.
     */
    @Override
    public void sendWithRetry(RegisterActivity activity, String address, int connectionMethod, ArrayList<byte[]> commands) {
        PrinterConnection connection = PrinterConnection.getInstance();
        boolean connected = false;
        for (int attempt = 0; attempt < 5 && !connected; attempt++) {
            connected = connection.connect2(address, connectionMethod);
            if (!connected) {
                android.os.SystemClock.sleep(200L);
            }
        }
        if (connected) {
            byte[] data = concatArrays(commands);
            connection.printStream.write(data, 0, data.length);
        }
        connection.close();
    }
}
