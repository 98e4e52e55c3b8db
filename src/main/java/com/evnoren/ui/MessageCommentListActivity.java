/*
 * Shows the stored comment messages in a list and lets the user reply to one of them. Tapping an
 * item stores it as the reply target, fills the send bar's hint with the nickname parsed from the
 * item's param4, and opens a bottom popup that holds the send bar. Sending builds a comment for
 * that item's action id, sends it over TCP and reports the outcome in a toast. Each time the
 * screen resumes it clears the "comment" notification and broadcasts a delete action carrying the
 * "comment" id.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.data.MessageHelper;
import com.evnoren.message.MessageCommentAdapter;
import com.evnoren.msg.CommentGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;

import java.io.Serializable;
import java.util.List;

public class MessageCommentListActivity extends BaseActivity implements PublishSendView.OnSendListener,
		AdapterView.OnItemClickListener {
	private ListView list;
	private MessageCommentAdapter adapter;
	private PopBottomMenuView commentMenu;
	private PublishSendView sendView;
	/**
	 * Item last tapped in the list; onItemClick sets it and onSend reads it and then clears it.
	 * onSend uses it without a null check, so each send needs a tap first.
	 */
	private MMPBMsg.MMServiceToGWBroadcastData currentMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_comment_list_activity);
		setTitle("评论及回复");
		setBack();
		list = (ListView) this.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		adapter = new MessageCommentAdapter(this);
		list.setAdapter(adapter);
		List<MMPBMsg.MMServiceToGWBroadcastData> data = MessageHelper.getInstance(this).getCommentMessages();
		adapter.setData(data);
		// The popup is anchored to the list, and the inflated send layout is its only menu item;
		// PublishSendView is built on that same layout, so the send bar is what the popup shows.
		commentMenu = new PopBottomMenuView(list, null);
		View sendLayout = View.inflate(this, R.layout.base_send_layout, null);
		commentMenu.addMenuItem(sendLayout);
		sendView = new PublishSendView(sendLayout);
		sendView.clearBackground();
		sendView.setOnlySendView();
		sendView.setOnSendListener(this);
	}

	@Override
	public void onSend(int type, ByteString data) {
		// A type-1 payload whose UTF-8 text is empty is dropped without feedback; payloads of any
		// other type are sent whatever their data.
		if (type != 1 || data.toStringUtf8().length() != 0) {
			MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
			multi.setType(type);
			multi.setData(data);
			MMPBMsg.MMSimpleUserInfo currentToUser = null;
			String toUserId = null;
			// If param4 does not parse, toUserId stays null and the comment is still built and
			// sent, just without a target account.
			try {
				currentToUser = MMPBMsg.MMSimpleUserInfo.parseFrom(currentMsg.getParam4());
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			if (currentToUser != null) {
				toUserId = currentToUser.getMmAccount();
			}
			CommentGenerator gen = new CommentGenerator(currentMsg.getActionId(), 0, multi.build(), toUserId);
			// The reply target is used once: the send bar closes, and another item must be tapped
			// to set currentMsg before the next send.
			currentMsg = null;
			commentMenu.dismiss();
			gen.sendRequest(this, new TcpCallback() {
				@Override
				public void onSuccess(Serializable obj) {
					Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailue(int code, String msg) {
					Toast.makeText(getApplicationContext(), "评论失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onPreview(int type, ByteString data) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header views, so the click position indexes the adapter directly.
		currentMsg = (MMPBMsg.MMServiceToGWBroadcastData) adapter.getItem(position);
		try {
			// If param4 fails to parse, the popup stays closed but currentMsg keeps the tapped
			// item.
			MMPBMsg.MMSimpleUserInfo currentToUser = MMPBMsg.MMSimpleUserInfo.parseFrom(currentMsg.getParam4());
			sendView.setHint("回复" + currentToUser.getNickname() + "：");
			commentMenu.show();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume, not only on create, clears comments that arrive while the
		// screen is in the background.
		MessageNotifyTools.getInstance().deleteMessage("comment");
		Intent intent = new Intent("_msg_delete_action");
		intent.putExtra("id", "comment");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
