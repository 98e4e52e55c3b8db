/*
 * Encodes a change-icon request carrying one icon name and decodes the reply into an
 * MMChangeIconRes. The response type code is referenced through MessageTypeList directly rather
 * than by static import, with the same effect.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_CHANGE_HEAD_REQ;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMChangeIconReq;
import com.evnoren.msg.MMPBMsg.MMChangeIconRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class ChangeIconGenerator extends BaseMessageGenerator {
	private String icon_name;

	public ChangeIconGenerator(String icon_name){
		super(MM_CHANGE_HEAD_REQ, MessageTypeList.MM_CHANGE_HEAD_RES);
		this.icon_name = icon_name;
	}
	
	@Override
	protected byte[] genMessageReq() {
		MMChangeIconReq.Builder req = MMChangeIconReq.newBuilder();
		req.setIconName(icon_name);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMChangeIconRes res = null;
		try {
			res = MMChangeIconRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned when the reply bytes cannot be parsed.
		return res;
	}

}
