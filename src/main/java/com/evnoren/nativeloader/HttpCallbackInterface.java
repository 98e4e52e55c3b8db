/*
 * Receives a request's final state and its progress, keyed by request id.
 */
package com.evnoren.nativeloader;

public interface HttpCallbackInterface {
	
	void onFinish(long requestId, long state);
	
	void onProcess(long requestId, long current,long total);
	
}
