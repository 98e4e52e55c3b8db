/*
 * Requests the single-photo page for one action id and decodes the reply. The base class handles
 * sending, checking the envelope and dispatching to the callback around these two methods.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMSinglePhotoPageReq;
import com.evnoren.msg.MMPBMsg.MMSinglePhotoPageReq.Builder;
import com.evnoren.msg.MMPBMsg.MMSinglePhotoPageRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class SinglePhotoPageGenerator extends BaseMessageGenerator {
	private String action_id;

	public SinglePhotoPageGenerator(String action_id) {
		super(MessageTypeList.MM_SINGLE_PHOTO_PAGE_REQ,
				MessageTypeList.MM_SINGLE_PHOTO_PAGE_RES);
		this.action_id = action_id;
	}

	@Override
	protected byte[] genMessageReq() {
		Builder req = MMSinglePhotoPageReq.newBuilder();
		// There is no null check here, so action_id must be non-null before the request is built.
		req.setActionId(action_id);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// Stays null when the reply fails to parse.
		MMSinglePhotoPageRes res = null;
		try {
			res = MMSinglePhotoPageRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
