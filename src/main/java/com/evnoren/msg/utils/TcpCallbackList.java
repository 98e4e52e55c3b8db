/*
 * Keeps one shared registry that maps callback ids to TcpCallback objects, so a generator can find
 * its caller's callback when a reply arrives.
 */
package com.evnoren.msg.utils;

import com.evnoren.service.TcpCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TcpCallbackList {

	private static TcpCallbackList instance;

	private Map<String, TcpCallback> callbacks = new HashMap<String, TcpCallback>();

	public static TcpCallbackList getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new TcpCallbackList();
		}
		return instance;
	}

	public String createCallbackId() {
		return UUID.randomUUID().toString();
	}

	public void putTcpCallback(String key, TcpCallback callback) {
		callbacks.put(key, callback);
	}

	public TcpCallback getTcpCallback(String key) {
		return callbacks.get(key);
	}

	public void removeCallback(String key) {
		callbacks.remove(key);
	}
}
