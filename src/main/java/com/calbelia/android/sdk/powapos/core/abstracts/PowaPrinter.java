package com.calbelia.android.sdk.powapos.core.abstracts;

import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;

/**
 * General printer methods
 */
public interface PowaPrinter extends PowaPeripheral {

    /**
     * Configure the internal printer settings
     *
     * @param printerSettings
     */
    void setPrinterSettings(PowaPrinterSettings printerSettings);

    /**
     * Begins a receipt
     */
    void startReceipt();

    /**
     * Prints the receipt
     */
    void printReceipt();

    /**
     * Resets the printer. Whether settings, code page, font and format given earlier survive a
     * reset is up to the implementing class.
     */
    void resetPrinter();

    /**
     * Set the printing codepage
     *
     * @param codePage
     */
    void setCodePage(PowaPOSEnums.PowaCodePage codePage);

    /**
     * Prints text
     *
     * @param text
     */
    void printText(String text);

    /**
     * Prints raw bytes
     *
     * @param data
     */
    void printData(byte[] data);

    /**
     * Set the printer font
     *
     * @param printFont
     */
    void setFont(PowaPOSEnums.PowaPrintFont printFont);

    /**
     * Set the formatting of the text
     *
     * @param printFormat
     */
    void setFormat(PowaPOSEnums.PowaPrintFormat printFormat);

    /**
     * Prints the image at the given path
     *
     * @param imagePath
     */
    void printImage(final String imagePath);

    /**
     * Prints the image at the given path with the given print width
     *
     * @param imagePath
     * @param printWidth
     */
    void printImage(final String imagePath, int printWidth);

    /**
     * Prints a bitmap
     *
     * @param bitmap
     */
    void printImage(Bitmap bitmap);

    /**
     * Prints a bitmap with the given print width
     *
     * @param bitmap
     * @param printWidth
     */
    void printImage(Bitmap bitmap, int printWidth);

    /**
     * Prints a barcode with strings
     *
     * @param printBarCodeType
     * @param data
     */
    void printBarCode(PowaPOSEnums.PowaPrintBarCodeType printBarCodeType, String data);

    /**
     * Prints a barcode with bytes
     *
     * @param printBarCodeType
     * @param bytes
     */
    void printBarCode(PowaPOSEnums.PowaPrintBarCodeType printBarCodeType, byte[] bytes);


    /**
     * Prints a QR Code with strings
     *
     * @param qrCodeMagnification
     * @param qrCodeErrorCorrection
     * @param qrCodeMode
     * @param data
     */
    void printQRCode(PowaPOSEnums.PowaQRCodeMagnification qrCodeMagnification,
                     PowaPOSEnums.PowaQRCodeErrorCorrection qrCodeErrorCorrection,
                     PowaPOSEnums.PowaQRCodeMode qrCodeMode,
                     String data);

    /**
     * Prints a QR Code with bytes
     *
     * @param qrCodeMagnification
     * @param qrCodeErrorCorrection
     * @param qrCodeMode
     * @param bytes
     */
    void printQRCode(PowaPOSEnums.PowaQRCodeMagnification qrCodeMagnification,
                     PowaPOSEnums.PowaQRCodeErrorCorrection qrCodeErrorCorrection,
                     PowaPOSEnums.PowaQRCodeMode qrCodeMode,
                     byte[] bytes);

}
