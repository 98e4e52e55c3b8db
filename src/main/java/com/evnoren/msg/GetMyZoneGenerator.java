/*
 * Sends a my-zone request containing one account name and parses the my-zone reply. The account is
 * stored at construction and read only when genMessageReq builds the bytes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetMyZoneGenerator extends BaseMessageGenerator {
	private String mm_account;
	public GetMyZoneGenerator(String mm_account) {
		super(MessageTypeList.MM_MY_ZONE_REQ, MessageTypeList.MM_MY_ZONE_RES);
		this.mm_account = mm_account;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMMyZoneReq.Builder req = MMPBMsg.MMMyZoneReq.newBuilder();
		req.setMmAccount(mm_account);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// This is left null if parseFrom throws.
		MMPBMsg.MMMyZoneRes res = null;
		try {
			res = MMPBMsg.MMMyZoneRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
