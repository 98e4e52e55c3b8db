/*
 * Sends a contact-list request whose only content is the integer type given to the constructor,
 * and decodes the contact-list reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetContactsGenerator extends BaseMessageGenerator {
	private int type;
	public GetContactsGenerator(int type) {
		super(MessageTypeList.MM_CONTACT_LIST_REQ, MessageTypeList.MM_CONTACT_LIST_RES);
		this.type = type;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMContactListReq.Builder req = MMPBMsg.MMContactListReq.newBuilder();
		// The type is passed through unchecked, so any int is accepted.
		req.setType(type);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMContactListRes res = null;
		try {
			res = MMPBMsg.MMContactListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// This is null when parsing fails, after the stack trace is printed.
		return res;
	}

}
