/*
 * Requests party info for one action id under the party-info codes and decodes the party-info
 * reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetPartyRuleGenerator extends BaseMessageGenerator {
	private String action_id;
	public GetPartyRuleGenerator(String action_id) {
		super(MessageTypeList.MM_PARTY_INFO_REQ,MessageTypeList.MM_PARTY_INFO_RES);
		this.action_id = action_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMPartyInfoReq.Builder req = MMPBMsg.MMPartyInfoReq.newBuilder();
		// There is no null check, so action_id must be non-null or this setter throws.
		req.setActionId(action_id);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMPartyInfoRes res = null;
		try {
			res = MMPBMsg.MMPartyInfoRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null means the reply could not be parsed.
		return res;
	}

}
