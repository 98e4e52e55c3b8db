/*
 * Requests all items of one party by action id, with an optional listing id, and parses the
 * party-all reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetAllPartyGenerator extends BaseMessageGenerator {
	private String actionId;
	private String listing_id;

	public GetAllPartyGenerator(String actionId, String listing_id) {
		super(MessageTypeList.MM_PARTY_ALL_ITEMS_REQ,
				MessageTypeList.MM_PARTY_ALL_ITEMS_RES);
		this.actionId = actionId;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMPartyAllReq.Builder req = MMPBMsg.MMPartyAllReq.newBuilder();
		req.setActionId(actionId);
		// A null listing_id is skipped because protobuf setters reject null. actionId has no such
		// check, so it must be non-null.
		if (listing_id != null) {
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
		// Null here means the bytes could not be parsed.
		return res;
	}

}
