/*
 * Builds an MMChangePwdReq from the old and new password stored by the constructor, and decodes
 * the reply as MMChangePwdRes, under the MM_MODIFY_PASSWORD_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMChangePwdRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:更改登录密码

public class ModifyPasswordGenerator extends BaseMessageGenerator {
	private String oldpwd = null;
	private String pwd = null;
	
	public ModifyPasswordGenerator(String oldpwd, String pwd) {
		super(MessageTypeList.MM_MODIFY_PASSWORD_REQ, MessageTypeList.MM_MODIFY_PASSWORD_RES);
		this.oldpwd = oldpwd;
		this.pwd = pwd;
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMChangePwdReq.Builder req = MMPBMsg.MMChangePwdReq.newBuilder();

		// Generated protobuf setters throw NullPointerException on null, so both passwords must be
		// non-null.
		req.setPwd(pwd);
		req.setOldPwd(oldpwd);

		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		// A malformed reply is only printed, and null is returned.
		MMChangePwdRes res = null;;
		try {
			res = MMPBMsg.MMChangePwdRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
