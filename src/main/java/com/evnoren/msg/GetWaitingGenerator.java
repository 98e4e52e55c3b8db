/*
 * Requests a page of the waiting list for an account under the waiting-list codes and decodes the
 * generic list reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetWaitingGenerator extends BaseMessageGenerator {
	private String mm_account;
	private int listing_id;

	public GetWaitingGenerator(String mm_account, int listing_id) {
		super(MessageTypeList.MM_GET_WAITING_LIST_REQ,
				MessageTypeList.MM_GET_WAITING_LIST_RES);
		this.mm_account = mm_account;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMGetListReq.Builder req = MMPBMsg.MMGetListReq.newBuilder();
		req.setMmAccount(mm_account);
		// listing_id is sent every time, 0 included, unlike the generators that skip 0.
		req.setListingId(listing_id);
		// The page size is fixed at 20 and the type is fixed at 0.
		req.setCount(20);
		req.setType(0);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMGetListRes res = null;
		try {
			res = MMPBMsg.MMGetListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned when the bytes don't parse.
		return res;
	}

}
