/*
 * Encodes an album request keyed by action and listing ids and decodes the reply into an
 * MMAlbumRes, with the album request and response type codes given to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_ALBUM_REQ;
import static com.evnoren.msg.MessageTypeList.MM_ALBUM_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMAlbumReq;
import com.evnoren.msg.MMPBMsg.MMAlbumRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AlbumGenerator extends BaseMessageGenerator {
	private String action_id;
	private String listing_id;

	public AlbumGenerator(String action_id, String listing_id) {
		super(MM_ALBUM_REQ, MM_ALBUM_RES);
		this.action_id = action_id;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMAlbumReq.Builder req = MMAlbumReq.newBuilder();
		// Each id is added only when non-null, so either one may be left out of the message.
		if (action_id != null)
		req.setActionId(action_id);
		if (listing_id != null)
		req.setListingId(listing_id);
		// A count of 20 and a reply count of 3 are fixed on every request, and no constructor
		// argument changes them.
		req.setCount(20);
		req.setReplyCount(3);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAlbumRes res = null;
		try {
			res = MMAlbumRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
