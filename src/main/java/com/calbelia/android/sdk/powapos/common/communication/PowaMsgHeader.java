package com.calbelia.android.sdk.powapos.common.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one 5-byte message header and, in static maps, per-device-type sequence counters shared by
 * all instances.
 */
public class PowaMsgHeader {
    public static final int HEADER_LENGTH = 5;
    public static final int SEQUENCE_MAX = 256;


    /**
     * Sequence counters kept per device type, one map for inward messages and one for
     * outward messages.
     */
    static Map<Byte, Integer> sequencesInward = null;
    /**
     * Both maps are created on first access through their getters and filled with 0 for every
     * DeviceType, so a get by any DeviceType never unboxes null.
     */
    static Map<Byte, Integer> sequencesOutward = null;
    /**
     * A new header is all zeros, which reads back as length 0, MCU, DATA and sequence 0.
     */
    byte[] header = new byte[HEADER_LENGTH];

    //Set default value to 0
    public PowaMsgHeader() {
        /*
        * Header layout:
        * byte 0-1: length (low byte first)
        * byte 2  : device type
        * byte 3  : message type
        * byte 4  : sequence */
    }

    /**
     * Copies only the first HEADER_LENGTH bytes of msg; a shorter msg leaves the header all zeros.
     */
    public PowaMsgHeader(byte[] msg) {
        this();
        if (msg.length < HEADER_LENGTH) {
            //If the header lost, actually the message is invalid
            return;
        }
        //Auto fill as current message
        for (int i = 0; i < HEADER_LENGTH; i++) {
            header[i] = msg[i];
        }
    }

    /**
     * Sets all four header fields; length keeps only its low 16 bits and sequence only its low 8.
     */
    public void init(long length, DeviceType deviceType, MessageType type, int sequence) {
        setLength(length);
        setDeviceType(deviceType);
        setMessageType(type);
        setSequence(sequence);
    }

    public static Map<Byte, Integer> getSequencesInward() {
        if (sequencesInward == null) {
            sequencesInward = new HashMap<>();
            fillSequences(sequencesInward, 0);
        }
        return sequencesInward;
    }

    public static Map<Byte, Integer> getSequencesOutward() {
        if (sequencesOutward == null) {
            sequencesOutward = new HashMap<>();
            fillSequences(sequencesOutward, 0);
        }
        return sequencesOutward;
    }

    /**
     * Get the outward sequence of corresponding deviceType type devices
     */
    public static int getSequenceOutward(DeviceType index) {
        // The device type must be non-null, since its byte value is the map key.
        return getSequencesOutward().get(index.getValue());
    }

    public static int getSequenceInward(DeviceType index) {
        return getSequencesInward().get(index.getValue());
    }

    public static void setSequenceOutward(DeviceType index, int val) {
        getSequencesOutward().put(index.getValue(), val);
    }

    public static void setSequenceInward(DeviceType index, int val) {
        getSequencesInward().put(index.getValue(), val);
    }

    public static void incSequenceOut(DeviceType index) {
        // Example: a counter at 255 becomes 0 after this step.
        int newVal = (PowaMsgHeader.getSequenceOutward(index) + 1) % SEQUENCE_MAX;//Wraps back to 0 at SEQUENCE_MAX
        PowaMsgHeader.setSequenceOutward(index, newVal);
    }


    public static void incSequenceIn(DeviceType index) {
        int newVal = (PowaMsgHeader.getSequenceInward(index) + 1) % SEQUENCE_MAX;//Wraps back to 0 at SEQUENCE_MAX
        PowaMsgHeader.setSequenceInward(index, newVal);
    }

    /**
     * Move one step back for the outbound sequence counter<br>
     * Below 0 the sequence is set to SEQUENCE_MAX - 1.
     */
    public static void decSequenceOut(DeviceType index) {
        int newVal = PowaMsgHeader.getSequenceOutward(index) - 1;
        newVal = (newVal < 0) ? SEQUENCE_MAX - 1 : newVal;
        PowaMsgHeader.setSequenceOutward(index, newVal);
    }

    /**
     * Move one step back for the inbound sequence counter<br>
     * Below 0 the sequence is set to SEQUENCE_MAX - 1.
     */
    public static void decSequenceIn(DeviceType index) {
        int newVal = PowaMsgHeader.getSequenceInward(index) - 1;
        newVal = (newVal < 0) ? SEQUENCE_MAX - 1 : newVal;
        PowaMsgHeader.setSequenceInward(index, newVal);
    }

