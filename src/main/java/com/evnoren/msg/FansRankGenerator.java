/*
 * Sends one account name in a fans-list request under the fans-rank type codes, and parses the
 * reply as a fans-list response.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class FansRankGenerator extends BaseMessageGenerator {
	private String mm_account;
	public FansRankGenerator(String mm_account) {
		super(MessageTypeList.MM_FANS_RANK_REQ, MessageTypeList.MM_FANS_RANK_RES);
		this.mm_account = mm_account;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMFansListReq.Builder req = MMPBMsg.MMFansListReq.newBuilder();
		req.setMmAccount(mm_account);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// This stays null when parseFrom fails, so callers get null rather than an exception for
		// bytes that cannot be decoded.
		MMPBMsg.MMFansListRes res = null;
		try {
			res = MMPBMsg.MMFansListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
