/*
 * Runs the life cycle shared by every request. The constructor gives the instance a random
 * callback id. sendRequest registers the caller's callback under that id and adds the generator to
 * TcpTaskUtils. sendReq serializes the request through the subclass and sends it with
 * EasyNetHelper. Replies come back to recieveRes, which posts to MengApplication.handler, unwraps
 * the general envelope, reports success or failure, and removes the callback.
 */
package com.evnoren.msg.utils;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.service.TcpTaskUtils;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.TcpRespond;

import java.io.Serializable;

public abstract class BaseMessageGenerator implements Serializable {
	private long type_req;
	private long type_resp;
	private String callbackId;

	public BaseMessageGenerator(long type_req, long type_resp) {
		this.type_req = type_req;
		this.type_resp = type_resp;
		// Each instance gets its own UUID key, so separate requests keep separate callback
		// entries.
		callbackId = TcpCallbackList.getInstance().createCallbackId();
	}

	public void sendReq(long typeSessionId) {
		byte[] data = genMessageReq();
		EasyNetHelper.TcpRequest(typeSessionId, type_req, data, new TcpRespond() {

			@Override
			public void onRecvRespond(long type, byte[] data) {
				recieveRes(type, data);
			}
		});
	}

	protected abstract byte[] genMessageReq();

	public void callbackFailue() {
		MengApplication.handler.post(new Runnable() {

			@Override
			public void run() {
				// Reports code -1 with a fixed user-facing connection-failure text. Unlike
				// recieveRes, this does not remove the callback entry.
				TcpCallbackList.getInstance().getTcpCallback(callbackId).onFailue(-1, "连接失败，请确认您的手机有连入移动互联网。");
			}
		});
	}

	public void recieveRes(final long type, final byte[] respData) {
		MengApplication.handler.post(new Runnable() {

			@Override
			public void run() {
				TcpCallback callback = TcpCallbackList.getInstance()
						.getTcpCallback(callbackId);
				try {
					// Every reply is wrapped in MMGeneralRes. Error code 0 means the content holds
					// the subclass payload. Any other code goes to onFailue with the server's code
					// and description.
					MMPBMsg.MMGeneralRes res = MMPBMsg.MMGeneralRes.parseFrom(respData);
					if (callback != null) {
						if (res.getErrorCode() == 0) {
							Serializable dataRes = genMessageResp(res
									.getContent().toByteArray());
							callback.onSuccess(dataRes);
						} else {
							callback.onFailue(res.getErrorCode(),
									res.getErrorDesc());
						}
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					if (callback != null)
						callback.onFailue(-1, "Parse PB Error!");
				} finally {
					// Runs on every outcome, so finished callbacks do not stay in the map.
					TcpCallbackList.getInstance().removeCallback(callbackId);
				}
			}
		});

	}

	protected abstract Serializable genMessageResp(byte[] data);

	public void sendRequest(Context context, TcpCallback callback) {

		try {
			// The callback is stored before the task is added, so it is already in the map when a
			// reply is dispatched.
			TcpCallbackList.getInstance().putTcpCallback(callbackId, callback);
			TcpTaskUtils.getInstance().addTask(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getType_req() {
		return type_req;
	}

	public void setType_req(long type_req) {
		this.type_req = type_req;
	}

	public long getType_resp() {
		return type_resp;
	}

	public void setType_resp(long type_resp) {
		this.type_resp = type_resp;
	}
}
