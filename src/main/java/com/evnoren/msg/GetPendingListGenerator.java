/*
 * Requests the pending-invite detail for an action id, optionally narrowed by a listing id, and
 * decodes the pending-invite detail reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetPendingListGenerator extends BaseMessageGenerator {
	private String action_id;
	private String listing_id;

	public GetPendingListGenerator(String action_id, String listing_id) {
		super(MessageTypeList.MM_PENDING_DETAIL_REQ,
				MessageTypeList.MM_PENDING_DETAIL_RES);
		this.action_id = action_id;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.PendingInviteDetailReq.Builder req = MMPBMsg.PendingInviteDetailReq
				.newBuilder();
		// action_id must be non-null; only listing_id is guarded.
		req.setActionId(action_id);
		// A null listing_id sends the action id alone; for example, ("x", null) produces a request
		// with one field set.
		if (listing_id != null) {
			req.setListingId(listing_id);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.PendingInviteDetailRes res = null;
		try {
			res = MMPBMsg.PendingInviteDetailRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned for bytes that cannot be decoded.
		return res;
	}

}
