/*
 * Sends a free-vote request for one item id under the party free-vote codes and parses the reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetFreeVoteGenerator extends BaseMessageGenerator {
	private String item_id;
	public GetFreeVoteGenerator(String item_id) {
		super(MessageTypeList.MM_PARTY_FREE_VOTE_REQ, MessageTypeList.MM_PARTY_FREE_VOTE_RES);
		this.item_id = item_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMFreeVoteReq.Builder req = MMPBMsg.MMFreeVoteReq.newBuilder();
		// item_id is set without a null check, so it must be non-null.
		req.setItemId(item_id);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMFreeVoteRes res = null;
		try {
			res = MMPBMsg.MMFreeVoteRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null signals reply bytes that could not be decoded.
		return res;
	}



}
