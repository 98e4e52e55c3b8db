/*
 * Builds an expect request for one action id under the thinking-expect message types and parses
 * the expect reply. Sending and callback delivery come from the base class.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMExpectReq;
import com.evnoren.msg.MMPBMsg.MMExpectReq.Builder;
import com.evnoren.msg.MMPBMsg.MMExpectRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class ThinkingWishGenerator extends BaseMessageGenerator {
	private String action_id;

	public ThinkingWishGenerator(String action_id) {
		super(MessageTypeList.MM_THINKING_EXPECT_REQ,
				MessageTypeList.MM_THINKING_EXPECT_RES);
		this.action_id=action_id;
	}

	@Override
	protected byte[] genMessageReq() {
		Builder req=MMExpectReq.newBuilder();
		req.setActionId(action_id);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// Returned as null when parsing fails. The base class still reports that as success, with
		// a null payload.
		MMExpectRes res=null;
		try {
			res=MMExpectRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
