/*
 * Encodes a nickname change request with the single nickname field and decodes the reply into an
 * MMChangeNickNameRes, passing the nickname change type codes to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_CHANGE_NICKNAME_REQ;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMChangeNickNameReq;
import com.evnoren.msg.MMPBMsg.MMChangeNickNameRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class ChangeNicknameGenerator extends BaseMessageGenerator {
	private String nickname;

	public ChangeNicknameGenerator(String nickname){
		super(MM_CHANGE_NICKNAME_REQ, MessageTypeList.MM_CHANGE_NICKNAME_RES);
		this.nickname = nickname;
	}
	
	@Override
	protected byte[] genMessageReq() {
		MMChangeNickNameReq.Builder req = MMChangeNickNameReq.newBuilder();
		req.setNickname(nickname);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMChangeNickNameRes res = null;
		try {
			res = MMChangeNickNameRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// On a parse failure the stack trace is printed and null is returned, so callers must
		// check for null.
		return res;
	}

}
