/*
 * Resolves the peer from the intent, then fills a ChatListAdapter from MessageHelper a page at a
 * time, newest page first, and appends the peer's live messages as broadcasts bring them. Outgoing
 * messages name the current user as sender; they are stored through MessageHelper, added to the
 * list and sent with SendMessageGenerator, and a failed send only shows a toast. Opening the room,
 * and each live message, clears the peer's unread entry and notification. History loads at once
 * when a user is set, after the login screen when no account is stored, or else in onLoginResult.
 */
package com.evnoren.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.data.MessageHelper;
import com.evnoren.message.ChatListAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.SendMessageGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.utils.NotificationUtils;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.PublishSendView;
import com.evnoren.views.PullDownListView;

import java.io.Serializable;
import java.util.List;

/**
 * Private chat with one peer: "user" names it, or "msg", whose other side it is. The history
 * comes from MessageHelper a page at a time, older pages by pulling down; the peer's new messages
 * arrive under getAction(). Voice and photos are uploaded by the send bar, shown and kept under
 * their local file name, and sent under the uploaded one.
 */
public class ChatRoomActivity extends BaseActivity implements PublishSendView.OnSendListener,
		PullDownListView.OnRefreshListioner {
	private MMPBMsg.MMSimpleUserInfo peer;
	private ListView list;
	private PullDownListView reflesh;
	private ChatListAdapter adapter;
	private PublishSendView sendView;
	/**
	 * Number of pages read so far; 0 means nothing has loaded yet, which onLoginResult checks.
	 */
	private int page;

	public static String getAction() {
		return "_chat_room_action";
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MMPBMsg.MMMsgForward msg = (MMPBMsg.MMMsgForward) intent.getSerializableExtra("msg");
			// Messages from anyone other than the peer are ignored here.
			if (msg != null && msg.getFromUser().getMmAccount().equals(peer.getMmAccount())) {
				adapter.addData(msg);
				list.setSelection(adapter.getCount() - 1);
				clearUnread(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room_activity);
		setBack();
		MMPBMsg.MMMsgForward msg = (MMPBMsg.MMMsgForward) getIntent().getSerializableExtra("msg");
		peer = (MMPBMsg.MMSimpleUserInfo) getIntent().getSerializableExtra("user");
		if (peer == null) {
			// Without a "user" extra, the "msg" extra is required. If its sender is the current
			// user, the peer is the receiver; for example, a message this account sent to B opens
			// the room with B.
			peer = msg.getFromUser();
			if (peer.getMmAccount().equals(MengApplication.getMMAccount()) && msg.hasToUser()) {
				peer = msg.getToUser();
			}
		}
		setTitle(peer.getNickname());

		reflesh = (PullDownListView) findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new ChatListAdapter(this);
		list.setAdapter(adapter);

		sendView = new PublishSendView(findViewById(R.id.sendLayout));
		sendView.setActivity(this);
		sendView.showVoice();
		sendView.setFlag(PublishSendView.FLAG_CHAT);
		sendView.setOnSendListener(this);

		// The flag argument exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter(getAction()), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(getAction()));
		}
		clearUnread(msg);
		// There are three cases. A logged-in user loads now. With no stored account, the login
		// screen opens with request code 10021. With a stored account still logging in,
		// onLoginResult loads later.
		if (MengApplication.isUserEnable()) {
			loadPage();
		} else if (MengApplication.isNotLogined()) {
			startActivityForResult(new Intent("com.evnoren.force_to_login"), 10021);
		}
	}

	/**
	 * The next older page goes above the rows shown; the first page scrolls to the newest row.
	 */
	private void loadPage() {
		// page++ reads page n and then counts it; the first call reads page 0 and leaves page at
		// 1.
		List<MMPBMsg.MMMsgForward> older = MessageHelper.getInstance(this).getMessages(peer.getMmAccount(), page++);
		adapter.setData(older);
		// On the first page the list jumps to the newest row. After that, older.size() points at
		// the row that was on top before; prepending 20 rows selects row 20.
		list.setSelection(page == 1 ? adapter.getCount() - 1 : older.size());
	}

	private void clearUnread(MMPBMsg.MMMsgForward msg) {
		MessageNotifyTools.getInstance().deleteMessage(peer.getMmAccount());
		Intent intent = new Intent("_msg_delete_action");
		intent.putExtra("id", peer.getMmAccount());
		sendBroadcast(intent);
		if (msg != null) {
			NotificationUtils.cancelNotify(this, msg.getMsgId());
		}
	}

	@Override
	public void onLoginResult() {
		super.onLoginResult();
		if (page == 0) {
			loadPage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10021 is the login screen, and leaving it without RESULT_OK closes the
		// chat; every other result goes to the send bar.
		if (requestCode == 10021) {
			if (resultCode == RESULT_OK) {
				loadPage();
			} else {
				finish();
			}
		} else {
			sendView.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPreview(int type, ByteString data) {
		show(build(type, data));
	}

	@Override
	public void onSend(int type, ByteString data) {
		// Empty text sends nothing.
		if (type == 1 && data.toStringUtf8().length() == 0) {
			return;
		}
		MMPBMsg.MMMsgForward msg = build(type, data);
		// Only text is shown here; the other types were already shown by onPreview under their
		// local file name.
		if (type == 1) {
			show(msg);
		}
		new SendMessageGenerator(msg).sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
			}

			@Override
			public void onFailue(int code, String msg) {
				Toast.makeText(getApplicationContext(), "发送失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private MMPBMsg.MMMsgForward build(int type, ByteString data) {
		// getSimpleUser needs a logged-in user; the create time is in seconds, cast to int.
		return MMPBMsg.MMMsgForward.newBuilder().setFromUser(MengApplication.getSimpleUser()).setToUser(peer)
				.setType(type).setData(data).setCreateTime((int) (System.currentTimeMillis() / 1000)).build();
	}

	private void show(MMPBMsg.MMMsgForward msg) {
		MessageHelper.getInstance(this).addMessage(msg, peer);
		adapter.addData(msg);
		list.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onRefresh() {
		loadPage();
		// getMessages returns its page directly, so the pull-down can be ended right after
		// loading.
		reflesh.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, which always happens.
		unregisterReceiver(receiver);
		VoicePlayer.cancelPlayer();
		adapter.close();
	}
}
