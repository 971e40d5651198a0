package com.calbelia.android.sdk.powapos.core;

/**
 * Enums of the POS peripherals: results reported to the callbacks and the printer, scanner and
 * cash drawer settings with the bytes the devices take for them
 */
public class PowaPOSEnums {

    /** Result of bringing up the MCU or a scanner */
    public enum InitializedResult {
        SUCCESSFUL,
        ERROR
    }

    /** Result of a print job, or the printer error that stopped it */
    public enum PrintJobResult {
        SUCCESSFUL,
        READY,
        ERROR_HEAD_UP,
        ERROR_OUT_OF_PAPER,
        ERROR_RECEIVING_DATA,
        ERROR_VOLTAGE,
        ERROR_THERMAL_MOTOR,
        ERROR_HARDWARE
    }

    /** State of the cash drawer as the MCU reports it in one byte */
    public enum CashDrawerStatus {
        CLOSED((byte) 0x00),
        OPEN((byte) 0x01);

        private final byte value;

        CashDrawerStatus(byte value) {
            this.value = value;
        }

        /**
         * @return the status for the byte, or null for an unknown byte
         */
        public static CashDrawerStatus valueOf(byte value) {
            for (CashDrawerStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    /** Position of the screen as the rotation sensor reports it in one byte */
    public enum RotationSensorStatus {
        PRIMARY((byte) 0x00),
        SECONDARY((byte) 0x01);

        private final byte value;

        RotationSensorStatus(byte value) {
            this.value = value;
        }

        /**
         * @return the status for the byte, or null for an unknown byte
         */
        public static RotationSensorStatus valueOf(byte value) {
            for (RotationSensorStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    /** USB and COM ports of the MCU, by the device type byte of their messages */
    public enum PowaUSBCOMPort {
        USB_INTERNAL((byte) 0x04),
        USBCOM_2((byte) 0x05),
        USBCOM_1((byte) 0x06),
        USBCOM_1_EXT((byte) 0x08),
        USBCOM_2_EXT((byte) 0x09);

        private final byte value;

        PowaUSBCOMPort(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * @return the port for the device type byte, or null when it is no USB or COM port
         */
        public static PowaUSBCOMPort valueOf(byte value) {
            for (PowaUSBCOMPort port : values()) {
                if (port.value == value) {
                    return port;
                }
            }
            return null;
        }
    }

    /** Kind of device a PowaDeviceInfo describes */
    public enum DeviceInfoType {
        MCU
    }

    public enum PowaFirmwareHistoryResult {
        SUCCESSFUL,
        CONNECTION_ERROR
    }

    public enum PowaFirmwareAvailableResult {
        AVAILABLE,
        NOT_AVAILABLE,
        CONNECTION_ERROR
    }

    public enum PowaFirmwareDownloadResult {
        SUCCESSFUL,
        FAILURE,
        CONNECTION_ERROR
    }

    public enum BootloaderUpdateError {
        INVALID_IMAGE
    }

    /**
     * Printer code pages. CP_KANJI holds "FS &" (Kanji mode on) then "FS ." (Kanji mode off);
     * the others hold their "ESC t n" table selection.
     */
    public enum PowaCodePage {
        CP_DEFAULT(new byte[]{0x1B, 0x74, 0x00}),
        CP_USA(new byte[]{0x1B, 0x74, 0x00}),
        CP_KANJI(new byte[]{0x1C, 0x26, 0x1C, 0x2E});

        private final byte[] value;

        PowaCodePage(byte[] value) {
            this.value = value;
        }

        public byte[] getValue() {
            return value;
        }
    }

    /** Printer fonts, selected with "ESC M n" */
    public enum PowaPrintFont {
        ANK_16x16(new byte[]{0x1B, 0x4D, 0x00}),
        ANK_8x16(new byte[]{0x1B, 0x4D, 0x01});

        private final byte[] value;

        PowaPrintFont(byte[] value) {
            this.value = value;
        }

        public byte[] getValue() {
            return value;
        }
    }

    /** Text formats: underline with "ESC - n", character size with "GS ! n" */
    public enum PowaPrintFormat {
        UNDERLINE_STOP(new byte[]{0x1B, 0x2D, 0x00}),
        UNDERLINE1_START(new byte[]{0x1B, 0x2D, 0x01}),
        MAGNIFICATION_NONE(new byte[]{0x1D, 0x21, 0x00}),
        MAGNIFICATION_X2(new byte[]{0x1D, 0x21, 0x11});

        private final byte[] value;

        PowaPrintFormat(byte[] value) {
            this.value = value;
        }

        public byte[] getValue() {
            return value;
        }
    }

    /** Barcode systems, by their "GS k m" number */
    public enum PowaPrintBarCodeType {
        UPC_A(new byte[]{65}),
        UPC_E(new byte[]{66}),
        JAN_EAN_13(new byte[]{67}),
        JAN_EAN_8(new byte[]{68}),
        CODE_39(new byte[]{69}),
        ITF(new byte[]{70});

        private final byte[] value;

        PowaPrintBarCodeType(byte[] value) {
            this.value = value;
        }

        public byte[] getValue() {
            return value;
        }
    }

    /** QR code module size, in the low bits of the QR settings byte */
    public enum PowaQRCodeMagnification {
        QUADRUPLE(4);

        private final int value;

        PowaQRCodeMagnification(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** QR code error correction level, in the two high bits of the QR settings byte */
    public enum PowaQRCodeErrorCorrection {
        HIGH(0xC0);

        private final int value;

        PowaQRCodeErrorCorrection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** QR code data mode, by its QR mode indicator */
    public enum PowaQRCodeMode {
        NUMERIC(1),
        ALPHA_NUMERIC(2),
        LATIN_JAPANESE_8BIT(4);

        private final int value;

        PowaQRCodeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Printing speed; AUTOMATIC leaves it to the printer */
    public enum PowaPrintingSpeed {
        AUTOMATIC(0);

        private final int value;

        PowaPrintingSpeed(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Scanner beeps, by their SSI beep code */
    public enum PowaScannerBeep {
        SHORT_2_BEEP_HIGH(0x01);

        private final int value;

        PowaScannerBeep(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Scanner capture modes, by their SSI parameter value */
    public enum PowaScannerCaptureMode {
        ;

        private int value;

        public int getValue() {
            return value;
        }
    }

    /** Alignment of text drawn by PowaReceiptBuilder */
    public enum PowaTextAlignment {
        ALIGN_NORMAL,
        ALIGN_CENTER,
        ALIGN_OPPOSITE
    }
}