    /**
     * Resets all inward and outward sequence counters to 0
     */
    public static void resetAllSequences() {
        // Creates the maps first if needed, then sets every device type to 0 in both directions.
        fillSequences(getSequencesInward(), 0);
        fillSequences(getSequencesOutward(), 0);
    }

    /**
     * Writes value for every DeviceType key, overwriting any current counter.
     */
    private static void fillSequences(Map<Byte, Integer> map, int value) {
        //Initial all sequences
        for (DeviceType type : DeviceType.values()) {
            map.put(type.getValue(), value);
        }
    }

    public DeviceType getDeviceType() {
        // Gives null when byte 2 matches no DeviceType.
        return DeviceType.getValueOf(header[2]);
    }

    public void setDeviceType(DeviceType d) {
        header[2] = d.getValue();
    }

    public int getLength() {
        // Byte 0 is the low byte and byte 1 the high byte; both are masked so they are not
        // sign-extended.
        return (header[0] & 0xFF) | ((header[1] & 0xFF) << 8);
    }

    public void setLength(long length) {
        //The header define the length as 2 bytes
        header[0] = (byte) (length & 0xFF);
        // Example: 300 stores 0x2C then 0x01; 70000 keeps only its low 16 bits and is stored as
        // 4464.
        header[1] = (byte) ((length >> 8) & 0xFF);
    }

    public MessageType getMessageType() {
        return MessageType.getValueOf(header[3]);
    }

    public void setMessageType(MessageType type) {
        header[3] = type.getValue();
    }

    /**
     * Resets the sequence of this header and the counters of its device type
     */
    public void resetSequence() {
        // Byte 2 must hold a known DeviceType here; otherwise getDeviceType gives null and the
        // counter update throws.
        header[4] = 0x00;
        setSequenceInward(getDeviceType(), 0);
        setSequenceOutward(getDeviceType(), 0);
    }

    /**
     * The sequence of the specific deviceType type
     */
    public int getSequence() {
        return header[4] & 0xFF;
    }

    public void setSequence(int s) {
        // Keeps only the low 8 bits, so 256 is stored as 0.
        header[4] = (byte) s;
    }

    /**
     * A buffer shorter than HEADER_LENGTH is returned unchanged; otherwise only its first 5 bytes
     * are overwritten.
     */
    public byte[] copyHeaderTo(byte[] outPut) {
        if (outPut.length < HEADER_LENGTH) {
            return outPut;
        }
        for (int i = 0; i < HEADER_LENGTH; i++) {
            outPut[i] = header[i];
        }
        return outPut;
    }

    public enum DeviceType {
        /*-----------------------------------------------------------------------------
         3rd Byte of header -> Value (00~FF) for identify the specific device
        -----------------------------------------------------------------------------*/
        MCU((byte) 0x00),
        PRINTER((byte) 0x01),
        CASH_DRAWER((byte) 0x02),
        ROTATION_SENSOR((byte) 0x03),
        USB_INTERNAL((byte) 0x04),
        USBCOM_1((byte) 0x06),
        USBCOM_2((byte) 0x05),
        USBCOM_1_EXT((byte) 0x08),
        USBCOM_2_EXT((byte) 0x09),
        HID((byte) 0x0A),
        SCANNER_MCU((byte) 0x30),
        SCANNER_SSI((byte) 0x31),
        SCANNER_BARCODE((byte) 0x32),
        ;

        private byte value;

        DeviceType(byte v) {
            value = v;
        }

        public final byte getValue() {
            return value;
        }

        /**
         * Linear search over all values; gives null for an unknown byte.
         */
        public static DeviceType getValueOf(byte key) {
            for (DeviceType val : DeviceType.values()) {
                if (Byte.compare(val.getValue(), key) == 0) {
                    return val;
                }
            }
            return null;
        }
    }

    public enum MessageType {
        /*-----------------------------------------------------------------------------
         4th byte of the header -> Identify the type the msg is
        -----------------------------------------------------------------------------*/
        DATA((byte) 0x00),
        ACKNOWLEDGEMENT((byte) 0x01),
        EVENT((byte) 0x02),
        ;
        private byte value;

        MessageType(byte v) {
            value = v;
        }

        public final byte getValue() {
            return value;
        }

        public static MessageType getValueOf(byte key) {
            for (MessageType val : MessageType.values()) {
                if (key == val.getValue()) {
                    return val;
                }
            }
            return null;
        }
    }
}
