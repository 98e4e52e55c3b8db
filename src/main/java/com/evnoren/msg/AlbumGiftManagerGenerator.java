/*
 * Encodes an album gift list request and decodes the reply into an MMAlbumAllGiftsRes, passing the
 * gift list type codes to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_ALBUM_GIFT_LIST_REQ;
import static com.evnoren.msg.MessageTypeList.MM_ALBUM_GIFT_LIST_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMAlbumAllGiftsReq;
import com.evnoren.msg.MMPBMsg.MMAlbumAllGiftsRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AlbumGiftManagerGenerator extends BaseMessageGenerator {
	private String action_id;
	private String listing_id;

	public AlbumGiftManagerGenerator(String action_id, String listing_id) {
		super(MM_ALBUM_GIFT_LIST_REQ, MM_ALBUM_GIFT_LIST_RES);
		this.action_id = action_id;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMAlbumAllGiftsReq.Builder req = MMAlbumAllGiftsReq.newBuilder();
		// The action id is set unconditionally, while the listing id is added only when non-null.
		req.setActionId(action_id);
		if (listing_id != null) {
			req.setListingId(listing_id);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAlbumAllGiftsRes res = null;
		try {
			res = MMAlbumAllGiftsRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// A parse failure prints the stack trace and returns null instead of throwing.
		return res;
	}

}
