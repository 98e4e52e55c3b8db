/*
 * Callbacks for a TCP session's connect result, received messages, close and session id.
 */
package com.pelvenor.easynet;

public interface TcpHandler
{
    void onConnect(boolean isConnectSuccess);

    void onRecv(long type, byte[] data);

    void onClose();

    void setSessionID(long sessionID);
}
