package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;

/**
 * Message Builder class, Use as a base class to build your own messages
 */
public abstract class PowaMsg {
    private static String TAG = "PowaMsg";

    /** Base class event callback */
    public interface Event {

        /**
         * Callback for when a message is received
         * @param header The header of the received message
         * @param data The data of the received message
         */
        public void onEvent(PowaMsgHeader header, byte[] data);

        /**
         * Callback for when an error occurred
         * @param errorMessage The error message
         */
        public void onError(String errorMessage);
    }

    /** The event object to be used to report events */
    protected Event event;

    /** The header object of the message to build */
    public PowaMsgHeader header;

    /** The data chunks being built for the message */
    public ArrayList<byte[]> dataChunks;

    /** The message data to send */
    public byte[] data;

    /** The size of each chunk being built for the message */
    public int totalChunk;

    /** The constant chunk size for a message to be built */
    protected final int TOTAL_CHUNK = 250;

    /** Connection object to handle connections */
    protected PowaDriverConn connection;

    /** Timeout message object for the message */
    protected TimeoutThread timeoutTimer = null;

    /** Timeout in MS of the message object */
    public int timeout;

    /** Flag to check if this is the last part of the object */
    public boolean isLast = false;

    /** Flag to check if the message is in process of sending */
    public boolean isSending = false;

    /** The current build chunk being built */
    public int currentChunk = 0;

    /** The message has a sequence or not */
    public boolean hasSequence = false;

    /** Delay before sending the next chunk */
    private int delay = 0;

    /** Whether the last sent chunk has been acknowledged */
    protected boolean hasAck = false;

    /** Does your message have a callback when it finishes, or should the message be immediately cleared when the last chunk is sent */
    public boolean hasCallback;

    /** The availability of your message, chunks are only sent while it is available */
    protected boolean isAvailable;
    /**
     * 0 means no sent chunk is waiting for a reply, and onReceive resets it to 0.
     */
    protected long lastSendTime = 0;

    /**
     * Constructor
     * @param connection connection handler to the Powa Cable
     */
    public PowaMsg(PowaDriverConn connection) {
        header = new PowaMsgHeader();
        // Each chunk carries at most 250 data bytes plus 5 header bytes.
        totalChunk = TOTAL_CHUNK;
        this.connection = connection;
        hasCallback = true;
        timeout = 1000;
        header.setMessageType(PowaMsgHeader.MessageType.DATA);
        isAvailable = true;
    }

    /**
     * Get the last timestamp that a message was sent
     * @return Last timestamp message was sent
     */
    public long getLastSendTime() {
        return lastSendTime;
    }

    /**
     * Set Delay between chunk sends
     * @param delay delay in milliseconds
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Retrieves the current delay in between chunk sends
     * @return delay in milliseconds
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Set the event receiver callback for the message
     * @param pme PowaMsg Event object to set
     */
    public void setEventReceiver(PowaMsg.Event pme) {
        event = pme;
    }

    /**
     * Check if the message has already been sent/received and is sending chunks
     * @return True if already sending
     */
    public boolean isSending() {
        return isSending;
    }

    /**
     * Retrieve the availability of the message
     * @return True if available
     */
    public boolean getAvailability() {
        return isAvailable;
    }

    /**
     * Set the availability of the message
     * @param avail new availability for the message to set
     */
    public void setAvailability(boolean avail) {
        isAvailable = avail;

        // sendChunk reads dataChunks, so set this to true only after sendData has built chunks.
        // Sending resumes at currentChunk.
        if (isAvailable) {
            sendChunk();
        }
    }

    /**
     * Callback when a message is received
     * @param data data from the callback
     */
    public void onReceive(byte[] data) {
        try {
            // Any incoming data counts as the reply to the last sent chunk.
            lastSendTime = 0;
            stopTimeout();
            if (hasSequence) {
                // Inbound sequence counters are kept per device type, not per message.
                PowaMsgHeader.incSequenceIn(header.getDeviceType());
            }

            hasAck = true;

            // The reply is recorded even while paused. Sending resumes through
            // setAvailability(true).
            if (!isAvailable) {
                return;
            }

            if (!isLast) {
                try {
                    // The delay blocks the thread that delivered the reply.
                    Thread.sleep(delay);
                } catch (Exception e) {
                }
                sendChunk();
            } else {
                // reset runs before dataReceived and leaves isAvailable false, so a reused message
                // sends nothing until setAvailability(true).
                reset();
                dataReceived(data);
            }
        } catch (Exception e) {
            // Any exception abandons the whole message.
            this.reset();
        }
    }

    /**
     * Callback when a response to the last chunk is received, after the message has been reset
     * @param data Data from the callback
     */
    abstract public void dataReceived(byte[] data);

    /**
     * Sends the message data
     */
    public void send() {
        try {
            sendData(data);
        } catch (Exception e) {
            this.reset();
        }
    }

    /**
     * Reset the sending state of the message and mark it as unavailable
     */
    public void reset() {
        isLast = true;
        isSending = false;
        isAvailable = false;
        currentChunk = 0;
        dataChunks = null;
    }

