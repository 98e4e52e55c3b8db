/*
 * Message tab: a list of chat sessions from MessageHelper, topped by two fixed header rows that
 * open the system notices and the comment list, each with a dot for unread items. Tapping a
 * session opens ChatRoomActivity; a long press offers delete or block, and both confirmed actions
 * delete the session and reload the adapter. addNotify and deleteNotify let outside code show or
 * hide the dots, or push a new chat message into the list and rebroadcast it to the chat room's
 * action. When no user is logged in, a login screen is requested with code 10021, and a result
 * other than OK sends the home screen to its "discovery" tab.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.data.MessageHelper;
import com.evnoren.message.MessageListAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.MessageBlackListTools;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.VoiceView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	public static final String TAG = "message";
	private ListView list;
	private MessageListAdapter adapter;
	private View systemhHeader;
	private ImageView systemDot;
	private ImageView commentsDot;
	private View commentsHeader;
	private AlertDialog.Builder functionDialog;
	private AlertDialog.Builder deleteDialog;
	private AlertDialog.Builder stopDialog;
	private MessageHelper messageHelper;
	private MessageBlackListTools blackTools;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_list_activity, null);
		list = (ListView) view.findViewById(R.id.list);

		// 第一个导航聊天项
		systemhHeader = View.inflate(getActivity(), R.layout.message_item, null);
		systemhHeader.setBackgroundColor(Color.WHITE);
		HeadImageView image = (HeadImageView) systemhHeader.findViewById(R.id.head);
		image.setImageResource(R.drawable.system_message_head);
		image.setBackgroundResource(0);
		((TextView) systemhHeader.findViewById(R.id.name)).setText("系统通知");
		((VoiceView) systemhHeader.findViewById(R.id.content)).setText("点击查看系统消息");
		systemDot = (ImageView) systemhHeader.findViewById(R.id.dot);
		systemhHeader.setOnClickListener(this);
		// Headers are added as non-selectable, so the list does not route their taps to
		// onItemClick; each header handles taps through its own click listener in onClick.
		list.addHeaderView(systemhHeader, null, false);

		// 第二个导航聊天项
		commentsHeader = View.inflate(getActivity(), R.layout.message_item, null);
		commentsHeader.setBackgroundColor(Color.WHITE);
		commentsDot = (ImageView) commentsHeader.findViewById(R.id.dot);
		commentsHeader.setOnClickListener(this);
		HeadImageView commentsimage = (HeadImageView) commentsHeader.findViewById(R.id.head);
		commentsimage.setImageResource(R.drawable.comment_message_head);
		commentsimage.setBackgroundResource(0);
		((TextView) commentsHeader.findViewById(R.id.name)).setText("评论及回复");
		((VoiceView) commentsHeader.findViewById(R.id.content)).setText("点击查看收到的评论");
		list.addHeaderView(commentsHeader, null, false);

		adapter = new MessageListAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		messageHelper = MessageHelper.getInstance(getActivity());
		adapter.setData(messageHelper.getMessages());
		blackTools = new MessageBlackListTools(getActivity());

		if (MengApplication.isNotLogined()) {
			Intent intent = new Intent("com.evnoren.force_to_login");
			startActivityForResult(intent, 10021);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10021) {
			if (resultCode == Activity.RESULT_OK) {
				adapter.setData(messageHelper.getMessages());
			} else {
				((HomeActivity) getActivity()).setToTab("discovery");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// The session list and both dots are rebuilt on every resume, so changes made in the chat,
		// system or comment screens show up on return.
		messageHelper = MessageHelper.getInstance(getActivity());
		adapter.setData(messageHelper.getMessages());
		initDots();
	}

	private void initDots() {
		// Dot state comes from MessageNotifyTools, keyed by the same "system" and "comment" ids
		// that addNotify and deleteNotify use.
		if (MessageNotifyTools.getInstance().hasNewMessage("system")) {
			systemDot.setVisibility(View.VISIBLE);
		} else {
			systemDot.setVisibility(View.GONE);
		}

		if (MessageNotifyTools.getInstance().hasNewMessage("comment")) {
			commentsDot.setVisibility(View.VISIBLE);
		} else {
			commentsDot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the two header rows, so the header count is subtracted; for example
		// position 2 maps to adapter item 0.
		MMPBMsg.MMMsgForward msg = (MMPBMsg.MMMsgForward) adapter.getItem(position - list.getHeaderViewsCount());
		Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
		intent.putExtra("msg", msg);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == systemhHeader) {
			Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
			startActivity(intent);
			systemDot.setVisibility(View.GONE);
		} else if (v == commentsHeader) {
			Intent intent = new Intent(getActivity(), MessageCommentListActivity.class);
			startActivity(intent);
			commentsDot.setVisibility(View.GONE);
		}
	}

	private void showFunctionDialog(final int index) {
		// rebuilt on every call so the listener uses the current index
		functionDialog = new AlertDialog.Builder(getActivity());
		String[] items = new String[] { "删除对话", "阻止消息", "取消" };
		functionDialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();
				// index is the raw list position from the long press, so it gets the same header
				// offset as onItemClick.
				MMPBMsg.MMMsgForward msg = (MMPBMsg.MMMsgForward) adapter.getItem(index - list.getHeaderViewsCount());
				MMPBMsg.MMSimpleUserInfo user = msg.getFromUser();
				// When the stored sender is the logged-in account, the other party is the to-user,
				// so delete and block act on the other side of the conversation rather than on
				// oneself.
				if (MengApplication.isUserEnable() && user.getMmAccount().equals(MengApplication.getMMAccount())) {
					if (msg.hasToUser()) {
						user = msg.getToUser();
					}
				}
				// Position 2, the cancel entry, matches no case and only closes the dialog.
				switch (position) {
				case 0:
					showDeleteDialog(user.getMmAccount());
					break;
				case 1:
					showStopDialog(user);
					break;
				}
			}
		});
		functionDialog.show();
	}

	private void showDeleteDialog(final String tagertAccount) {
		deleteDialog = new AlertDialog.Builder(getActivity());
		deleteDialog.setTitle("系统提示");
		deleteDialog.setMessage("确认删除这个消息对话吗？");
		deleteDialog.setNegativeButton("取消", null);
		deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sessions are keyed by the other party's account, so this deletes every stored
				// message with that user.
				messageHelper.deleteSession(tagertAccount);
				adapter.setData(messageHelper.getMessages());
			}
		});
		deleteDialog.create().show();

	}

	private void showStopDialog(final MMPBMsg.MMSimpleUserInfo user) {
		stopDialog = new AlertDialog.Builder(getActivity());
		stopDialog.setTitle("系统提示");
		stopDialog.setMessage("确认停止接收该用户的信息吗？");
		stopDialog.setNegativeButton("取消", null);
		stopDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The user is blacklisted first, then the existing session is removed and the list
				// reloaded.
				blackTools.addBlack(user);
				messageHelper.deleteSession(user.getMmAccount());
				adapter.setData(messageHelper.getMessages());
			}
		});
		stopDialog.create().show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showFunctionDialog(position);
		// Returning true consumes the long press, so a normal item click is not also delivered.
		return true;
	}

	/**
	 * Called from outside the fragment, possibly before its views exist, hence the null checks.
	 * The ids "system" and "comment" only show a dot; any other id is treated as a chat message,
	 * so data must then be an MMMsgForward.
	 */
	public void addNotify(Object id, Serializable data) {
		if (id.equals("system")) {
			if (systemDot != null) {
				systemDot.setVisibility(View.VISIBLE);
			}
		} else if (id.equals("comment")) {
			if (commentsDot != null) {
				commentsDot.setVisibility(View.VISIBLE);
			}
		} else {
			if (adapter != null) {
				adapter.addData((MMPBMsg.MMMsgForward) data);
			}
			if (getActivity() != null) {
				// Forwards the new message to ChatRoomActivity's broadcast action so an open chat
				// screen can receive it too.
				Intent intent = new Intent(ChatRoomActivity.getAction());
				intent.putExtra("msg", data);
				getActivity().sendBroadcast(intent);
			}
		}
	}

	/**
	 * For ids other than "system" and "comment" the adapter is only redrawn; its data is not
	 * reloaded here.
	 */
	public void deleteNotify(Object id) {
		if (id.equals("system")) {
			if (systemDot != null) {
				systemDot.setVisibility(View.GONE);
			}
		} else if (id.equals("comment")) {
			if (commentsDot != null) {
				commentsDot.setVisibility(View.GONE);
			}
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
