/*
 * Serializable description of one request: request and response type codes, a callback action name
 * and a raw payload. startSend hands the request type and payload to EasyNetHelper on the given
 * session.
 */
package com.evnoren.service;

import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.TcpRespond;

import java.io.Serializable;

/**
 * 任务
 */

public class TcpTask implements Serializable {

	public long type_req;
	public long type_res;

	public String callbackAction;

	public byte[] data;

	public void startSend(long typeSessionId) {
		EasyNetHelper.TcpRequest(typeSessionId, type_req, data,
				new TcpRespond() {
					@Override
					public void onRecvRespond(long type, byte[] data) {
					}
				});
		
		
	}

}
