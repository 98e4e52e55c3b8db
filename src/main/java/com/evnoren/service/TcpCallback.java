/*
 * Result contract for a TCP exchange: success carries serializable data, and failure carries a
 * type code and a message.
 */
package com.evnoren.service;

import java.io.Serializable;

/**
 * TCP连接后的回调。
 */

public interface TcpCallback {

	public void onSuccess(Serializable data);

	public void onFailue(int failType, String msg);
}
