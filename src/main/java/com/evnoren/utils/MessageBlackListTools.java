package com.evnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.msg.MMPBMsg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MessageBlackListTools {
	private static final String NAME = "black_";
	private Context context;
	public MessageBlackListTools(Context context){
		this.context = context;
	}
	
	public List<MMPBMsg.MMSimpleUserInfo> getBlacks(){
		SharedPreferences preference = context.getSharedPreferences(NAME + MengApplication.getMMAccount(), Context.MODE_PRIVATE);
		List<MMPBMsg.MMSimpleUserInfo> users = new ArrayList<MMPBMsg.MMSimpleUserInfo>();
		for(String key:preference.getAll().keySet()){
			try {
				users.add(MMPBMsg.MMSimpleUserInfo.parseFrom(ByteString.copyFrom(preference.getString(key, null), StandardCharsets.ISO_8859_1)));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return users;
	}
	
	public void addBlack(MMPBMsg.MMSimpleUserInfo user){
		SharedPreferences preference = context.getSharedPreferences(NAME + MengApplication.getMMAccount(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(user.getMmAccount(), user.toByteString().toString(StandardCharsets.ISO_8859_1));
		edit.commit();
	}
	
	public boolean isInBlack(String account){
		SharedPreferences preference = context.getSharedPreferences(NAME + MengApplication.getMMAccount(), Context.MODE_PRIVATE);
		return account != null ? preference.contains(account) : false;
	}
	
	public void deleteBlack(String account){
		SharedPreferences preference = context.getSharedPreferences(NAME + MengApplication.getMMAccount(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.remove(account);
		edit.commit();
	}
	
}
