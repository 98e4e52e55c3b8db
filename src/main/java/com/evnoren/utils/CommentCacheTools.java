/*
 * Holds the user that a comment replies to and builds or sends comments addressed to them. The
 * singleton keeps that target in toUser, so setCurrentComment must run before setCommentInfo or
 * sendComment, and the target stays until it is set again.
 */
package com.evnoren.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.MengApplication;
import com.evnoren.msg.CommentGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;

public class CommentCacheTools {
	private static CommentCacheTools instance;

	/**
	 * Created on first call and shared afterwards, so toUser persists between screens.
	 */
	public static CommentCacheTools getInstance() {
		if (instance == null) {
			instance = new CommentCacheTools();
		}
		return instance;
	}

	/**
	 * 设置当前评论的人
	 * 
	 * @param toUser
	 */
	public void setCurrentComment(MMPBMsg.MMSimpleUserInfo toUser) {
		this.toUser = toUser;
	}

	private MMPBMsg.MMSimpleUserInfo toUser;

	public MMPBMsg.CommentInfo setCommentInfo(int type, ByteString data) {
		MMPBMsg.CommentInfo.Builder comment = MMPBMsg.CommentInfo.newBuilder();
		comment.setFromUser(MengApplication.getSimpleUser());
		if (toUser != null) {
			comment.setToUser(toUser);
		}
		comment.setCreateTimestamp((int) (System.currentTimeMillis() / 1000));
		comment.setListingId("");
		MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
		multi.setType(type);
		multi.setData(data);
		// The body is a serialized MultiData pairing the content type with its raw bytes, the form
		// CommentTools parses.
		comment.setBytes(multi.build().toByteString());
		return comment.build();

	}
	
	public void sendComment(final Context context, String action_id,int mode,int type,ByteString data){
		MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
		multi.setType(type);
		multi.setData(data);
		// With no target set, null goes to CommentGenerator as the recipient.
		String toUserId = null;
		if(toUser != null){
			toUserId = toUser.getMmAccount();
		}
		CommentGenerator gen = new CommentGenerator(action_id, mode, multi.build(), toUserId);
		gen.sendRequest(context, new TcpCallback() {
			
			// Success needs no action; only failures show a toast.
			@Override
			public void onSuccess(Serializable obj) {
			}
			
			@Override
			public void onFailue(int code, String msg) {
				Toast.makeText(context, "评论失败["+code+"]:"+msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
}
