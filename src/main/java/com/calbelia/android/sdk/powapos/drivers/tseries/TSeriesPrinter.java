/*
 * Turns receipt calls (text, barcodes, QR codes, images, settings) into printer command bytes and
 * queues them as PrintData entries in dataList. A background thread drains that queue into
 * TSeriesPrinterMsg objects held in messages. A message is sent only when no other is in flight,
 * so apart from reset and status handling, the next one goes out only after a status report whose
 * fourth byte is 0x31 reaches goNextMessage. Between startReceipt and printReceipt, non-image data
 * is merged into one saved entry that the worker holds back until saving ends. onEvent decodes
 * status bytes into the online, paper, head and error flags; on an error it discards queued work,
 * clears the printer buffer and reports a job result, and wasStopped then blocks new work until
 * the printer recovers.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.BarcodeUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TextUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * The TSeries Printer Driver.
 * This driver is in charge of receiving all printing commands,
 * encoding them accordingly and send them through the communication
 * port.
 */
class TSeriesPrinter implements PowaPrinter {
    private final static String TAG = TSeriesPrinter.class.getSimpleName();
    /**
     * Queue limit for dataList, where 0 means unlimited; when positive, addPrintData and
     * printImage silently drop new entries once that many are waiting. These public statics are
     * shared by every instance.
     */
    public static int MAX_PRINTING = 0;
    /**
     * Maximum bitmap rows per image message; setupImageMessage splits taller images into chunks of
     * this height.
     */
    public static int MAX_IMAGE_HEIGHT = 1000;
    /**
     * Passed to each non-image message, WAIT_TIME is how long goNextMessage sleeps before sending
     * that message, and DELAY goes to the TSeriesPrinterDataMsg constructor; the _IMG pair does
     * the same for image chunks.
     */
    public static int WAIT_TIME = 0;
    public static int DELAY = 0;
    public static int WAIT_TIME_IMG = 0;
    public static int DELAY_IMG = 0;
   

    /**
     * Last known online state; onEvent detects recovery when an online report arrives while this
     * is still false.
     */
    private boolean isAvailable = true;
    private boolean isOutOfPaper = false;
    private boolean headUp = false;
    private boolean isOnline = true;
    private boolean isBufferAvailable = true;
    /**
     * Set when the printer reports offline with an error. While true, new data is dropped, the
     * worker stops dequeuing, onReceive ignores input and goNextMessage sends nothing further.
     */
    private boolean wasStopped = false;
    /**
     * Re-applied through setCodePage after each printText and printLineFeed, because processText
     * may switch code pages mid-text.
     */
    private PowaPOSEnums.PowaCodePage codePage = PowaPOSEnums.PowaCodePage.CP_USA;

    private PowaDriverConn connection;
    private PowaMCU mcu;
    private Context context;

    private PrintingImage printingImage;
    private PowaReqMsg.Receiver messageReceiver;
    private TSeriesCodePageManager encodeManager;

    /**
     * The message that has been sent and is awaiting completion; null means nothing is in flight,
     * so the next addMessage sends at once.
     */
    private TSeriesPrinterMsg currentMessage;

    private boolean printingJob = false;
    /**
     * Built messages in send order with currentMessage at the head; changed only inside methods
     * synchronized on this object.
     */
    private LinkedList<TSeriesPrinterMsg> messages = new LinkedList<>();
    /**
     * Concurrent deque because callers add from their own threads while the worker thread removes
     * from the front.
     */
    private ConcurrentLinkedDeque<PrintData> dataList = new ConcurrentLinkedDeque<>();

    /**
     * Threshold copied into each image entry; the threshold overloads of printImage override it
     * for a single call.
     */
    private int thresholdPercent = 50;
    private int _printingQuality = 0;
    private PowaPOSEnums.PowaPrintingSpeed printingSpeed = PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC;

    /**
     * True between startReceipt and printReceipt; while set, addPrintData merges data into one
     * saved entry.
     */
    private boolean isSaving = false;

    private Thread printingThread;

    public TSeriesPrinter(PowaDriverConn connection, Context context, PowaMCU mcu, PrintingImage printingImage, PowaReqMsg.Receiver receiver) {
        this.connection = connection;
        this.context = context;
        this.mcu = mcu;
        this.printingImage = printingImage;
        this.messageReceiver = receiver;
        this.encodeManager = new TSeriesCodePageManager(context);
        this.currentMessage = null;
        // The worker thread starts here, so queued data begins draining as soon as it is added.
        startPrintingJob();
    }

