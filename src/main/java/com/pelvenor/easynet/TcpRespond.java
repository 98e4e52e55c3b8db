/*
 * Single callback receiving a reply's message type and payload.
 */
package com.pelvenor.easynet;

public interface TcpRespond
{
    void onRecvRespond(long type, byte[] data);
}
