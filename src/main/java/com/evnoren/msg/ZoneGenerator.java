/*
 * Requests the zone of one account and decodes the zone reply, logging the raw reply before
 * parsing it.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMZoneReq;
import com.evnoren.msg.MMPBMsg.MMZoneReq.Builder;
import com.evnoren.msg.MMPBMsg.MMZoneRes;
import com.evnoren.msg.utils.BaseMessageGenerator;
import com.evnoren.utils.LogUtils;

import java.io.Serializable;

public class ZoneGenerator extends BaseMessageGenerator {
	private String mm_account;

	public ZoneGenerator(String mm_account) {
		super(MessageTypeList.MM_ZONE_REQ, MessageTypeList.MM_ZONE_RES);
		this.mm_account = mm_account;
	}

	@Override
	protected byte[] genMessageReq() {
		Builder req = MMZoneReq.newBuilder();
		req.setMmAccount(mm_account);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMZoneRes res = null;
		try {
			// Logs the byte count and the bytes decoded with the default charset. The payload is
			// binary protobuf, so the text is only a rough debugging aid. data must be non-null
			// here, or this line throws before parsing.
			LogUtils.debug("data:" + data.length + ":" + new String(data));
			res = MMZoneRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
