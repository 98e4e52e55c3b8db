/*
 * Serializes a prebuilt MMMsgForward as the MM_MSG_FORWARD request; the reply payload is ignored,
 * because genMessageResp always returns null.
 */
package com.evnoren.msg;

import com.evnoren.msg.MMPBMsg.MMMsgForward;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:发送消息

public class SendMessageGenerator extends BaseMessageGenerator {
	private MMMsgForward msg;
	
	public SendMessageGenerator(MMMsgForward msg) {
		super(MessageTypeList.MM_MSG_FORWARD, MessageTypeList.MM_MSG_FORWARD_REPLY);
		this.msg = msg;
	}

	@Override
	protected byte[] genMessageReq() {
		// The held msg is serialized on each call, so it must be non-null.
		return msg.toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		return null;
	}

}
