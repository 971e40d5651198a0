/*
 * First-in, first-out queue of byte arrays: put adds at the tail, and getNext removes from the
 * head, returning null when the queue is empty.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import java.util.LinkedList;

public class UsbCommandQueue
{
    private LinkedList<byte[]> commandQueue = new LinkedList<>();

    public UsbCommandQueue(){
        super();
    }

    public byte[] getNext()
    {
        return commandQueue.poll();
    }

    public void put(byte[] command)
    {
        commandQueue.addLast(command);
    }

    public boolean isEmpty()
    {
        return commandQueue.isEmpty();
    }

    public int size()
    {
        return commandQueue.size();
    }
}
