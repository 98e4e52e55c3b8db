/*
 * Builds an MMMyFootPrintReq carrying an optional listing id, and decodes the reply as
 * MMMyFootPrintRes, under the MM_FOOT_PRINT_LIST_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMMyFootPrintReq;
import com.evnoren.msg.MMPBMsg.MMMyFootPrintRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:足迹列表请求

public class MyFootPrintGenerator extends BaseMessageGenerator {
	private String listing_id;
	
	public MyFootPrintGenerator(String listing_id) {
		super(MessageTypeList.MM_FOOT_PRINT_LIST_REQ, MessageTypeList.MM_FOOT_PRINT_LIST_RES);
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMMyFootPrintReq.Builder req = MMPBMsg.MMMyFootPrintReq.newBuilder();
		// Generated setters reject null, so a null listing id leaves the field unset instead of
		// throwing.
		if(listing_id != null) {
			req.setListingId(listing_id);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// On a malformed reply the exception is only printed and null is returned.
		MMMyFootPrintRes res = null;;
		try {
			res = MMPBMsg.MMMyFootPrintRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
