/*
 * Logs in through a third-party identity. The request carries the open id and an integer type, and
 * the reply is decoded as the ordinary login response.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMLoginRes;
import com.evnoren.msg.MMPBMsg.MMLoginThirdPartyReq;
import com.evnoren.msg.MMPBMsg.MMLoginThirdPartyReq.Builder;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class ThirdLoginGenerator extends BaseMessageGenerator {
	private String openId;
	private int type;
	public ThirdLoginGenerator(String openId, int type) {
		super(MessageTypeList.MM_LOGIN_THIRD_PARTY_REQ,
				MessageTypeList.MM_LOGIN_THIRD_PARTY_RES);
		this.openId = openId;
		this.type = type;
	}

	@Override
	protected byte[] genMessageReq() {
		Builder req=MMLoginThirdPartyReq.newBuilder();
		// The open id is left unset when it is null; type is always sent.
		if(openId!=null) req.setOpenId(openId);
		req.setType(type);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// The reply reuses MMLoginRes rather than a type specific to third-party login.
		MMLoginRes res=null;
		try {
			res=MMLoginRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
