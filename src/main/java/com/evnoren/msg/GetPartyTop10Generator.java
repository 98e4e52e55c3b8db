/*
 * Sends a party request with an optional account and a party id under the party-main type codes,
 * and parses the party reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetPartyTop10Generator extends BaseMessageGenerator {
	private String mm_acount;
	private int partyId;
	public GetPartyTop10Generator(String mm_account, int partyId) {
		super(MessageTypeList.MM_PARTY_MAIN_REQ, MessageTypeList.MM_PARTY_MAIN_RES);
		this.mm_acount = mm_account;
		this.partyId = partyId;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMPartyReq.Builder req = MMPBMsg.MMPartyReq.newBuilder();
		// The account is optional and null leaves it out, while partyId is always set, even when
		// it is 0.
		if(mm_acount != null){
			req.setMmAcount(mm_acount);
		}
		
		req.setPartyId(partyId);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMPartyRes res = null;
		try {
			res = MMPBMsg.MMPartyRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned when parsing fails.
		return res;
	}
	

}
