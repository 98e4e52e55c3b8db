/*
 * Takes the email and password from the constructor varargs, packs them into an MMRegByEMailReq
 * and decodes MMRegByEMailRes, under the MM_REG_BY_EMAIL_REQ/RES codes.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMRegByEMailReq;
import com.evnoren.msg.MMPBMsg.MMRegByEMailRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

//@desc:邮箱注册请求

public class RegistByEmailGenerator extends BaseMessageGenerator{	
	private String email = null;
	private String password = null;
	
	/**
	 * params needs at least two elements, each turned to text with toString(). Fewer elements
	 * throw ArrayIndexOutOfBoundsException, a null element throws NullPointerException, and extra
	 * elements are ignored.
	 */
	public RegistByEmailGenerator(Object... params){
		super(MessageTypeList.MM_REG_BY_EMAIL_REQ, MessageTypeList.MM_REG_BY_EMAIL_RES);
		email = params[0].toString();
		password = params[1].toString();
	}
	
	@Override
	protected byte[] genMessageReq(){
		MMRegByEMailReq.Builder builder = MMPBMsg.MMRegByEMailReq.newBuilder();
				
		builder.setEmail(email);
		builder.setPasswd(password);
		
		return builder.build().toByteArray();
	}
	
	@Override
	protected Serializable genMessageResp(byte[] data){
		MMRegByEMailRes res = null;
		try {
			res = MMPBMsg.MMRegByEMailRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		return res;
	}
}
