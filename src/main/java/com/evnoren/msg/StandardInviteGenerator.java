/*
 * Packs an invitation to another account into a standard-invite request, with a gift id, a gift
 * count and a message. It decodes the standard-invite reply for the base class to deliver to the
 * registered callback.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMStandardInviteReq;
import com.evnoren.msg.MMPBMsg.MMStandardInviteReq.Builder;
import com.evnoren.msg.MMPBMsg.MMStandardInviteRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class StandardInviteGenerator extends BaseMessageGenerator {
	private String invite_type_id;
	private String mm_account;
	private int gift_id;
	private int total_gifts;
	private String leave_word;
	public StandardInviteGenerator(String invite_type_id, String mm_account,
			int gift_id, int total_gifts, String leave_word) {
		super(MessageTypeList.MM_STANDARD_INVITE_REQ,
				MessageTypeList.MM_STANDARD_INVITE_RES);
		this.invite_type_id = invite_type_id;
		this.mm_account = mm_account;
		this.gift_id = gift_id;
		this.total_gifts = total_gifts;
		this.leave_word = leave_word;
	}

	@Override
	protected byte[] genMessageReq() {
		Builder req=MMStandardInviteReq.newBuilder();
		// Unlike SetUserInfoGenerator, every string here is set without a null check.
		// invite_type_id, mm_account and leave_word therefore all need non-null values. gift_id
		// and total_gifts are passed through with no range check.
		req.setInviteTypeId(invite_type_id);
		req.setMmAccount(mm_account);
		req.setGiftId(gift_id);
		req.setTotalGifts(total_gifts);
		req.setLeaveWord(leave_word);
		return req.build().toByteArray();
	}
	@Override
	protected Serializable genMessageResp(byte[] data) {
		// Returned as null if parsing fails.
		MMStandardInviteRes res=null;
		try {
			res=MMStandardInviteRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
