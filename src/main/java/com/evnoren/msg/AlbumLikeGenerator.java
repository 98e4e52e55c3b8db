/*
 * Encodes a like or unlike request for one action id and decodes the reply into an MMLikeRes. The
 * same request and response message types serve both directions, and the constructor picks which
 * pair of type codes the base class uses.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_LIKE_ADD_REQ;
import static com.evnoren.msg.MessageTypeList.MM_LIKE_ADD_RES;
import static com.evnoren.msg.MessageTypeList.MM_LIKE_DELETE_REQ;
import static com.evnoren.msg.MessageTypeList.MM_LIKE_DELETE_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMLikeReq;
import com.evnoren.msg.MMPBMsg.MMLikeRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AlbumLikeGenerator extends BaseMessageGenerator {
	private String action_id;

	public AlbumLikeGenerator(int type, String action_id) {
		super(MM_LIKE_ADD_REQ, MM_LIKE_ADD_RES);
		// Only type 1 switches to the delete codes; 0 or any other value keeps the add codes set
		// by the super call.
		if (type == 1) {
			setType_req(MM_LIKE_DELETE_REQ);
			setType_resp(MM_LIKE_DELETE_RES);
		}
		this.action_id = action_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMLikeReq.Builder req = MMLikeReq.newBuilder();
		req.setActionId(action_id);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMLikeRes res = null;
		try {
			res = MMLikeRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
