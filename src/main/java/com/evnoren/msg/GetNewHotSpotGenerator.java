/*
 * Requests new hotspots, optionally from a numeric listing id, and parses the hotspot reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetNewHotSpotGenerator extends BaseMessageGenerator {
	/**
	 * genMessageReq treats 0 as no listing id.
	 */
	private int listing_id;
	public GetNewHotSpotGenerator(int listing_id) {
		super(MessageTypeList.MM_NEW_HOTSPOT_REQ, MessageTypeList.MM_NEW_HOTSPOT_RES);
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMNewHotspotReq.Builder req = MMPBMsg.MMNewHotspotReq.newBuilder();
		// For example, new GetNewHotSpotGenerator(0) sends a request with no fields set.
		if(listing_id != 0){
			req.setListingId(listing_id);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMNewHotspotRes res = null;
		try {
			res = MMPBMsg.MMNewHotspotRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned if parsing fails.
		return res;
	}

}
