/*
 * Encodes a sign change request carrying one words string and decodes the reply into an
 * MMChangeSignRes, with the sign change type codes passed to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_CHANGE_SIGN_REQ;
import static com.evnoren.msg.MessageTypeList.MM_CHANGE_SIGN_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMChangeSignReq;
import com.evnoren.msg.MMPBMsg.MMChangeSignRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class ChangeSignGenerator extends BaseMessageGenerator {
	private String words;

	public ChangeSignGenerator(String words){
		super(MM_CHANGE_SIGN_REQ, MM_CHANGE_SIGN_RES);
		this.words = words;
	}
	
	@Override
	protected byte[] genMessageReq() {
		MMChangeSignReq.Builder req = MMChangeSignReq.newBuilder();
		// The words string is the only field and is set as given.
		req.setWords(words);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMChangeSignRes res = null;
		try {
			res = MMChangeSignRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null comes back if parsing fails.
		return res;
	}

}
