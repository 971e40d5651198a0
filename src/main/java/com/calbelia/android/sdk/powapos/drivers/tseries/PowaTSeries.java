/*
 * Drives a T-Series point-of-sale unit over one shared connection (USB, or a simulated socket when
 * configured), acting as the MCU, printer, cash drawer and USB facade in one object. connect()
 * builds per-device helpers on that connection and binds it; once bound, the receiver asks in turn
 * for firmware version, hardware version and serial number, and only after the serial number reply
 * does bound() mark the driver CONNECTED and report initialization. Every incoming packet arrives
 * in receiver.onReceive, which checks its length, routes it by the header's device type, and hands
 * MCU replies to the single pending currentMessage, whose result comes back through
 * receiverMessage. Public commands pass through verifyAll, which needs connectionState CONNECTED
 * and currentState not restarting or in an update step. Firmware and bootloader updates run as a
 * chain of start, data and end requests, each sent from the reply handler of the one before.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaSimSocketConn;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.PowaUsbSocket;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSB;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaDeviceInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowaTSeries implements PowaDriver, PowaMCU, PowaPrinter, PowaCashDrawer, PowaUSB {

    private static String TAG = "PowaTSeries";
    private static int GOOD_FIRMWARE = 1002;

    private Context context;
    /**
     * Read only in bound(): when true and no image print was left unfinished, a line feed is
     * printed after each connection.
     */
    private boolean printLineFeed;
    private PowaDriverConn connection;
    /**
     * The one MCU request awaiting a reply; MCU packets that are not attach or detach notices, and
     * packets of unrouted device types, go to it, and reply handlers null it when an exchange
     * ends.
     */
    private PowaMsg currentMessage;
    /**
     * Placeholder until the firmware version reply arrives; the version checks strip the dots and
     * parse the rest as an integer, so this default reads as 0.
     */
    private String firmwareVersion = "0.0.0.0";
    private String hardwareVersion = "";
    private String serialNumber = "";
    /**
     * True from the start of a firmware or bootloader update until the end reply or a reset; while
     * set, a rebind resumes the update instead of reloading device information.
     */
    private boolean isUpdating;
    /**
     * Chooses the bootloader path in sendUpdateData and which finished callback fires at the end
     * of an update.
     */
    private boolean isUpdatingBoot;
    /**
     * Image handed to the update data request; for bootloader updates it is also sent with the
     * start request.
     */
    private byte[] updateData;
    private TSeriesUSB usb;
    private TSeriesPrinter printer;
    private TSeriesCashDrawer cashDrawer;
    private TSeriesHID hid;
    /**
     * Held apart from currentMessage so rotation sensor replies reach it even when another MCU
     * request is pending.
     */
    private TSeriesMCURequestRotationSensorStatusMsg requestRotationSensorStatusMsg;
    private AsyncHttpClient client;

    // Driver states
    private MCUState currentState;
    /**
     * Changed only through updateConnectionState so each change is reported once; connect() acts
     * only when this is DISCONNECTED.
     */
    private PowaEnums.ConnectionState connectionState;

    /**
     * Progress of the MCU exchange; verifyAll refuses public calls in restarting and the three
     * updating steps, and onReceive returns the state to idle after each packet except while
     * restarting.
     */
    enum MCUState {
        idle, loading_info, sending, updating_start, updating_send, updating_end, restarting
    }

    /**
     * Instantiates a new TSeries Driver.
     *
     * @param context the context
     * @param printLineFeed if true line feed will be printed
     */
    public PowaTSeries(Context context, boolean printLineFeed) {
        this.context = context;

        this.printLineFeed = printLineFeed;
        // A simulated device named in the settings takes the place of the USB link.
        connection = PowaSimSocketConn.isConfigured(context) ? new PowaSimSocketConn(context, receiver) : new PowaUsbSocket(context, receiver);
        isUpdating = false;
        isUpdatingBoot = false;
        // Starting idle and DISCONNECTED is what lets the first connect() bind.
        currentState = MCUState.idle;
        connectionState = PowaEnums.ConnectionState.DISCONNECTED;
    }

    /**
     * Instantiates a new TSeries Driver.
     *
     * @param context the context
     */
    public PowaTSeries(Context context) {
        // Defaults to printing a line feed after each connection.
        this(context, true);
    }

    /**
     * Use this method to get connection object
     *
     * @return PowaDriverConn object
     */
    public PowaDriverConn getConnection() {
        return connection;
    }

    /**
     * Sends a raw data to given device.
     *
     * @param deviceType the device type
     * @param data       the data
     */
    public void sendRawData(PowaMsgHeader.DeviceType deviceType, byte[] data) {
        // Raw data is dropped, with at most a log entry, unless the MCU is connected and not
        // restarting or updating.
        if (!verifyAll()) return;

        try {
            // Replaces any request still awaiting a reply, so MCU replies then go to this message;
            // an exception resets driver state and reports DISCONNECTED.
            currentMessage = new TSeriesDataMsg(connection, deviceType, data);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /** MCU API **/

    /**
     * Get MCU device information
     *
     * @return devices info list
     */
    @Override
    public List<PowaDeviceInfo> getMCUInformation() {
        List<PowaDeviceInfo> list = new LinkedList<PowaDeviceInfo>();
        list.add(new PowaDeviceInfo(PowaPOSEnums.DeviceInfoType.MCU, serialNumber, hardwareVersion, firmwareVersion));

        return list;
    }

    /**
     * Request MCU firmware history with FTP authentication
     *
     * @param url      FTP url
     * @param user     FTP username
     * @param password FTP password
     */
    @Override
    public void requestMCUFirmwareHistory(String url, String user, String password) {
        requestMCUFirmwareHistory(String.format("ftp://%s:%s@%s", user, password, url));
    }

    /**
     * Request MCU firmware history
     *
     * @param url FTP url
     */
    @Override
    public void requestMCUFirmwareHistory(final String url) {
        if (!verifyAll()) return;

        // Network access runs on a new thread so the caller is not blocked; the result callback is
        // invoked from that thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL infoUrl = new URL(url + "info.json");
                    InputStream inputStream = infoUrl.openConnection().getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String line = null;

                    // readLine drops line breaks; JSON needs none between tokens, so the joined
                    // text still parses.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String jsonString = builder.toString();
                    JSONObject object = new JSONObject(jsonString);

                    // Expects a top-level "history" array whose items each carry "version" and
                    // "versionInfo" strings; a missing key throws and is reported as
                    // CONNECTION_ERROR.
                    JSONArray array = object.getJSONArray("history");
                    ArrayList<PowaFirmwareInfo> versions = new ArrayList<PowaFirmwareInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.getJSONObject(i);
                        versions.add(new PowaFirmwareInfo(itemObj.getString("version"), itemObj.getString("versionInfo")));
                    }

                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult.SUCCESSFUL, versions);

                    inputStream.close();
                } catch (Exception e) {
                    // Any failure, network or JSON, is reported as CONNECTION_ERROR with a null
                    // list.
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult.CONNECTION_ERROR, null);
                }
            }
        }).start();
    }

    /**
     * Check MCU available firmware with FTP authentication
     *
     * @param url      FTP url
     * @param user     FTP username
     * @param password FTP password
     */
    @Override
    public void checkMCUAvailableFirmware(String url, String user, String password) {
        checkMCUAvailableFirmware(String.format("ftp://%s:%s@%s", user, password, url));
    }

    /**
     * Check MCU available firmware
     *
     * @param url FTP url
     */
    @Override
    public void checkMCUAvailableFirmware(final String url) {
        if (!verifyAll()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL infoUrl = new URL(url + "info.json");
                    InputStream inputStream = infoUrl.openConnection().getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    String jsonString = builder.toString();
                    JSONObject object = new JSONObject(jsonString);

                    // Reads "latestVersion", which has the same shape as a history item.
                    JSONObject itemObj = object.getJSONObject("latestVersion");
                    PowaFirmwareInfo version = new PowaFirmwareInfo(itemObj.getString("version"), itemObj.getString("versionInfo"));

                    int latest = Integer.parseInt(itemObj.getString("version").replace(".", ""));
                    int current = Integer.parseInt(firmwareVersion.replace(".", ""));

                    if (current < latest) {
                        PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.AVAILABLE, version);
                    } else {
                        PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.NOT_AVAILABLE, version);
                    }

                    inputStream.close();
                } catch (Exception e) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.CONNECTION_ERROR, null);
                }
            }
        }).start();
    }

    /**
     * Download latest MCU firmware
     *
     * @param url FTP url
     */
    @Override
    public void downloadMCUFirmware(String url) {
        // An empty version selects "latestVersion" in the two-argument overload; no credentials
        // are added to the URL.
        downloadMCUFirmware(url, "");
    }

    /**
     * Download latest MCU firmware with FTP authentication
     *
     * @param url      FTP url
     * @param user     FTP username
     * @param password FTP password
     */
    @Override
    public void downloadMCUFirmware(String url, String user, String password) {
        // Wraps the credentials into an FTP URL and asks for the latest version.
        downloadMCUFirmware(String.format("ftp://%s:%s@%s", user, password, url), "");
    }

    /**
     * Download MCU firmware with specified version, with FTP authentication
     *
     * @param url      FTP url
     * @param user     FTP username
     * @param password FTP password
     * @param version  MCU firmware version
     */
    @Override
    public void downloadMCUFirmware(String url, String user, String password, String version) {
        downloadMCUFirmware(String.format("ftp://%s:%s@%s", user, password, url), version);
    }

    /**
     * Download MCU firmware with specified version
     *
     * @param url     FTP url
     * @param version firmware version
     */
    @Override
    public void downloadMCUFirmware(final String url, final String version) {
        if (!verifyAll()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL infoURL = new URL(url + "info.json");
                    InputStream inputStream = infoURL.openConnection().getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    // info.json is fully read and closed before the firmware file is opened.
                    inputStream.close();

                    String jsonString = builder.toString();
                    JSONObject object = new JSONObject(jsonString);

                    JSONObject itemObj = null;
                    // Empty version means latest; otherwise the history is searched for an exact
                    // string match and the loop stops at the first hit.
                    if (version.isEmpty()) {
                        itemObj = object.getJSONObject("latestVersion");
                    } else {
                        JSONArray history = object.getJSONArray("history");
                        for (int i = 0; (i < history.length() && itemObj == null); i++) {
                            if (history.getJSONObject(i).getString("version").equals(version)) {
                                itemObj = history.getJSONObject(i);
                            }
                        }
                    }

                    // A requested version absent from the history is reported as FAILURE, distinct
                    // from the CONNECTION_ERROR used for exceptions.
                    if (itemObj == null) {
                        PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.FAILURE, null, null);
                        inputStream.close();
                        return;
                    }

                    // The image location is the item's "url" followed directly by its
                    // "update_file"; the bytes only reach the caller through the callback, and
                    // nothing here sends them to the device, which happens only if they are passed
                    // to updateMCUFirmware or updateMCUBootloader.
                    URL firmwareUrl = new URL(itemObj.getString("url") + itemObj.getString("update_file"));
                    InputStream firmwareInputStream = firmwareUrl.openConnection().getInputStream();
                    byte[] firmwareData = ByteUtils.toByteArray(firmwareInputStream);
                    firmwareInputStream.close();

                    PowaFirmwareInfo firmwareInfo = new PowaFirmwareInfo(itemObj.getString("version"), itemObj.getString("versionInfo"));
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.SUCCESSFUL, firmwareInfo, firmwareData);
                } catch (Exception e) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.CONNECTION_ERROR, null, null);
                }
            }
        }).start();
    }

    /** Driver API **/

    /**
     * Get MCU connection state
     *
     * @return MCU connection state
     */
    @Override
    public PowaEnums.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Verify MCU connection
     *
     * @return true, if driver is connected, otherwise false
     */
    @Override
    public boolean isDriverConnected() {
        // Reports only whether the link is bound; connectionState can still be CONNECTING while
        // handshake replies are outstanding.
        return connection != null && connection.isBound();
    }

    /**
     * Connects to the remote device.
     */
    @Override
    public void connect() {
        // Ignored unless DISCONNECTED, so repeated calls while connecting or connected do nothing.
        if (connectionState.equals(PowaEnums.ConnectionState.DISCONNECTED)) {
            // Helpers are created once and reused; disconnect() discards the printer, cash drawer
            // and HID helpers but keeps the USB helper.
            if (printer == null) {
                // The printer helper receives the image-printing flag handler and the shared reply
                // handler, so its replies also pass through receiverMessage.
                printer = new TSeriesPrinter(connection, context, this, printingImage, receiverMessage);
            }

            if (cashDrawer == null) {
                cashDrawer = new TSeriesCashDrawer(connection, context, receiverMessage);
            }

            if (usb == null) {
                usb = new TSeriesUSB(connection, context);
            }

            if (hid == null) {
                hid = new TSeriesHID(connection, context);
            }

            // State becomes CONNECTING before binding; the handshake itself begins in
            // receiver.onBound once the link is up.
            updateConnectionState(PowaEnums.ConnectionState.CONNECTING);
            connection.bind();
        }
    }

    /**
     * Disconnects from remote device and discard resources.
     */
    @Override
    public void disconnect() {
        // reset() sets DISCONNECTED first, which lets a later connect() bind again.
        reset();
        if (connection != null) {
            connection.unbind();
        }

        if (printer != null) {
            printer.dispose();
            printer = null;
        }

        if (cashDrawer != null) {
            cashDrawer.dispose();
            cashDrawer = null;
        }

        if (hid != null) {
            hid.dispose();
            hid = null;
        }
    }

    /**
     * Restarts the MCU
     */
    @Override
    public void restart() {
        // Checks only that the link is bound, not verifyAll, so a restart can be requested in any
        // driver state.
        if (connection != null && connection.isBound()) {
            try {
                // After the reset reply arrives, receiverMessage sets restarting, which verifyAll
                // then refuses until a rebind moves to loading_info or reset() returns to idle.
                startSending();
                currentMessage = new TSeriesMCURequestResetMsg(connection, receiverMessage);
                setupMessage(currentMessage);
                currentMessage.send();
            } catch (Exception e) {
                reset();
                PowaLog.getInstance().log(TAG, e.getMessage());
            }
        }
    }

    /**
     * Request MCU system configuration
     */
    @Override
    public void requestMCUSystemConfiguration() {
        if (!verifyAll()) return;

        try {
            startSending();
            // The system configuration reply falls into the last branch of receiverMessage, which
            // only clears currentMessage.
            currentMessage = new TSeriesMCURequestSystemConfigurationMsg(connection, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /** USB API **/

    /**
     * Writes USB data
     *
     * @param usbdev USB/COM device port
     * @param data   data to write
     */
    @Override
    public void writeUSBData(PowaPOSEnums.PowaUSBCOMPort usbdev, byte[] data) {
        if (!verifyAll()) return;

        try {
            // A USB write failure is only logged and, unlike most commands here, leaves driver
            // state untouched.
            usb.writeUSBData(usbdev, data);
        } catch (Exception e) {
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /** CashDrawer API **/

    /**
     * Sends request cash drawer open command to MCU
     */
    @Override
    public void openCashDrawer() {
        if (!verifyAll()) return;

        try {
            // A failure in the cash drawer helper resets the whole driver and reports
            // DISCONNECTED.
            cashDrawer.openCashDrawer();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Sends request cash drawer status command to MCU
     */
    @Override
    public void requestCashDrawerStatus() {
        if (!verifyAll()) return;

        try {
            cashDrawer.requestCashDrawerStatus();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Request MCU Rotation sensor status
     */
    @Override
    public void requestMCURotationSensorStatus() {
        if (!verifyAll()) return;

        try {
            startSending();
            // Uses its own field instead of currentMessage; its reply reaches it from the
            // ROTATION_SENSOR branch of onReceive.
            requestRotationSensorStatusMsg = new TSeriesMCURequestRotationSensorStatusMsg(connection, receiverMessage);
            setupMessage(requestRotationSensorStatusMsg);
            requestRotationSensorStatusMsg.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /** Printer API **/

    /**
     * Starts receipt
     */
    @Override
    public void startReceipt() {
        // Receipt calls skip verifyAll and need only the printer helper, which exists after
        // connect() and until disconnect(); otherwise they do nothing.
        if (printer != null) {
            printer.startReceipt();
        }
    }

    /**
     * Prints receipt
     */
    @Override
    public void printReceipt() {
        if (printer != null) {
            printer.printReceipt();
        }
    }

    /**
     * Resets printer
     */
    @Override
    public void resetPrinter() {
        if (printer != null) {
            printer.resetPrinter();
        }
    }

    /**
     * Set Code Page
     *
     * @param codePage PowaPrintCodePage
     */
    @Override
    public void setCodePage(PowaPOSEnums.PowaCodePage codePage) {
        if (printer != null) {
            printer.setCodePage(codePage);
        }
    }

    /**
     * Set format to text to be printed
     *
     * @param format PowaPrintFormat
     */
    @Override
    public void setFormat(PowaPOSEnums.PowaPrintFormat format) {
        if (printer != null) {
            printer.setFormat(format);
        }
    }

    /**
     * Set font to text to be printed
     *
     * @param font PowaPrintFont
     */
    @Override
    public void setFont(PowaPOSEnums.PowaPrintFont font) {
        if (printer != null) {
            printer.setFont(font);
        }
    }

    /**
     * Set printing settings
     *
     * @param printerSettings printing settings
     */
    @Override
    public void setPrinterSettings(PowaPrinterSettings printerSettings) {
        if (!verifyAll()) return;

        try {
            // Printer failures reset only the printer helper and leave connection state untouched.
            printer.setPrinterSettings(printerSettings);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints text data
     *
     * @param text data to print
     */
    @Override
    public void printText(String text) {
        if (!verifyAll()) return;

        try {
            printer.printText(text);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints data
     *
     * @param data data to print
     */
    @Override
    public void printData(byte[] data) {
        if (!verifyAll()) return;

        try {
            printer.printData(data);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints image
     *
     * @param bitmap image to print
     */
    @Override
    public void printImage(Bitmap bitmap) {
        if (!verifyAll()) return;

        try {
            printer.printImage(bitmap);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints image
     *
     * @param path path to the image
     */
    @Override
    public void printImage(String path) {
        if (!verifyAll()) return;

        try {
            printer.printImage(path);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints image
     *
     * @param bitmap  image to print
     * @param percent value 0 to 100 percent, 50 if out of range
     */
    @Override
    public void printImage(Bitmap bitmap, int percent) {
        if (!verifyAll()) return;

        try {
            // Out-of-range percentages fall back to 50: 150 and -1 both become 50, while 0 and 100
            // are kept.
            percent = (percent < 0 || percent > 100) ? 50 : percent;
            printer.printImage(bitmap, percent);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints image
     *
     * @param path    path to the image
     * @param percent value 0 to 100 percent, 50 if out of range
     */
    @Override
    public void printImage(String path, int percent) {
        if (!verifyAll()) return;

        try {
            percent = (percent < 0 || percent > 100) ? 50 : percent;
            printer.printImage(path, percent);
        } catch (Exception e) {
            printer.reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Prints bar code
     *
     * @param type barcode type
     * @param data data to print
     */
    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType type, String data) {
        if (!verifyAll()) return;

        try {
            // Only PowaException is caught; the printer is reset and the error is rethrown as a
            // new PowaException with the same tag and message, so callers see it, unlike the text
            // and image calls which only log.
            printer.printBarCode(type, data);
        } catch (PowaException e) {
            printer.reset();
            throw new PowaException(e.getTag(), e.getMessage());
        }
    }

    /**
     * Prints bar code
     *
     * @param type barcode type
     * @param data data to print
     */
    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType type, byte[] data) {
        if (!verifyAll()) return;

        try {
            printer.printBarCode(type, data);
        } catch (PowaException e) {
            printer.reset();
            throw new PowaException(e.getTag(), e.getMessage());
        }
    }

    /**
     * Prints QR code
     *
     * @param magnification  PowaQRCodeMagnification
     * @param errorCorrection PowaQRCodeErrorCorrection
     * @param mode           PowaQRCodeMode
     * @param data           data to print
     */
    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection errorCorrection, PowaPOSEnums.PowaQRCodeMode mode, String data) {
        if (!verifyAll()) return;

        try {
            // Same rethrow pattern as the bar code calls: printer reset, then a new PowaException
            // with the original tag and message.
            printer.printQRCode(magnification, errorCorrection, mode, data);
        } catch (PowaException e) {
            printer.reset();
            throw new PowaException(e.getTag(), e.getMessage());
        }
    }

    /**
     * Prints QR code
     *
     * @param magnification  PowaQRCodeMagnification
     * @param errorCorrection PowaQRCodeErrorCorrection
     * @param mode           PowaQRCodeMode
     * @param data           data to print
     */
    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection errorCorrection, PowaPOSEnums.PowaQRCodeMode mode, byte[] data) {
        if (!verifyAll()) return;

        try {
            printer.printQRCode(magnification, errorCorrection, mode, data);
        } catch (PowaException e) {
            printer.reset();
            throw new PowaException(e.getTag(), e.getMessage());
        }
    }

    /** PRIVATES **/

    @Override
    public boolean isFirmwareDownloadNeeded() {
        for (PowaDeviceInfo item : getMCUInformation()) {
            if (item.deviceType.equals(PowaPOSEnums.DeviceInfoType.MCU)) {
                return (item.firmwareVersion != null && item.firmwareVersion.startsWith("8"));
            }
        }

        return false;
    }

    /**
     * Update MCU firmware
     *
     * @param byteData firmware data
     */
    @Override
    public void updateMCUFirmware(byte[] byteData) {
        if (!verifyAll()) return;

        if (Integer.parseInt(firmwareVersion.replace(".", "")) < GOOD_FIRMWARE) {
            throw new PowaException(TAG, "The current version must be greater than " + String.valueOf(GOOD_FIRMWARE).replaceAll("(.{1})", "$1."));
        }

        try {
            // Flags and image are stored before the start request so the reply chain in
            // receiverMessage and a rebind in onBound can carry the update on.
            isUpdating = true;
            updateData = byteData;
            isUpdatingBoot = false;
            sendStartData();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Update MCU bootloader
     *
     * @param byteData firmware data
     */
    @Override
    public void updateMCUBootloader(byte[] byteData) {
        if (!verifyAll()) return;

        if (Integer.parseInt(firmwareVersion.replace(".", "")) < GOOD_FIRMWARE) {
            throw new PowaException(TAG, "The current version must be greater than " + String.valueOf(GOOD_FIRMWARE).replaceAll("(.{1})", "$1."));
        }

        try {
            isUpdating = true;
            isUpdatingBoot = true;
            updateData = byteData;
            // Bootloader updates begin with a different start request that carries the image
            // itself.
            sendBootCodeStartData();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Returns the first cached entry of the given type, or null; getMCUInformation holds only an
     * MCU entry, so other types give null.
     */
    private PowaDeviceInfo getInformationByType(PowaPOSEnums.DeviceInfoType type) {
        for (PowaDeviceInfo item : getMCUInformation()) {
            if (item.deviceType.equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sent from bound() at the end of each handshake; the local sequence counters are reset after
     * the message is built and before it is sent.
     */
    private void resetSequence() {
        try {
            TSeriesMCUResetSequenceMsg message = new TSeriesMCUResetSequenceMsg(connection);
            setupMessage(message);
            PowaMsgHeader.resetAllSequences();
            message.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * First handshake step; its reply, via receiverMessage, triggers the hardware version request,
     * and a send error while loading_info makes event.onError call this again.
     */
    private void requestFirmwareVersionMessage() {
        try {
            currentMessage = new TSeriesMCURequestFirmwareVersionMsg(connection, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Second handshake step; its reply triggers the serial number request.
     */
    private void requestHardwareVersionMessage() {
        try {
            currentMessage = new TSeriesMCURequestHardwareVersionMsg(connection, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Last handshake step; its reply stores the serial number and calls bound().
     */
    private void requestSerialNumberMessage() {
        try {
            currentMessage = new TSeriesMCURequestSerialNumberMsg(connection, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Shared recovery path after a failure: returns to idle, reports DISCONNECTED, drops both
     * update flags and resets any pending request; it does not unbind the connection.
     */
    private void reset() {
        endSending();
        updateConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        isUpdating = false;
        isUpdatingBoot = false;

        if (currentMessage != null) {
            currentMessage.reset();
        }
    }

    /**
     * Runs once the serial number arrives and finishes the connection: sends a sequence reset,
     * asks for rotation sensor status, prepares the printer, sends a status reset, then sets
     * CONNECTED and reports a successful initialization.
     */
    private void bound() {
        resetSequence();
        requestMCURotationSensorStatus();

        if (printer != null) {
            printer.reset();
            printer.enableStatus();

            // A stored flag of 1 means image printing started and was never marked stopped, so the
            // printer is restarted instead of feeding a line.
            if (getImagePrintingState() == 1) {
                printer.restartPrinter();
            } else if (printLineFeed) {
                printer.printLineFeed();
            }
        }

        // Sent without setupMessage, so a send error here does not reach the event handler.
        new TSeriesMCUResetStatusMsg(connection).send();

        // Only here does the state become CONNECTED, so verifyAll refuses public calls until the
        // whole handshake has completed.
        updateConnectionState(PowaEnums.ConnectionState.CONNECTED);

        PowaPOSCallbackIntMgr.getInstance().onMCUInitialized(PowaPOSEnums.InitializedResult.SUCCESSFUL);
    }

    /**
     * Link-level callbacks from the connection: binding starts the handshake or resumes an update,
     * errors lead to a reset or a reconnection, and every incoming packet is parsed and routed
     * here.
     */
    private PowaDriverConn.ConnectionEvents receiver = new PowaDriverConn.ConnectionEvents() {

        // Holds the packet being parsed; it is replaced on each call and cleared after routing or
        // on any exception.
        protected byte[] currentData = new byte[0];

        @Override
        public void onBound() {
            // While an update is in progress the rebind sends the firmware start request again
            // instead of reloading device information.
            if (!isUpdating) {
                currentState = MCUState.loading_info;
                requestFirmwareVersionMessage();
            } else {
                sendStartData();
            }
        }

        @Override
        public void onUnbound() {
            if (printer != null) {
                printer.reset();
            }

            // Only the state changes; the helpers stay in place so a later bind can reuse them.
            updateConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        }

        @Override
        public void onError(PowaDriverConn.Error error) {
            // A failed connection resets state and reports initialization as failed; USB read or
            // send failures instead tear everything down and reconnect after one second on a
            // separate thread. Other errors are ignored.
            if (error.equals(PowaDriverConn.Error.CONNECTION_FAILED)) {
                reset();
                PowaPOSCallbackIntMgr.getInstance().onMCUInitialized(PowaPOSEnums.InitializedResult.ERROR);
            } else if (error.equals(PowaDriverConn.Error.USB_READING_FAILED) || error.equals(PowaDriverConn.Error.USB_SENDING_FAILED)) {
                disconnect();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (Exception e) { }

                        connect();
                    }
                }).start();
            }
        }

        @Override
        public void onReceive(byte[] data) {
            try {
                currentData = data;
                PowaMsgHeader header = new PowaMsgHeader(currentData);

                // Packets whose declared length or actual byte count is under 5 are discarded
                // outright.
                if (header.getLength() < 5) {
                    currentData = new byte[0];
                    return;
                }

                if (currentData.length < 5) {
                    currentData = new byte[0];
                    return;
                }

                // Bytes beyond the declared length are cut off; for example 12 bytes with a
                // declared length of 10 keep the first 10. The routing below gives helpers the
                // original array and pending requests the trimmed copy.
                if (currentData.length > header.getLength()) {
                    currentData = Arrays.copyOf(currentData, header.getLength());
                }

                if (currentData.length < header.getLength()) {
                    // Packet is not complete yet
                    return;
                }

                // Set when an MCU packet is an attach or detach notice, so that packet is not
                // passed to the pending request.
                boolean isIntManager = false;
                // Printer acknowledgements go to the printer helper whole, while printer data
                // packets are stripped to their payload and handled as printer events.
                if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.PRINTER)) {
                    if (header.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT)) {
                        printer.onReceive(data);
                    } else if (header.getMessageType().equals(PowaMsgHeader.MessageType.DATA)) {
                        byte[] onlyData = PowaMsg.getOnlyData(data);
                        printer.onEvent(onlyData);
                    }
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                    cashDrawer.onReceive(data);
                } else if (usb.isUSB(header.getDeviceType().getValue())) {
                    usb.onReceive(data);
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.ROTATION_SENSOR)) {
                    // The first payload byte is the sensor state; it is reported through the
                    // callback manager and the packet is also given to the pending rotation sensor
                    // request, if any.
                    byte[] onlyData = PowaMsg.getOnlyData(data);
                    if (onlyData.length > 0) {
                        PowaPOSEnums.RotationSensorStatus state = PowaPOSEnums.RotationSensorStatus.valueOf(onlyData[0]);
                        PowaPOSCallbackIntMgr.getInstance().onRotationSensorStatus(state);

                        if (requestRotationSensorStatusMsg != null) {
                            requestRotationSensorStatusMsg.onReceive(currentData);
                        }
                    }
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU)) {
                    byte[] onlyData = PowaMsg.getOnlyData(data);
                    if (onlyData.length > 0) {
                        // A first payload byte of 0x08 marks an attach notice and 0x09 a detach
                        // notice; the byte at index 6 of the raw packet names the device, reported
                        // as the cash drawer or, if it maps to a USB/COM port, as that port.
                        // Values matching neither get no callback.
                        if (onlyData[0] == 0x08) {
                            PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(data[6]);
                            if (deviceType.equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                                PowaPOSCallbackIntMgr.getInstance().onCashDrawerAttached();
                            } else {
                                PowaPOSEnums.PowaUSBCOMPort objDevice = PowaPOSEnums.PowaUSBCOMPort.valueOf(data[6]);
                                if (objDevice != null) {
                                    PowaPOSCallbackIntMgr.getInstance().onUSBDeviceAttached(objDevice);
                                }
                            }
                            isIntManager = true;
                        } else if (onlyData[0] == 0x09) {
                            PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(data[6]);
                            if (deviceType.equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                                PowaPOSCallbackIntMgr.getInstance().onCashDrawerDetached();
                            } else {
                                PowaPOSEnums.PowaUSBCOMPort objDevice = PowaPOSEnums.PowaUSBCOMPort.valueOf(data[6]);
                                if (objDevice != null) {
                                    PowaPOSCallbackIntMgr.getInstance().onUSBDeviceDetached(objDevice);
                                }
                            }
                            isIntManager = true;
                        }
                    }

                    // Any other MCU packet is a reply to the pending request.
                    if (!isIntManager && currentMessage != null) {
                        currentMessage.onReceive(currentData);
                    }
                } else if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.HID)) {
                    byte[] onlyData = PowaMsg.getOnlyData(data);
                    // HID packets are stripped to their payload before reaching the HID helper.
                    hid.onReceived(onlyData);
                } else if (currentMessage != null) {
                    currentMessage.onReceive(currentData);
                }

                // Each handled packet returns the state to idle, except restarting, which must
                // persist until the device rebinds.
                if (!currentState.equals(MCUState.restarting)) {
                    currentState = MCUState.idle;
                }

                currentData = new byte[0];

            } catch (Exception e) {
                // Parse or routing failures are swallowed and the packet is dropped.
                currentData = new byte[0];
            }
        }
    };

    /**
     * Reply handler shared by the driver's own requests and the printer and cash drawer helpers;
     * it chains the handshake and update steps by sending the next request from inside each reply.
     */
    private PowaReqMsg.Receiver receiverMessage = new PowaReqMsg.Receiver() {
        @Override
        public void onReceive(PowaReqMsg reqMsg, byte[] data, Object result) {
            if (reqMsg instanceof TSeriesMCURequestFirmwareVersionMsg) {
                // Handshake step one done: the version string is cached, then the hardware version
                // is requested.
                firmwareVersion = result.toString();
                currentMessage = null;
                requestHardwareVersionMessage();
            } else if (reqMsg instanceof TSeriesMCURequestHardwareVersionMsg) {
                hardwareVersion = result.toString();
                currentMessage = null;
                requestSerialNumberMessage();
            } else if (reqMsg instanceof TSeriesMCURequestSerialNumberMsg) {
                serialNumber = result.toString();
                currentState = MCUState.idle;
                currentMessage = null;
                bound();
            } else if (reqMsg instanceof TSeriesMCURequestUpdateStartMsg) {
                // Only a first reply byte of 0xF2 continues the firmware update: sequences are
                // reset, the start is reported and the image is sent. Any other value sends
                // nothing further.
                if (data[0] == (byte) 0xF2) {
                    PowaMsgHeader.resetAllSequences();
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateStarted();
                    sendUpdateData();
                }
            } else if (reqMsg instanceof TSeriesMCURequestUpdateBootCodeStartMsg) {
                // 0x5A ends the bootloader update as failed with INVALID_IMAGE and clears the
                // update flags; 0xF8 reports the start and sends the image. Other values send
                // nothing further.
                if (data[0] == 0x5A) {
                    currentMessage = null;
                    PowaMsgHeader.resetAllSequences();
                    isUpdating = false;
                    isUpdatingBoot = false;
                    currentState = MCUState.idle;
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError.INVALID_IMAGE);
                }

                if (data[0] == (byte) 0xF8) {
                    PowaMsgHeader.resetAllSequences();
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateStarted();
                    sendUpdateData();
                }
            } else if (reqMsg instanceof TSeriesMCURequestUpdateDataMsg) {
                // Once the data request reports back, the end request follows.
                sendUpdateEnd();
            } else if (reqMsg instanceof TSeriesMCURequestUpdateEndMsg) {
                // Update complete: sequences and isUpdating are cleared, the printer helper is
                // reset, and the finished callback is chosen by isUpdatingBoot, which stays set
                // here and is cleared only by reset() or the next update call.
                currentMessage = null;
                PowaMsgHeader.resetAllSequences();
                isUpdating = false;
                currentState = MCUState.idle;

                if (printer != null) {
                    printer.reset();
                }

                if (!isUpdatingBoot) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateFinished();
                } else {
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFinished();
                }
                currentMessage = null;
            } else if (reqMsg instanceof TSeriesMCURequestResetMsg) {
                // A reset reply moves to restarting, which onReceive keeps and verifyAll refuses
                // until a rebind or reset().
                currentState = MCUState.restarting;
            } else {
                // Replies to other requests, such as system configuration, just end the exchange.
                currentMessage = null;
            }
        }
    };

    /**
     * Error handler attached by setupMessage to each request sent through it; its event callback
     * ignores events.
     */
    private PowaMsg.Event event = new PowaMsg.Event() {

        @Override
        public void onEvent(PowaMsgHeader header, byte[] data) { }

        @Override
        public void onError(String method) {
            if (printer != null) {
                printer.reset();
            }

            // A failure during the handshake retries from the firmware version request; a failure
            // at any other time disconnects and reconnects after 500 ms on a separate thread.
            if (currentState.equals(MCUState.loading_info)) {
                requestFirmwareVersionMessage();
            } else {
                disconnect();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) { }

                        connect();
                    }
                }).start();
            }
        }
    };

    /**
     * Reads the image printing flag from private SharedPreferences (mode 0), which persist across
     * process restarts, so an unfinished image print is still seen on the next connection; a
     * missing flag reads as 0.
     */
    private int getImagePrintingState() {
        SharedPreferences pref = context.getSharedPreferences("printingImageFile", 0);
        return pref.getInt("printingImage", 0);
    }

    /**
     * Handed to the printer helper, which sets the flag to 1 when image printing begins and 0 when
     * it ends; commit writes synchronously, so the flag is stored before the call returns.
     */
    private TSeriesPrinter.PrintingImage printingImage = new TSeriesPrinter.PrintingImage() {
        @Override
        public void startImagePrinting() {
            SharedPreferences pref = context.getSharedPreferences("printingImageFile", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("printingImage", 1);
            editor.commit();
        }

        @Override
        public void stopImagePrinting() {
            SharedPreferences pref = context.getSharedPreferences("printingImageFile", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("printingImage", 0);
            editor.commit();
        }
    };

    /**
     * Firmware update step one; receiverMessage checks the reply before any image data is sent.
     */
    private void sendStartData() {
        try {
            currentState = MCUState.updating_start;
            currentMessage = new TSeriesMCURequestUpdateStartMsg(connection, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    private void sendBootCodeStartData() {
        try {
            currentState = MCUState.updating_start;
            currentMessage = new TSeriesMCURequestUpdateBootCodeStartMsg(connection, updateData, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Passes the stored image, and the flag telling the request whether the bootloader path is in
     * use.
     */
    private void sendUpdateData() {
        try {
            currentState = MCUState.updating_send;
            currentMessage = new TSeriesMCURequestUpdateDataMsg(connection, receiverMessage, updateData);
            ((TSeriesMCURequestUpdateDataMsg) currentMessage).isUpdatingBoot = isUpdatingBoot;
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Final update step; its reply completes the update in receiverMessage.
     */
    private void sendUpdateEnd() {
        try {
            currentState = MCUState.updating_end;
            currentMessage = new TSeriesMCURequestUpdateEndMsg(connection, receiverMessage);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception e) {
            reset();
            PowaLog.getInstance().log(TAG, e.getMessage());
        }
    }

    /**
     * Marks a request as outstanding; currentState returns to idle once the next packet has been
     * handled.
     */
    private void startSending() {
        currentState = MCUState.sending;
    }

    private void endSending() {
        currentState = MCUState.idle;
    }

    /**
     * Every request sent through here reports send errors to event, which retries or reconnects.
     */
    private void setupMessage(PowaMsg message) {
        message.setEventReceiver(event);
    }

    /**
     * Gate for public commands: false when unbound (no log entry), when not yet CONNECTED, or when
     * restarting or in an update step, the last two each logged.
     */
    private boolean verifyAll() {
        if (connection != null && connection.isBound()) {
            if (!connectionState.equals(PowaEnums.ConnectionState.CONNECTED)) {
                PowaLog.getInstance().log(TAG, "The MCU is not connected.");
                return false;
            }

            if (currentState.equals(MCUState.restarting) || currentState.equals(MCUState.updating_start) || currentState.equals(MCUState.updating_send) || currentState.equals(MCUState.updating_end)) {
                PowaLog.getInstance().log(TAG, "Invalid state. MCU is restarting or updating.");
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Setting the same state again is ignored, so listeners hear each change once.
     */
    private void updateConnectionState(PowaEnums.ConnectionState state) {
        if (connectionState.equals(state)) return;

        connectionState = state;

        PowaPOSCallbackIntMgr.getInstance().onMCUConnectionStateChanged(connectionState);
    }
}
