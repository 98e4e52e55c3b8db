/*
 * Receives connect success, incoming data per request id, and connection close.
 */
package com.evnoren.nativeloader;

public interface TcpHandlerInterface {

	void onRecv(long requestId,byte[]  data);
	
	void onClose();
	
	void onConnect(boolean isSuc);
	
}
