/*
 * Packs the voucher id and item id into an MMVotesReq and decodes the reply as MMVotesRes, under
 * the MM_PARTY_VOTE_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMVotesReq;
import com.evnoren.msg.MMPBMsg.MMVotesRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:投票请求

public class PartyVoteGenerator extends BaseMessageGenerator {
	private int vote_voucher_id;
	private String item_id;
	
	public PartyVoteGenerator(int vote_voucher_id, String item_id) {
		super(MessageTypeList.MM_PARTY_VOTE_REQ, MessageTypeList.MM_PARTY_VOTE_RES);
		this.vote_voucher_id = vote_voucher_id;
		this.item_id = item_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMVotesReq.Builder req = MMVotesReq.newBuilder();
		
		req.setVoteVoucherId(vote_voucher_id);
		// item_id is set without a null check, so it must be non-null or the generated setter
		// throws.
		req.setItemId(item_id);
		
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// Null is returned when the reply cannot be parsed.
		MMVotesRes res = null;;
		try {
			res = MMVotesRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