    @Override
    public void startReceipt() {
        // Until printReceipt, added data accumulates in one saved entry that the worker leaves at
        // the head of the queue.
        isSaving = true;
    }

    @Override
    public void printReceipt() {
        // Marks the final entry as the job end so its completion fires SUCCESSFUL. For example,
        // startReceipt, printText("A"), printText("B"), printReceipt yields a single DATA entry
        // holding both texts and their code-page bytes, with isLast true.
        if ((isSaving) && (!dataList.isEmpty())) {
            dataList.getLast().isLast = true;
        }
        isSaving = false;
    }

    @Override
    public void resetPrinter() {
        // Resets the stored page as well, so the next printText re-applies CP_DEFAULT rather than
        // the earlier page.
        codePage = PowaPOSEnums.PowaCodePage.CP_DEFAULT;
        addPrintData(new byte[] {(byte)0x1B, (byte)0x40}, TSeriesPrinterMsg.PrintDataType.RESET);
    }

    @Override
    public void setCodePage(PowaPOSEnums.PowaCodePage codePage) {
        // The last two bytes of the CP_KANJI value are always queued first; processText emits the
        // same pair before any non-Kanji page. For Kanji only the first two bytes follow,
        // otherwise the page's full value.
        byte[] kanjiCode = PowaPOSEnums.PowaCodePage.CP_KANJI.getValue();
        addPrintData(new byte[]{kanjiCode[2], kanjiCode[3]}, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        if (codePage.equals(PowaPOSEnums.PowaCodePage.CP_KANJI)) {
            addPrintData(new byte[]{kanjiCode[0], kanjiCode[1]}, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        } else {
            addPrintData(codePage.getValue(), TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        }
        this.codePage = codePage;
    }

    @Override
    public void setFont(PowaPOSEnums.PowaPrintFont font) {
        addPrintData(font.getValue(), TSeriesPrinterMsg.PrintDataType.SET_FONT);
    }

    @Override
    public void setFormat(PowaPOSEnums.PowaPrintFormat format) {
        addPrintData(format.getValue(), TSeriesPrinterMsg.PrintDataType.SET_FORMAT);
    }

    @Override
    public void setPrinterSettings(PowaPrinterSettings settings) {
        // Quality, margin, area and barcode widths are queued as commands now, while the speed is
        // only stored and later applied to each image chunk.
        _printingQuality = settings.getPrintingQuality();
        addPrintData(getPrintingQualityData(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getLeftMarginData(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getAreaData(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getBarCodeWidths(settings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        printingSpeed = settings.getPrintingSpeed();
    }

    @Override
    public void printText(String text) {
        // A newline is appended and each character is encoded with switch sequences wherever its
        // page changes; the stored page is then queued again so later output is not left in
        // whichever page the text ended in.
        addPrintData(processText(text + "\n"), TSeriesPrinterMsg.PrintDataType.TEXT);
        setCodePage(codePage);
    }

    /**
     * Sent directly on the connection, bypassing both queues.
     */
    public void restartPrinter(){
        TSeriesMCURestartPrinterMsg restartPrinterMsg = new TSeriesMCURestartPrinterMsg(connection);
        restartPrinterMsg.send();
    }

    /**
     * Queues its own entry instead of calling addPrintData, so it is never merged into a saved
     * entry, ignores wasStopped and MAX_PRINTING, and never ends a job; the bytes use the platform
     * default charset.
     */
    public void printLineFeed(){
        byte[] textData = (" " + "\n").getBytes();
        PrintData printData = new PrintData();
        printData.wasSaved = isSaving;
        printData.type = TSeriesPrinterMsg.PrintDataType.TEXT;
        printData.isLast = false;
        printData.bytes = textData;
        dataList.addLast(printData);
        setCodePage(codePage);
    }

    @Override
    public void printData(byte[] data) {
        addPrintData(data, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    private void addPrintData(byte[] bytes, TSeriesPrinterMsg.PrintDataType dataType) {
        // New work is discarded while stopped or when the queue limit is reached.
        if ((this.wasStopped) || ((MAX_PRINTING > 0) && (dataList.size() >= MAX_PRINTING)))
            return;

        // During a receipt, bytes are appended to the trailing saved entry, so a whole receipt
        // becomes one message.
        if ((isSaving) && (!dataList.isEmpty()) && (dataList.getLast().wasSaved)) {
            PrintData last = dataList.getLast();
            last.bytes = ArrayUtils.concatAll(last.bytes, bytes);
        } else {
            PrintData printData = new PrintData();
            printData.wasSaved = isSaving;
            printData.type = dataType;
            // A saved entry is typed DATA whatever its first command was, so its completion can
            // report SUCCESSFUL.
            if (isSaving) {
                printData.type = TSeriesPrinterMsg.PrintDataType.DATA;
            }
            // Outside a receipt each call is its own job. Only DATA, TEXT and IMAGE endings fire
            // SUCCESSFUL in goNextMessage; reset, code-page, font, format and settings entries do
            // not.
            printData.isLast = !isSaving;
            printData.bytes = bytes;
            dataList.addLast(printData);
        }
    }

    @Override
    public void printImage(String base64Image) {
        // Decodes the Base64 string with NO_WRAP into bytes and lets BitmapFactory build the
        // bitmap before queuing it.
        byte[] encodeByte = Base64.decode(base64Image, Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        printImage(image);
    }

    @Override
    public void printImage(Bitmap bitmap, int thresholdPercent) {
        // Applies the threshold to this image only and then restores 50, not the previous value.
        this.thresholdPercent = thresholdPercent;
        printImage(bitmap);
        this.thresholdPercent = 50;
    }

    @Override
    public void printImage(String base64Image, int thresholdPercent) {
        this.thresholdPercent = thresholdPercent;
        printImage(base64Image);
        this.thresholdPercent = 50;
    }

    @Override
    public void printImage(Bitmap bitmap) {
        if ((this.wasStopped) || ((MAX_PRINTING > 0) && (dataList.size() >= MAX_PRINTING))){
            return;
        }

        // Queues a reset entry ahead of every image and sets the stored code page to CP_DEFAULT.
        // During a receipt this reset is merged into the saved entry.
        resetPrinter();

        // Image entries are never merged and keep wasSaved false, so the worker dequeues them even
        // during a receipt once they reach the head. Speed and quality are captured now, so later
        // settings calls do not affect them.
        PrintData printData = new PrintData();
        printData.type = TSeriesPrinterMsg.PrintDataType.IMAGE;
        printData.image = bitmap;
        printData.isLast = !isSaving;
        printData.thresholdPercent = thresholdPercent;
        printData.printingSpeed = printingSpeed;
        printData.printingQuality = _printingQuality;
        dataList.addLast(printData);
    }

    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType type, String data) {
        // Length and digit checks run only for UPC-A, UPC-E, EAN-13, EAN-8 and ITF; other types
        // pass through unchecked. Each failure throws PowaException before anything is queued.
        if (PowaPOSEnums.PowaPrintBarCodeType.UPC_A.equals(type)){
            if((data.length() < 11) || (data.length() > 12))
                throw new PowaException(TAG, "The length has to be between 11 and 12.");
            else if(!TextUtils.hasOnlyNumbers(data))
                throw new PowaException(TAG, "The data admits only numbers.");
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.UPC_E.equals(type)){
            if(data.length() != 6)
                throw new PowaException(TAG, "The length has to be 6.");
            else if(!TextUtils.hasOnlyNumbers(data))
                throw new PowaException(TAG, "The data admits only numbers.");
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_13.equals(type)){
            if((data.length() < 12) || (data.length() > 13))
                throw new PowaException(TAG, "The length has to be between 12 and 13.");
            else if(!TextUtils.hasOnlyNumbers(data))
                throw new PowaException(TAG, "The data admits only numbers.");
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_8.equals(type)){
            if((data.length() < 7) || (data.length() > 8))
                throw new PowaException(TAG, "The length has to be between 7 and 8.");
            else if(!TextUtils.hasOnlyNumbers(data))
                throw new PowaException(TAG, "The data admits only numbers.");
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.ITF.equals(type)){
            if(!TextUtils.hasOnlyNumbers(data))
                throw new PowaException(TAG, "The data admits only numbers.");
        }
        // Bytes are UTF-8, so for the digit-only types each character becomes one byte.
        printBarCode(type, data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType type, byte[] data) {
        // codeType[0] is sent as the barcode type byte in the header below; values of 73 also take
        // the prefix branch.
        byte[] sendData = null;
        byte[] codeType = type.getValue();
        if (PowaPOSEnums.PowaPrintBarCodeType.UPC_A.equals(type)){
            sendData = data;
            // For a 12-digit UPC-A the last digit is overwritten with 0x00 inside the caller's
            // array, so "012345678905" is sent as 11 digits plus a zero byte, and the header
            // length is 12.
            if(data.length == 12)
                data[11] = 0x00;
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.UPC_E.equals(type)){
            // A 6-digit UPC-E is expanded by BarcodeUtils.upcE2A, and a 12-byte result gets the
            // same final-byte zeroing as UPC-A.
            sendData = BarcodeUtils.upcE2A(new String(data)).getBytes();
            if(sendData.length == 12)
                sendData[11] = 0x00;
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_13.equals(type)){
            sendData = data;
            if(data.length == 13)
                data[12] = 0x00;
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_8.equals(type)){
            sendData = data;
            if(data.length == 8)
                data[7] = 0x00;
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.CODE_39.equals(type)){
            // A single zero byte is appended after the CODE_39 data and counts toward the length
            // byte.
            byte[] codePattern = new byte[] {0};
            sendData = ArrayUtils.concatAll(data, codePattern);
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.ITF.equals(type)){
            sendData = data;
        }
        else if(codeType[0] == 73){
            // This branch prefixes the data with 123 and the second byte of the type value.
            byte[] array = new byte[] {123, codeType[1]};
            sendData = ArrayUtils.concatAll(array, data);
        }

        // The header carries the payload length in one byte, so a payload of 256 bytes or more
        // wraps; for example, EAN-8 "1234567" gives length 7.
        byte[] array = new byte[] {0x1D, (byte)0x6B, codeType[0], (byte)sendData.length};
        sendData = ArrayUtils.concatAll(array, sendData, new byte[]{});

        addPrintData(sendData, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification qrCodeMagnification, PowaPOSEnums.PowaQRCodeErrorCorrection qrCodeErrorCorrection, PowaPOSEnums.PowaQRCodeMode qrCodeMode, String data) {
        // Only NUMERIC mode is checked here; other modes accept any text, which is converted to
        // UTF-8 bytes.
        if(qrCodeMode.equals(PowaPOSEnums.PowaQRCodeMode.NUMERIC) && (!TextUtils.hasOnlyNumbers(data))) {
            throw new PowaException(TAG, "The NUMERIC mode admits only numbers.");
        }
        printQRCode(qrCodeMagnification, qrCodeErrorCorrection, qrCodeMode, data.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification qrCodeMagnification, PowaPOSEnums.PowaQRCodeErrorCorrection qrCodeErrorCorrection, PowaPOSEnums.PowaQRCodeMode qrCodeMode, byte[] data) {
        // Magnification, the constant 0x20 and error correction are OR-ed into one byte, and the
        // mode value goes last in this fixed eight-byte header.
        byte[] sendData = new byte[] {0x1D, (byte)0x6B, (byte)0x80, (byte)(qrCodeMagnification.getValue() | 0x20 | qrCodeErrorCorrection.getValue()), 0, 0,  7, (byte)qrCodeMode.getValue()};
        // Only the 8-bit mode inserts a two-byte length from ByteUtils.intToBCDArray; a one-byte
        // result is placed second with 0 before it.
        if(qrCodeMode.equals(PowaPOSEnums.PowaQRCodeMode.LATIN_JAPANESE_8BIT)){
            byte[] length = new byte[2];

            byte[] byteData = ByteUtils.intToBCDArray(data.length);
            if(byteData.length == 1){
                length[0] = 0;
                length[1] = byteData[0];
            } else {
                length[0] = byteData[0];
                length[1] = byteData[1];
            }
            sendData = (ArrayUtils.concatAll(sendData, length, data, new byte[]{}));
        } else {
            sendData = (ArrayUtils.concatAll(sendData, data, new byte[]{}));
        }
        addPrintData(sendData, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    /**
     * Runs on the worker thread. Non-image entries become exactly one message carrying the entry's
     * isLast flag and type, while images are split in setupImageMessage.
     */
    private void createMessage(PrintData printData) {
        if (!printData.type.equals(TSeriesPrinterMsg.PrintDataType.IMAGE)) {
            TSeriesPrinterMsg message = new TSeriesPrinterDataMsg(connection, printEvent, printData.bytes, DELAY);
            message.setWaitTime(WAIT_TIME);
            message.setEventReceiver(this.event);
            message.isLastMessage = printData.isLast;
            message.printDataType = printData.type;
            addMessage(message);
        } else {
            setupImageMessage(printData);
        }
    }

    private byte[] getAreaData(PowaPrinterSettings settings) {
        // Values above 255 are split into a low byte (value % 256) and a high byte (value / 256);
        // for example, 576 becomes 64 and 2, and 200 becomes 200 and 0.
        int length= settings.getPrintingArea(), length_high = 0;
        if (settings.getPrintingArea() > 255) {
            length = settings.getPrintingArea() % 256;
            length_high = settings.getPrintingArea() / 256;
        }
        byte[] bytes = new byte[] { 0x1D, (byte)0x57, (byte)length, (byte)length_high };
        return bytes;
    }

    private static byte[] getPrintingSpeedData(PowaPrinterSettings settings) {
        byte[] bytes = new byte[] { 0x1B, 0x73, (byte)settings.getPrintingSpeed().getValue() };
        return bytes;
    }

    private static byte[] getPrintingQualityData(PowaPrinterSettings settings) {
        byte[] bytes = new byte[] { 0x1D, 0x45, (byte)settings.getPrintingQuality() };
        return bytes;
    }

    private static byte[] getLeftMarginData(PowaPrinterSettings settings) {
        // Same low/high split as getAreaData; for example, a margin of 300 becomes 44 and 1.
        int length= settings.getLeftMargin(), length_high = 0;
        if (settings.getLeftMargin() > 255) {
            length = settings.getLeftMargin() % 256;
            length_high = settings.getLeftMargin() / 256;
        }
        byte[] bytes = new byte[] { 0x1D, 0x4C, (byte)length, (byte)length_high };
        return bytes;
    }

    private static byte[] getBarCodeWidths(PowaPrinterSettings settings) {
        byte[] bytes = new byte[] { 0x1D, 0x65, (byte)settings.getBarCodeNarrowWidth(), (byte)settings.getBarCodeWideWidth() };
        return bytes;
    }

    public void enableStatus(){
        // Sent directly with argument 1, outside the message queue.
        TSeriesPrinterStatusMsg message = new TSeriesPrinterStatusMsg(connection, (byte) 1);
        message.send();
    }

    /**
     * A send error restarts the MCU. Completion is not taken from onEvent here but from the status
     * reports handled in the outer onEvent.
     */
    PowaMsg.Event event = new PowaMsg.Event() {
        @Override
        public void onEvent(PowaMsgHeader header, byte[] data) {
        }

        @Override
        public void onError(String errorMessage) {
            mcu.restart();
        }
    };

    TSeriesPrinterMsg.PrintEvent printEvent = new TSeriesPrinterMsg.PrintEvent() {
        @Override
        public void onEnded() {
        }
    };

    /**
     * Synchronized on this object, like addMessage and goNextMessage, and on dataList so that the
     * worker's removals are not interleaved. It drops all pending data and messages and clears
     * currentMessage so the next addMessage sends immediately; wasStopped is left unchanged.
     */
    public synchronized void reset() {
        this.isSaving = false;
        synchronized (dataList) {
            if (currentMessage != null)
                currentMessage.reset();

            this.messages.clear();
            this.dataList.clear();
            currentMessage = null;
        }
    }

    /**
     * Function called when data arrives from the communication port.
     *
     * @param data
     *            Data read from the communication port.
     */
    public void onReceive(byte[] data) {
        // Input is forwarded only to the message in flight, and is ignored while stopped.
        if ((currentMessage != null) && (!wasStopped)) {
            currentMessage.onReceive(data);
        }
    }

    public void dispose() {
        // The worker loop exits after its current sleep. printingThread stays set, so
        // startPrintingJob does not start another worker on this instance.
        this.printingJob = false;
        reset();
    }

    /**
     * Function called every time the printer returns its status
     *
     * @param data
     *            Data read from the communication port.
     */
    public void onEvent(byte[] data){
        int offset = 0;
        int voltage_status = 0, receiving_status = 0, hardware_status = 0, thermal_status = 0;

        // Selects the last complete four-byte group: 8 bytes give (8/4 − 1) << 2 = 4, so bytes 4
        // to 7 are read; 3 to 7 bytes give offset 0. Each block below reads only the bytes that
        // are present.
        if(data.length >= 4)
            offset = (data.length/4) - 1;
        offset <<= 2;

        boolean printer_error;

        byte status;
        if(data.length - offset > 0){
            status = data[offset];
            // In the first byte, bit 3 set means offline and bit 1 set means the buffer is full.
            isOnline = ((status >> 3) & 0x01) == 0; //Printer is offline
            isBufferAvailable = ((status >> 1) & 0x01) == 0; //Buffer is full
        }

        if(data.length - offset >= 2) {
            status = data[offset + 1];
            voltage_status = status & 0x01; //Too high voltage
            receiving_status = (status >> 1) & 0x01; //Receiving error - too long command
            headUp = ((status >> 2) & 0x01) == 1; //Head up
            hardware_status = (status >> 5) & 0x01; //Hardware error
            thermal_status = (status >> 6) & 0x01; //Thermal motor or sensor error
        }

        if(data.length - offset >= 3) {
            // In the third byte, bit 2 means out of paper; the callback fires on every report
            // while that bit stays set.
            isOutOfPaper = ((data[offset + 2] >> 2) & 0x01) == 1;
            if (isOutOfPaper) {
                PowaPOSCallbackIntMgr.getInstance().onPrinterOutOfPaper();
            }
        }

        // Any flag from the second or third byte counts as a real-time error, and missing bytes
        // count as no error.
        if (!headUp && !isOutOfPaper && receiving_status == 0 && voltage_status == 0 && thermal_status == 0 && hardware_status == 0)
            printer_error = false;
        else
            printer_error = true;

        if(!isOnline){
            isAvailable = false;

            if(printer_error){ //There's one real time error
                // Only the first matching cause is reported, checked in the order head up, paper,
                // receiving, voltage, thermal, hardware.
                PowaPOSEnums.PrintJobResult job_result = PowaPOSEnums.PrintJobResult.READY;
                if (headUp) {
                    job_result = PowaPOSEnums.PrintJobResult.ERROR_HEAD_UP;
                } else if (isOutOfPaper){
                    job_result = PowaPOSEnums.PrintJobResult.ERROR_OUT_OF_PAPER;
                } else if (receiving_status != 0){
                    job_result = PowaPOSEnums.PrintJobResult.ERROR_RECEIVING_DATA;
                } else if (voltage_status != 0){
                    job_result = PowaPOSEnums.PrintJobResult.ERROR_VOLTAGE;
                } else if (thermal_status != 0){
                    job_result = PowaPOSEnums.PrintJobResult.ERROR_THERMAL_MOTOR;
                } else if (hardware_status != 0){
                    job_result = PowaPOSEnums.PrintJobResult.ERROR_HARDWARE;
                }
                // Local queues are emptied, then the printer's buffer is cleared and the printer
                // restarted, and only after that is the result reported.
                reset();
                TSeriesPrinterClearBufferMsg message = new TSeriesPrinterClearBufferMsg(connection);
                message.send();
                restartPrinter();
                PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(job_result);
            } else if(!isBufferAvailable) {
                // Offline without an error but with a full buffer pauses the message in flight
                // instead of discarding it.
                if (currentMessage != null)
                    currentMessage.setAvailability(false);
            }

            wasStopped = printer_error;
        }
        else //Printer is online
        {
            // Only the first online report after an offline period enters here, since isAvailable
            // is still false at that point.
            if(isOnline != isAvailable) //Recovered from offline
            {
                isAvailable = true;
                // After an error stop, any work queued before the error is discarded again and
                // READY is reported; otherwise the paused message resumes only if the buffer has
                // room.
                if(wasStopped)
                {
                    reset();
                    PowaPOSEnums.PrintJobResult job_result = PowaPOSEnums.PrintJobResult.READY;
                    TSeriesPrinterClearBufferMsg message = new TSeriesPrinterClearBufferMsg(connection);
                    message.send();
                    PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(job_result);
                }
                else{
                    if(isBufferAvailable)
                    {
                        if (currentMessage != null) {
                            currentMessage.setAvailability(true);
                        }
                    }
                }
                wasStopped = false;
            }
        }

        // A fourth status byte of 0x31 completes the message in flight and sends the next one.
        if ((data.length - offset >= 4) && (data[offset + 3] == 0x31)) {
            goNextMessage();
        }

    }

    public void startPrintingJob(){
        // Idempotent: a second call returns while a thread reference exists.
        if (printingThread != null)
            return;

        printingJob = true;
        printingThread = new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                while (printingJob) {
                    try {
                        // Polls every 100 ms. A saved entry at the head is held while isSaving is
                        // true, which also holds everything queued behind it. Any exception is
                        // swallowed so the loop keeps running.
                        if ((!wasStopped)&&(!dataList.isEmpty())) {
                            PrintData printData = dataList.getFirst();
                            if ((!printData.wasSaved)||(!isSaving)) {
                                dataList.removeFirst();
                                createMessage(printData);
                            }
                        }
                        Thread.sleep(100);
                    } catch (Exception ex) {
                    }
                }
            }
        });
        printingThread.start();
    }

    private synchronized void goNextMessage()
    {
        if(this.currentMessage == null)
            return;

        // Image mode is stopped before the success callback and before the next message is chosen.
        if (this.currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
            this.printingImage.stopImagePrinting();

        if(this.currentMessage.isLastMessage) {
            // Success is reported only for a job-ending DATA, TEXT or IMAGE message, never for
            // settings or reset messages.
            if((this.currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.DATA)) ||
                    (this.currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.TEXT)) ||
                    (this.currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))) {
                PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(PowaPOSEnums.PrintJobResult.SUCCESSFUL);
            }
        }

        this.messages.remove(this.currentMessage);
        // With nothing queued, clearing currentMessage lets the next addMessage send at once.
        if(this.messages.isEmpty())
        {
            this.currentMessage = null;
            return;
        }

        if(wasStopped)
            return;

        this.currentMessage = this.messages.getFirst();

        try {
            // This sleep holds this object's monitor, so addMessage and reset block until it ends.
            Thread.sleep(this.currentMessage.getWaitTime());
        }
        catch (Exception ex){};

        if (this.currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
            this.printingImage.startImagePrinting();

        this.currentMessage.send();
    }

    private synchronized void addMessage(TSeriesPrinterMsg message)
    {
        // Messages built while stopped are discarded.
        if(this.wasStopped)
            return;

        this.messages.add(message);

        // Only the head is sent here; later messages wait for goNextMessage.
        if(this.currentMessage != null)
            return;

        this.currentMessage = message;

        if (this.currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
            this.printingImage.startImagePrinting();

        this.currentMessage.send();
    }

    private void setupImageMessage(PrintData printData)
    {
        // Chunking example: height 2500 with the limit 1000 gives 3 jobs of 1000, 1000 and 500
        // rows; height 2000 gives 2 jobs of 1000; height 800 gives one job of 800.
        int totalHeight = printData.image.getHeight();
        int currentSize = 0;
        int totalJobs = 1;
        int rest = totalHeight;
        if(totalHeight > TSeriesPrinter.MAX_IMAGE_HEIGHT)
        {
            totalJobs = totalHeight / TSeriesPrinter.MAX_IMAGE_HEIGHT;
            rest = totalHeight % MAX_IMAGE_HEIGHT;
            if(rest > 0)
                totalJobs++;
        }

        byte[] imageMsgData = new byte[] {};
        for(int i = 0; i < totalJobs; i++)
        {
            int height = rest;
            if(rest == 0)
                height = MAX_IMAGE_HEIGHT;
            else
            {
                if(i < totalJobs - 1)
                    height = MAX_IMAGE_HEIGHT;
            }

            // Each chunk is encoded at the fixed width 576, starting at row currentSize. A null
            // result stops the remaining chunks, but earlier chunks stay queued.
            byte[] imageData = TSeriesImageUtils.getImageChunkDataPackbits(printData.image, 576, height, currentSize, printData.thresholdPercent);
            if(imageData == null)
                return;

            currentSize += height;

            byte[] sendData = new byte[] {};

            // A speed other than AUTOMATIC puts the speed command in front of every chunk.
            if (printData.printingSpeed.equals(PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC))
                sendData = (ArrayUtils.concatAll(imageMsgData, sendData, imageData));
            else {
                sendData = new byte[] { 0x1B, 0x73, (byte)printData.printingSpeed.getValue() };
                sendData = (ArrayUtils.concatAll(imageMsgData, sendData, imageData, new byte[]{}));
            }

            // Checked on each chunk, so an error during a long image stops queuing the rest.
            if(wasStopped)
                return;

            TSeriesPrinterMsg imgMsg = new TSeriesPrinterDataMsg(connection, printEvent, sendData, DELAY_IMG);
            imgMsg.setEventReceiver(this.event);
            imgMsg.setWaitTime(WAIT_TIME_IMG);
            imgMsg.printDataType = TSeriesPrinterMsg.PrintDataType.IMAGE;
            // Only the final chunk carries the end-of-job flag
            if(i == totalJobs - 1)
                imgMsg.isLastMessage = printData.isLast;
            addMessage(imgMsg);
            imageMsgData = new byte[] {};
        }
    }

    private byte[] setupImageData(PrintData printData)
    {
        // Uses the same chunk arithmetic as setupImageMessage but returns every chunk joined into
        // one array. A null chunk is skipped without advancing currentSize.
        byte[] retrievingData = new byte[] {};
        int totalHeight = printData.image.getHeight();
        int currentSize = 0;
        int totalJobs = 1;
        int rest = totalHeight;
        if(totalHeight > TSeriesPrinter.MAX_IMAGE_HEIGHT)
        {
            totalJobs = totalHeight / TSeriesPrinter.MAX_IMAGE_HEIGHT;
            rest = totalHeight % MAX_IMAGE_HEIGHT;
            if(rest > 0)
                totalJobs++;
        }

        for(int i = 0; i < totalJobs; i++)
        {
            int height = rest;
            if(rest == 0)
                height = MAX_IMAGE_HEIGHT;
            else
            {
                if(i < totalJobs - 1)
                    height = MAX_IMAGE_HEIGHT;
            }

            byte[] imageData = TSeriesImageUtils.getImageChunkDataPackbits(printData.image, 576, height, currentSize, printData.thresholdPercent);
            if(imageData == null)
                continue;

            currentSize += height;

            byte[] sendData = new byte[] {};

            if (printData.printingSpeed.equals(PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC))
                retrievingData = (ArrayUtils.concatAll(retrievingData, sendData, imageData));
            else {
                sendData = new byte[] { 0x1B, 0x73, (byte)printData.printingSpeed.getValue() };
                retrievingData = (ArrayUtils.concatAll(retrievingData, sendData, imageData, new byte[]{}));
            }
        }

        return retrievingData;
    }

    /**
     * lastEncode starts as null, so the first character always emits a switch sequence. After
     * that, a sequence is emitted only when a character's page differs from the previous
     * character's; for example, "ab" in one page gives one switch followed by the bytes of both
     * letters.
     */
    private byte[] processText(String text){
        byte[] kanjiCode = PowaPOSEnums.PowaCodePage.CP_KANJI.getValue();

        LinkedList<Byte> data = new LinkedList<>();
        PowaPOSEnums.PowaCodePage lastEncode = null;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            TSeriesCodePageManager.GetBytesReturn getBytesReturn = encodeManager.getBytes(ch);

            if (!getBytesReturn.encode.equals(lastEncode)) {
                byte[] encodeValue = getBytesReturn.encode.getValue();
                // When switching into Kanji, only the first two bytes of the character follow the
                // first two Kanji bytes. Later Kanji characters add all their bytes.
                if (getBytesReturn.encode.equals(PowaPOSEnums.PowaCodePage.CP_KANJI)) {
                    data.add(kanjiCode[0]);
                    data.add(kanjiCode[1]);
                    data.add(getBytesReturn.bytes[0]);
                    data.add(getBytesReturn.bytes[1]);
                } else {
                    // A non-Kanji switch is the last two Kanji bytes, then the first three bytes
                    // of the page value, then the character's bytes.
                    data.add(kanjiCode[2]);
                    data.add(kanjiCode[3]);
                    data.add(encodeValue[0]);
                    data.add(encodeValue[1]);
                    data.add(encodeValue[2]);
                    for (byte b : getBytesReturn.bytes) data.add(b);
                }
                lastEncode = getBytesReturn.encode;
            } else {
                for (byte b : getBytesReturn.bytes) data.add(b);
            }
        }
        byte[] sendData = new byte[data.size()];
        for(int i = 0; i < data.size(); i++)
            sendData[i] = data.get(i);
        return sendData;
    }

    /**
     * One byte per character, always taken from CP_DEFAULT, with no page switching.
     */
    private byte[] processQRText(String text){
        LinkedList<Byte> data = new LinkedList<>();

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            data.add(encodeManager.getBytesQR(ch, PowaPOSEnums.PowaCodePage.CP_DEFAULT));
        }

        byte[] sendData = new byte[data.size()];
        for(int i = 0; i < data.size(); i++)
            sendData[i] = data.get(i);
        return sendData;
    }

    /**
     * One queued unit of work. bytes is used for non-image types, while image, threshold, speed
     * and quality are used only for IMAGE entries.
     */
    class PrintData
    {
        public boolean wasSaved = false;
        public boolean isLast = false;
        public TSeriesPrinterMsg.PrintDataType type = null;
        public byte[] bytes = null;
        public Bitmap image = null;
        public int thresholdPercent;
        public PowaPOSEnums.PowaPrintingSpeed printingSpeed = PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC;
        public int printingQuality = 0;
    }

    /**
     * startImagePrinting runs just before an image message is sent, and stopImagePrinting runs
     * when that message completes.
     */
    interface PrintingImage {
        void startImagePrinting();
        void stopImagePrinting();
    }
}
