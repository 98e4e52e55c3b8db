/*
 * Sends a follow or unfollow request for one account. The request and reply message types are the
 * same either way; only the type codes given to the base class differ.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class FollowGenerator extends BaseMessageGenerator {
	private String mm_account;
	public FollowGenerator(String mm_account,int type) {
		// The follow codes are the default, and any type other than 1 keeps them.
		super(MessageTypeList.MM_ADD_FOLLOW_REQ, MessageTypeList.MM_ADD_FOLLOW_RES);
		// type 1 sends an unfollow request instead of a follow request
		if(type == 1){
			setType_req(MessageTypeList.MM_DELETE_FOLLOW_REQ);
			setType_resp(MessageTypeList.MM_DELETE_FOLLOW_RES);
		}
		
		this.mm_account = mm_account;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMFollowReq.Builder req = MMPBMsg.MMFollowReq.newBuilder();
		req.setMmAccount(mm_account);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// This remains null if the reply bytes fail to parse.
		MMPBMsg.MMFollowRes res = null;
		try {
			res = MMPBMsg.MMFollowRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
