/*
 * Builds a wish request for one action, carrying a MultiData payload, and decodes the wish reply.
 * The base class sends the bytes and hands the decoded reply to the registered callback. A type of
 * 1 switches to the invitation-wish message pair instead of the album-wish pair.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMWishReq;
import com.evnoren.msg.MMPBMsg.MMWishReq.Builder;
import com.evnoren.msg.MMPBMsg.MMWishRes;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class SetMyWishGenerator extends BaseMessageGenerator {
	private String action_id;
	private MultiData message;

	public SetMyWishGenerator(int type,String action_id, MultiData message) {
		super(MessageTypeList.MM_ALBUM_WISH_REQ,
				MessageTypeList.MM_ALBUM_WISH_RES);
		// Only 1 changes the pair. Zero or any other value keeps the album wish types passed to
		// super above.
		if(type==1){
			setType_req(MessageTypeList.MM_ALBUM_INVITATION_WISH_REQ);
			setType_resp(MessageTypeList.MM_ALBUM_INVITATION_WISH_RES);
		}
		this.action_id = action_id;
		this.message = message;
	}
	@Override
	protected byte[] genMessageReq() {
		Builder req=MMWishReq.newBuilder();
		req.setActionId(action_id);
		// The MultiData is embedded as serialized bytes, so message must be non-null here.
		req.setMessage(message.toByteString());
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMWishRes res=null;
		try {
			res=MMWishRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
