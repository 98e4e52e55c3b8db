/*
 * Packs the action id and message into an MMReportReq and decodes the reply as MMReportRes, under
 * the MM_REPORT_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMReportReq;
import com.evnoren.msg.MMPBMsg.MMReportRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:举报

public class PhotoReportGenerator extends BaseMessageGenerator {
	private String actionId;
	private String msg;
	
	public PhotoReportGenerator(String actionId, String msg) {
		super(MessageTypeList.MM_REPORT_REQ, MessageTypeList.MM_REPORT_RES);
		this.actionId = actionId;
		this.msg = msg;
	}

	@Override
	protected byte[] genMessageReq() {
		MMReportReq.Builder req = MMReportReq.newBuilder();
		
		req.setActionId(actionId);
		// The report type is fixed at 0, and the constructor offers no way to choose another.
		req.setType(0);
		// actionId and msg are set without a null check, so both must be non-null.
		req.setMessage(msg);
		
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMReportRes res = null;;
		try {
			res = MMReportRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
