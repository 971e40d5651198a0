package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

/**
 * Packet checker, invoked whenever data is received over USB;
 * it splits the incoming data into packets (one by one).
 * Packet layout: |-length (byte 0 1)-|---payload---|
 */
public class UsbPacketChecker {
    private static final String TAG = UsbPacketChecker.class.getSimpleName();
    /**
     * Largest packet length accepted, counting the 2 length bytes; onePacket is sized to hold it.
     */
    static final int MAX = 256;
    byte[] onePacket = new byte[MAX];
    int length, tail;
    UsbCommandQueue respQueue;

    public UsbPacketChecker(){
        respQueue = new UsbCommandQueue();
        clean();
    }
    /**
     * Example with length field 5: chunks of 3 and 4 bytes give one 5-byte packet, and the 2 extra
     * bytes start the next packet.
     */
    public void insert(byte[] data,int arriveLen) {
        if(arriveLen <= 0 || arriveLen > data.length)
        {
            return;
        }
        length = getLength();

        // A length greater than MAX would overflow onePacket, so the partial packet is dropped.
        if(length > MAX)
        {
            //The stored length field does not fit into one packet, drop it
            clean();
            return;
        }

        // A zero length means no packet is in progress, so this chunk must begin with the length
        // field.
        if(length==0)
        {
            if(!setLength(data,arriveLen))
            {
                return;
            }
        }

        // Since length is at most MAX and greater than tail plus arriveLen, the copy stays inside
        // onePacket.
        if(length>tail+arriveLen)
        {
            System.arraycopy(data,0,onePacket,tail,arriveLen);
            tail+=arriveLen;
        }
        else if(length==tail+arriveLen)//The arrived data completes the packet exactly
        {
            System.arraycopy(data,0,onePacket,tail,arriveLen);
            byte[] packet = new byte[length];
            System.arraycopy(onePacket,0,packet,0,packet.length);
            respQueue.put(packet);
            clean();
        }
        else //The arrived data completes the packet and starts the next one
        {
            // Bytes still missing from the current packet; the rest of data belongs to the next
            // packet.
            int remainLen = length - tail;
            System.arraycopy(data, 0, onePacket, tail, remainLen);

            byte[] packet = new byte[length];
            System.arraycopy(onePacket, 0, packet, 0, packet.length);
            respQueue.put(packet);
            clean();
            byte[] data2 = new byte[arriveLen - remainLen];
            System.arraycopy(data, remainLen, data2, 0, arriveLen - remainLen);

            // Handles the rest as a new chunk, so several packets in one read are each queued in
            // order.
            insert(data2,arriveLen - remainLen);
        }
    }

    /**
     * Reads the length from the stored bytes 0-1, which stay 0 until the first chunk of a packet
     * is stored.
     */
    private int getLength()
    {
        length = ((onePacket[1] & 0xFF)<<8)|(onePacket[0] & 0xFF);
        return length;
    }

    /**
     * A chunk of one byte gives only the low byte of the length; lengths of 0 or above MAX are
     * refused.
     */
    private boolean setLength(byte[] data, int arriveLen)
    {
        if(arriveLen>=2)
        {
            length = ((data[1]&0xFF)<<8)|(data[0]&0xFF);
        }
        else
        {
            length = (data[0]&0xFF);
        }
        return (length <= MAX && length != 0);
    }
    /**
     * Returns the partial packet received so far and resets, discarding it from the checker.
     */
    public byte[] getOnePacket()
    {
        byte[] ret = new byte[tail];
        System.arraycopy(onePacket,0,ret,0,tail);
        clean();
        return ret;
    }
    public boolean isEmpty()
    {
        return  this.respQueue.isEmpty();
    }
    public byte[] pop()
    {
        return this.respQueue.getNext();
    }

    /**
     * Zeroing bytes 0-1 is what makes getLength report no packet in progress.
     */
    private void clean() {
        tail = 0;length = 0;
        onePacket[0] = onePacket[1] = 0;
    }

}
