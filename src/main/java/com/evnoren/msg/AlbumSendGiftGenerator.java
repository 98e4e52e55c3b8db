/*
 * Encodes a send-gift request with a gift id, gift count, target action id and message text, and
 * decodes the reply into an MMGiftsRes. The send-gift type codes go to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_ALBUM_SEND_GIFT_REQ;
import static com.evnoren.msg.MessageTypeList.MM_ALBUM_SEND_GIFT_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMGiftsReq;
import com.evnoren.msg.MMPBMsg.MMGiftsRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AlbumSendGiftGenerator extends BaseMessageGenerator {
	private int gift_id;
	private int total_gifts;
	private String action_id;
	private String leave_words;

	public AlbumSendGiftGenerator(int gift_id, int total_gifts,
			String action_id, String leave_words) {
		super(MM_ALBUM_SEND_GIFT_REQ, MM_ALBUM_SEND_GIFT_RES);
		this.gift_id = gift_id;
		this.total_gifts = total_gifts;
		this.action_id = action_id;
		this.leave_words = leave_words;
	}

	@Override
	protected byte[] genMessageReq() {
		MMGiftsReq.Builder req = MMGiftsReq.newBuilder();
		// All four fields are set on every request; none of them is optional here.
		req.setGiftId(gift_id);
		req.setTotalGifts(total_gifts);
		req.setActionId(action_id);
		req.setLeaveWords(leave_words);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMGiftsRes res = null;
		try {
			res = MMGiftsRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// A reply that does not parse gives null.
		return res;
	}

}
