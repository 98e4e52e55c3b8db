/*
 * Packs actionId and an optional MultiData payload into an MMAppreciateReq, and decodes the answer
 * as MMAppreciateRes, under the MM_PARTY_VOTE_REPLY_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMAppreciateReq;
import com.evnoren.msg.MMPBMsg.MMAppreciateRes;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:投票回复

public class PartyVoteFeedbackGenerator extends BaseMessageGenerator {
	private String actionId;
	private MultiData data;
	
	public PartyVoteFeedbackGenerator(String actionId, MultiData data) {
		super(MessageTypeList.MM_PARTY_VOTE_REPLY_REQ, MessageTypeList.MM_PARTY_VOTE_REPLY_RES);
		this.actionId = actionId;
		this.data = data;
	}

	@Override
	protected byte[] genMessageReq() {
		MMAppreciateReq.Builder req = MMAppreciateReq.newBuilder();
		
		req.setActionId(actionId);
		// The MultiData is serialized to a ByteString for the message field, and a null payload
		// leaves that field unset. actionId is set without a check and must be non-null.
		if(data != null)
			req.setMessage(data.toByteString());
		
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAppreciateRes res = null;;
		try {
			// Here data is the received bytes parameter, which shadows the MultiData field; a
			// malformed reply yields null.
			res = MMAppreciateRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
