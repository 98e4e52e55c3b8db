/*
 * Sends the user's profile details as a complete-registration request under the set-user-info
 * message types. It decodes the matching reply for the base class to pass to its callback.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMCompleteRegInfoReq;
import com.evnoren.msg.MMPBMsg.MMCompleteRegInfoReq.Builder;
import com.evnoren.msg.MMPBMsg.MMCompleteRegInfoRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class SetUserInfoGenerator extends BaseMessageGenerator {
	private String nickname;
	private int gender;
	private int age;
	private String horoscope;
	private String birthday;
	private String header_image_name;
	private String city;
	public SetUserInfoGenerator(String nickname, int gender, int age,
			String horoscope, String birthday, String header_image_name,
			String city) {
		super(MessageTypeList.MM_SET_USER_INFO_REQ,
				MessageTypeList.MM_SET_USER_INFO_RES);
		this.nickname = nickname;
		this.gender = gender;
		this.age = age;
		this.horoscope = horoscope;
		this.birthday = birthday;
		this.header_image_name = header_image_name;
		this.city = city;
	}
	@Override
	protected byte[] genMessageReq() {
		Builder req=MMCompleteRegInfoReq.newBuilder();
		// String fields are set only when non-null, because generated protobuf setters reject
		// null. A skipped string keeps the protobuf default. Gender and age are ints and are
		// always set; nothing marks them as absent, so 0 is sent like any other value.
		if(nickname!=null) req.setNickname(nickname);
		req.setGender(gender);
		req.setAge(age);
		if(horoscope!=null) req.setHoroscope(horoscope);
		if(birthday!=null) req.setBirthday(birthday);
		if(header_image_name!=null) req.setHeaderImageName(header_image_name);
		if(city!=null) req.setCity(city);
		return req.build().toByteArray();
	}
	@Override
	protected Serializable genMessageResp(byte[] data) {
		// If the bytes fail to parse, the stack trace is printed and null is returned. The base
		// class then passes that null to callback.onSuccess.
		MMCompleteRegInfoRes res=null;
		try {
			res=MMCompleteRegInfoRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
