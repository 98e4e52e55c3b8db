/*
 * Sends an action id and an optional listing id in the same party-all request message that
 * GetAllPartyGenerator uses, but under the party top-10 type codes, and parses the same party-all
 * reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetPartyListDetailGenerator extends BaseMessageGenerator{
	private String action_id;
	private String listing_id;
	public GetPartyListDetailGenerator(String action_id,String listing_id) {
		super(MessageTypeList.MM_PARTY_TOP10_REQ,MessageTypeList.MM_PARTY_TOP10_RES);
		this.action_id = action_id;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMPartyAllReq.Builder req = MMPBMsg.MMPartyAllReq.newBuilder();
		req.setActionId(action_id);
		// A null listing_id leaves the field out, since protobuf setters reject null.
		if(listing_id != null){
			req.setListingId(listing_id);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMPartyAllRes res = null;
		try {
			res = MMPBMsg.MMPartyAllRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned on parse failure.
		return res;
	}

}
