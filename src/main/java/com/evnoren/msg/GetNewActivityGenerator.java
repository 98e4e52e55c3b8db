/*
 * Requests new activities, optionally from a given listing id, and decodes the new-activities
 * reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetNewActivityGenerator extends BaseMessageGenerator {
	private String listing_id;
	/**
	 * listing_id may be null, which genMessageReq treats as absent.
	 */
	public GetNewActivityGenerator(String listing_id) {
		super(MessageTypeList.MM_NEW_ACTIVITIES_REQ, MessageTypeList.MM_NEW_ACTIVITIES_RES);
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMNewActivitiesReq.Builder req = MMPBMsg.MMNewActivitiesReq.newBuilder();
		// With a null listing_id, the request is built with no fields set.
		if(listing_id != null){
			req.setListingId(listing_id);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMNewActivitiesRes res = null;
		try {
			res = MMPBMsg.MMNewActivitiesRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null means the reply bytes were malformed.
		return res;
	}

}
