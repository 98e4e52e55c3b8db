/*
 * Requests a page of the party list for an account and decodes the generic list reply, with the
 * same request layout as the album list generator.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetUserPartyListGenerator extends BaseMessageGenerator {
	private String mm_account;
	private int listing_id;
	public GetUserPartyListGenerator(String mm_account,int listing_id) {
		super(MessageTypeList.MM_PARTY_LIST_REQ, MessageTypeList.MM_PARTY_LIST_RES);
		this.mm_account = mm_account;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMGetListReq.Builder req = MMPBMsg.MMGetListReq.newBuilder();
		// Each page holds 20 entries, and the type is fixed at 0.
		req.setCount(20);
		req.setMmAccount(mm_account);
		// A listing_id of 0 is treated as absent and is not sent.
		if(listing_id != 0){
			req.setListingId(listing_id);
		}
		req.setType(0);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMGetListRes res = null;
		try {
			res = MMPBMsg.MMGetListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned on parse failure.
		return res;
	}

}
