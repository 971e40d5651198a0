/*
 * Stand-in for StarIoExtManager of Star Micronics' StarIO Extension (not served in this form on
 * Maven Central). It holds one StarIO port (com.starmicronics:stario) open for the app, with the
 * lock that writers share, and tells its listener the printer's state when it connects. The real
 * manager also keeps polling the printer; this one reads the state once per connect.
 */
package com.starmicronics.starioextension.starioextmanager;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

public class StarIoExtManager {

    public enum Type {
        Standard
    }

    private final String portName;
    private final String portSettings;
    private final int ioTimeoutMillis;
    private final Context context;
    private final Object lock = new Object();
    private StarIOPort port;
    private StarIoExtManagerListener listener = new StarIoExtManagerListener() {
    };

    public StarIoExtManager(Type type, String portName, String portSettings, int ioTimeoutMillis, Context context) {
        this.portName = portName;
        this.portSettings = portSettings;
        this.ioTimeoutMillis = ioTimeoutMillis;
        this.context = context;
    }

    public void setListener(StarIoExtManagerListener listener) {
        this.listener = listener;
    }

    public boolean connect() {
        synchronized (lock) {
            try {
                if (port == null) {
                    port = StarIOPort.getPort(portName, portSettings, ioTimeoutMillis, context);
                }
                StarPrinterStatus status = port.retreiveStatus();
                if (status.offline) {
                    listener.didPrinterOffline();
                } else {
                    listener.didPrinterOnline();
                }
                if (status.coverOpen) {
                    listener.didPrinterCoverOpen();
                }
                if (status.receiptPaperEmpty) {
                    listener.didPrinterPaperEmpty();
                } else if (status.receiptPaperNearEmptyInner || status.receiptPaperNearEmptyOuter) {
                    listener.didPrinterPaperNearEmpty();
                }
                return true;
            } catch (StarIOPortException e) {
                disconnect();
                listener.didPrinterImpossible();
                return false;
            }
        }
    }

    public boolean disconnect() {
        synchronized (lock) {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    return false;
                } finally {
                    port = null;
                }
            }
            return true;
        }
    }

    /** The open port, or null while not connected. */
    public StarIOPort getPort() {
        return port;
    }

    public Object getLock() {
        return lock;
    }
}
