/*
 * Packs the gift id, gift count, action id and leave words into an MMGiftsReq, and decodes the
 * reply as MMGiftsRes, under the MM_SEND_GIFT_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMGiftsReq;
import com.evnoren.msg.MMPBMsg.MMGiftsRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:赠送礼品

public class SendGiftGenerator extends BaseMessageGenerator {
	private int gift_id;
	private int total_gifts;
	private String action_id;
	private String leave_words;
	
	public SendGiftGenerator(int gift_id, int total_gifts, String action_id, String leave_words) {
		super(MessageTypeList.MM_SEND_GIFT_REQ, MessageTypeList.MM_SEND_GIFT_RES);
		this.gift_id = gift_id;
		this.total_gifts = total_gifts;
		this.action_id = action_id;
		this.leave_words = leave_words;
	}

	@Override
	protected byte[] genMessageReq() {
		MMGiftsReq.Builder req = MMPBMsg.MMGiftsReq.newBuilder();
		
		req.setGiftId(gift_id);
		req.setTotalGifts(total_gifts);
		// Both strings are set without a null check, so action_id and leave_words must be non-null
		// or the generated setters throw NullPointerException.
		req.setActionId(action_id);
		req.setLeaveWords(leave_words);
		
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// Null is returned when parsing fails, after the exception is printed.
		MMGiftsRes res = null;
		try {
			res = MMPBMsg.MMGiftsRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