    /**
     * Retrieve data only from the message
     * @param dataAll Message to extract data from
     * @return Raw message data without the header information
     */
    static public byte[] getOnlyData(byte[] dataAll) {
        // The first 5 bytes are the header. An 8-byte input gives 3 data bytes, and 5 bytes or
        // fewer gives an empty array.
        if (dataAll.length <= 5) {
            return new byte[0];
        }

        byte[] data = new byte[dataAll.length - 5];
        for (int i = 5; i < dataAll.length; i++) {
            data[i - 5] = dataAll[i];
        }
        return data;
    }

    /**
     * Send a data packet, handles splitting very large packets if needed
     * @param data data to send
     */
    public void sendData(byte[] data) {
        // Only DATA messages are marked as sending, and acknowledgements are not.
        if (header.getMessageType().equals(PowaMsgHeader.MessageType.DATA)) {
            isSending = true;
        }

        currentChunk = 0;
        totalChunk = TOTAL_CHUNK;
        int chunkSize = totalChunk;
        int totalSize = data.length;

        dataChunks = new ArrayList<byte[]>();

        if (totalSize == 0) {
            // An empty payload still sends one chunk holding only the 5 header bytes.
            byte[] emptyByte = new byte[5];
            dataChunks.add(emptyByte);
            sendChunk();
            return;
        }

        int i = 0;
        // This collects full chunks. For 600 bytes the loop runs while i < 351, giving chunks at 0
        // and 250, then 600 % 250 = 100 bytes from offset 500 are added below.
        for (i = 0; i < (totalSize - chunkSize + 1); ) {
            byte[] chunk = this.copyOfRange(data, i, i + chunkSize);
            dataChunks.add(chunk);
            i += chunkSize;
        }

        if ((totalSize % chunkSize) != 0) {
            byte[] lastChunk = this.copyOfRange(data, totalSize - (totalSize % chunkSize), totalSize);
            dataChunks.add(lastChunk);
        }

        sendChunk();
    }

    /**
     * Send the current chunk from the list of chunks
     */
    public void sendChunk() {
        // isLast stays false until the final chunk actually goes out.
        isLast = false;
        if (!isAvailable) {
            return;
        }

        int totalChunkToSend = dataChunks.size();

        // An out-of-range currentChunk sends nothing.
        if (currentChunk >= 0 && currentChunk < totalChunkToSend) {
            byte[] sendByte = dataChunks.get(currentChunk);
            long length = sendByte.length;

            // The length is the whole chunk array including the 5 reserved bytes, so a full chunk
            // gives 255.
            header.setLength(length);
            // The outward sequence is read first and advanced only for messages with hasSequence.
            header.setSequence(PowaMsgHeader.getSequenceOutward(header.getDeviceType()));
            sendByte = header.copyHeaderTo(sendByte);

            if (hasSequence) {
                PowaMsgHeader.incSequenceOut(header.getDeviceType());
            }

            // currentChunk moves past the chunk before it is sent, and resendChunk relies on this.
            currentChunk++;
            if (currentChunk >= dataChunks.size()) {
                isLast = true;
            }

            stopTimeout();

            // Index 5 is the first byte after the 5-byte header.
            if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU) && sendByte.length >= 6 &&
                    sendByte[5] == 4) {
                // No timeout for MCU messages whose first data byte is 4
            } else {
                startTimeout();
            }

            String txData = String.valueOf(Hex.encodeHex(sendByte));
            PowaLog.getInstance().log(TAG, "Data to send: " + "(" + txData + ") ");

            // hasAck is cleared before sending, so a reply arriving during send is not overwritten
            // afterwards.
            hasAck = false;
            connection.send(sendByte);
            lastSendTime = System.currentTimeMillis();

            // Only single-chunk messages without a callback are cleared immediately. Multi-chunk
            // ones still wait for a reply to each chunk.
            if (totalChunkToSend == 1 && hasCallback == false) {
                isLast = true;
                reset();
            }
        }
    }

    /**
     * Copies a range of bytes from an array, leaving room for the header
     * @param source Array to copy data from
     * @param from Start location to copy from
     * @param to End location to copy from
     * @return byte array of the copied data
     */
    public byte[] copyOfRange(byte[] source, int from, int to) {
        // from is inclusive and to is exclusive, with 5 leading bytes left for the header. Copying
        // 100 bytes gives a 105-byte array.
        byte[] data = new byte[(to - from) + 5];
        int start = 5;
        for (int i = from; i < to; i++) {
            data[start++] = source[i];
        }
        return data;
    }

    /**
     * Resend the chunk
     */
    protected void resendChunk() {
        PowaLog.getInstance().log(TAG, this.toString());
        // Steps back to the chunk just sent. Called before any send, it gives -1 and sendChunk
        // sends nothing.
        currentChunk--;
        sendChunk();
    }

    /**
     * Hook for starting a data resend timeout, does nothing by default
     */
    public void startTimeout() {
    }

    /**
     * Send the error event
     * @param errorMessage error message to send
     */
    private void sendError(String errorMessage) {
        timeoutTimer = null;

        if (event != null) {
            event.onError(errorMessage);
        }
    }

    /**
     * Stops data resend timeout
     */
    public void stopTimeout() {
        // Can be called when no timer is running.
        if (timeoutTimer != null) {
            PowaLog.getInstance().log(TAG, "Timer stopped");
            timeoutTimer.stop();
            // Clearing the field makes later calls do nothing.
            timeoutTimer = null;
        }
    }
}
