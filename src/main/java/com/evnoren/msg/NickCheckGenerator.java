/*
 * Puts the stored nick into an MMNickNameCheckReq and decodes the reply as MMNickNameCheckRes,
 * under the MM_NICK_NAME_CHECK_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMNickNameCheckReq;
import com.evnoren.msg.MMPBMsg.MMNickNameCheckRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:昵称检测请求

public class NickCheckGenerator extends BaseMessageGenerator {
	private String nick = null;
	
	public NickCheckGenerator(String nick) {
		super(MessageTypeList.MM_NICK_NAME_CHECK_REQ, MessageTypeList.MM_NICK_NAME_CHECK_RES);
		this.nick = nick;
	}
	
	@Override
	protected byte[] genMessageReq() {
		MMNickNameCheckReq.Builder req = MMPBMsg.MMNickNameCheckReq.newBuilder();
		
		// There is no null check here, so a null nick makes the generated setter throw
		// NullPointerException.
		req.setNickname(nick);
		
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// This stays null if parsing fails; the exception is only printed.
		MMNickNameCheckRes res = null;
		try {
			res = MMPBMsg.MMNickNameCheckRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}
}
