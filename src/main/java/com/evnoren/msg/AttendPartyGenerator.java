/*
 * Encodes a party join request with a party id, a picture string and optional description data,
 * and decodes the reply into an MMAttendPartyRes, with the join type codes given to the base
 * class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_PARTY_JOIN_REQ;
import static com.evnoren.msg.MessageTypeList.MM_PARTY_JOIN_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMAttendPartyReq;
import com.evnoren.msg.MMPBMsg.MMAttendPartyRes;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AttendPartyGenerator extends BaseMessageGenerator {
	private String party_id;
	private String pic;
	private MultiData desc;

	public AttendPartyGenerator(String party_id, String pic, MultiData desc) {
		super(MM_PARTY_JOIN_REQ, MM_PARTY_JOIN_RES);
		this.party_id = party_id;
		this.pic = pic;
		this.desc = desc;
	}

	@Override
	protected byte[] genMessageReq() {
		MMAttendPartyReq.Builder req = MMAttendPartyReq.newBuilder();
		req.setPartyId(party_id);
		req.setPic(pic);
		// The description is a MultiData nested as its own serialized bytes and is omitted when
		// null, while the party id and picture are always set.
		if (desc != null)
			req.setDesc(desc.toByteString());
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAttendPartyRes res = null;
		try {
			res = MMAttendPartyRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
