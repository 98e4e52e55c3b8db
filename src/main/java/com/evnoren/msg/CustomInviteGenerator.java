/*
 * Builds a custom-invite request from six caller-supplied values and decodes the matching reply,
 * under the custom-invite request and response type codes given to the base constructor. The
 * constructor only stores its arguments. genMessageReq copies them into the request message and
 * serializes it, and genMessageResp parses raw reply bytes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class CustomInviteGenerator extends BaseMessageGenerator {
	private String invite_name;
	private String mm_account;
	private String example_image_name;
	private int gift_id;
	private int total_gifts;
	private String leave_word;
	/**
	 * Every String argument must be non-null, because the generated protobuf setters in
	 * genMessageReq reject null.
	 */
	public CustomInviteGenerator(String invite_name,String mm_account,String example_image_name,
			int gift_id,int total_gifts,String leave_word) {
		super(MessageTypeList.MM_CUSTOM_INVITE_REQ, MessageTypeList.MM_CUSTOM_INVITE_RES);
		this.invite_name = invite_name;
		this.mm_account = mm_account;
		this.example_image_name = example_image_name;
		this.gift_id = gift_id;
		this.total_gifts = total_gifts;
		this.leave_word = leave_word;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMCustomInviteReq.Builder req = MMPBMsg.MMCustomInviteReq.newBuilder();
		req.setInviteName(invite_name);
		req.setMmAccount(mm_account);
		req.setExampleImageName(example_image_name);
		req.setGiftId(gift_id);
		req.setTotalGifts(total_gifts);
		req.setLeaveWord(leave_word);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMCustomInviteRes res = null;
		try {
			res = MMPBMsg.MMCustomInviteRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// This is null when the reply bytes fail to parse, after the stack trace is printed.
		return res;
	}
	
}
