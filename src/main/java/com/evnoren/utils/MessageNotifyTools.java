package com.evnoren.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evnoren.entitys.MessageNotifyEntity;
import com.evnoren.msg.MMPBMsg;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class MessageNotifyTools {
	public static final String MESSAGE_ID_SYSTEM = "system";
	public static final String MESSAGE_ID_COMMENT = "comment";
	public static final String TAG_NOTIFICATION = "_notification";
	private static MessageNotifyTools instance;
	private HashMap<String, MessageNotifyEntity> msgs;
	public static MessageNotifyTools getInstance(){
		if(instance == null){
			instance = new MessageNotifyTools();
		}
		return instance;
	}
	
	public MessageNotifyTools(){
		loadCache();
		if(msgs == null){
			msgs = new HashMap<String, MessageNotifyEntity>();
		}
	}
	
	public void addNotification(Context context,int msgId,String title,String msg,boolean couldSound,Serializable data,Class<?> cls){
		Intent intent = new Intent(context, cls);
		if(data != null){
			intent.putExtra("msg", data);
		}
		NotificationUtils.createNotify(context, title, msg, intent, couldSound, msgId);
	}
	
	public void addBroadcast(Context context,int msgId,Serializable data,String action){
		addMessage(action, msgId);
		Intent intent = new Intent(action);
		if(data != null){
			intent.putExtra("data", data);
		}
		context.sendBroadcast(intent);
	}
	
	public void addSystemMessage(Context context){
		addMessage(MESSAGE_ID_SYSTEM, 1000);
		Intent intent = new Intent("_msg_add_action");
		intent.putExtra("id", MESSAGE_ID_SYSTEM);
		context.sendBroadcast(intent);
	}
	
	public void addCommentMessage(Context context){
		addMessage(MESSAGE_ID_COMMENT, 1001);
		Intent intent = new Intent("_msg_add_action");
		intent.putExtra("id", MESSAGE_ID_COMMENT);
		context.sendBroadcast(intent);
	}
	
	public void addChatRecord(Context context,MMPBMsg.MMMsgForward msg){
		addMessage(msg.getFromUser().getMmAccount(), msg.getMsgId());
		Intent intent = new Intent("_msg_add_action");
		intent.putExtra("id", msg.getFromUser().getMmAccount());
		intent.putExtra("data", msg);
		context.sendBroadcast(intent);
	}
	
	private void addMessage(String tag,int msgId){
		if(!msgs.containsKey(tag)){
			MessageNotifyEntity msg = new MessageNotifyEntity();
			msg.tag = tag;
			msg.msgId = msgId;
			msg.count = 1;
			msgs.put(tag,msg);
			saveCache();
		}
	}
	
	public void deleteMessage(String tag){
		if(msgs != null){
			msgs.remove(tag);
			saveCache();
		}
	}
	
	public boolean hasNewMessage(String tag){
		return msgs == null ? false : msgs.containsKey(tag);
	}
	
	public boolean hasNotifyNow(){
		return msgs.size() > 0;
	}
	
	private void saveCache(){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = gson.toJson(msgs);
		SharedPreferenceTool.putValue("messageNotify",json);
	}
	
	public void loadCache(){
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String json = SharedPreferenceTool.getValue("messageNotify");
		if(json != null){
			Type type = new TypeToken<HashMap<String,MessageNotifyEntity>>(){}.getType();
			msgs = gson.fromJson(json, type);
		}
	}

}
