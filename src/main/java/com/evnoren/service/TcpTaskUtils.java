/*
 * Owns the single TCP session and its reconnect policy, and dispatches server pushes. create()
 * builds the instance and connects at once, and EasyNetHelper reports the outcome through
 * callback. On success it logs in from the cached user or, with no account, just signals
 * "wait_connect"; either path then flushes TcpTaskPool. Failures and closes feed retry(), which
 * allows three attempts per reset of retryTime. The state lives in connecting, hasConnectSuc,
 * finished and the static typeSessionId, where -1 means no session.
 */
package com.evnoren.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.data.MessageHelper;
import com.evnoren.entitys.UserCache;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageReplyGenerator;
import com.evnoren.msg.MessageTypeList;
import com.evnoren.msg.utils.BaseMessageGenerator;
import com.evnoren.ui.ChatRoomActivity;
import com.evnoren.ui.SystemMessageActivity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.LogUtils;
import com.evnoren.utils.LoginUtils;
import com.evnoren.utils.MessageBlackListTools;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.utils.NotificationUtils;
import com.evnoren.utils.SharedPreferenceTool;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.TcpHandlerWrapper;

/**
 * TCP请求管理类
 */

public class TcpTaskUtils {

	/**
	 * Stays null until create() runs, so getInstance() returns null before TcpService.onCreate.
	 */
	private static TcpTaskUtils instance;
	private MessageHelper messageHelper;
	private MessageBlackListTools blackTools;

	private Context context;

	private boolean finished;

	/**
	 * Static, so it outlives instances; -1 marks "no session" and isOnline treats it as offline.
	 */
	private static long typeSessionId = -1;

	// 定义一个Handler，把数据返回到主界面
	private Handler handler;

	/**
	 * Set before TcpConnect and cleared in onConnect or onClose; while true, retry and
	 * retryWhenFailue do nothing.
	 */
	private boolean connecting; // 是否正在连接

	private boolean hasConnectSuc; // 是否已经连接成功

	/**
	 * Counts reconnect attempts since the last retryWhenFailue reset.
	 */
	private int retryTime;

	public static TcpTaskUtils getInstance() {
		return instance;
	}

	// 先调create才能getInstance
	public static void create(Context context) {
		if (instance == null) {
			instance = new TcpTaskUtils(context);
		}
	}

	public TcpTaskUtils(Context context) {
		LogUtils.debug("typeSessionId:" + typeSessionId);
		this.context = context;
		// The Handler binds to the looper of the thread calling the constructor; via
		// TcpService.onCreate that is the main thread, so broadcast handling runs there.
		handler = new Handler();
		messageHelper = MessageHelper.getInstance(context);
		blackTools = new MessageBlackListTools(context);
		start();
	}

	// 需要连接，链接
	public void start() {
		// A no-op when already online; otherwise the returned session id is stored at once, but
		// the link counts as online only after onConnect(true) sets hasConnectSuc.
		if (!isOnline()) {
			connecting = true;
			typeSessionId = EasyNetHelper.TcpConnect(
					HttpUrls.TCP_REQUEST_ADDRESS, HttpUrls.TCP_REQUEST_PORT,
					callback);
		}
	}

	// connect失败；setFinish 之后不再重连
	public void retry() {
		if (!connecting && !finished) {
			// Each attempt clears the stored user and forgets the session before reconnecting.
			MengApplication.clearUser();
			typeSessionId = -1;
			// Post-increment allows three starts: with retryTime 0, 1 and 2 the test passes
			// (leaving 1, 2, 3), and at 3 it fails until retryWhenFailue resets it to 0.
			if (retryTime++ < 3) {
				start();
			}
		}
	}

	public void retryWhenFailue() {
		// Gives every external trigger a fresh budget of three attempts, unless a connect is
		// already pending.
		if (!connecting) {
			retryTime = 0;
			retry();
		}
	}

	public void setFinish() {
		finished = true;
		EasyNetHelper.TcpClose(typeSessionId);
	}

	public void logout() {
		EasyNetHelper.LogicProxyLogout(typeSessionId);
	}

	public long getSessionId() {
		return typeSessionId;
	}

	public void setConnectFailue() {
		hasConnectSuc = false;
	}

	public boolean isOnline() {
		LogUtils.debug("typesession:" + typeSessionId);
		// Both conditions are needed: a session id alone does not mean onConnect reported success.
		return typeSessionId != -1 && hasConnectSuc;
	}

	public void addTask(BaseMessageGenerator gen) {
		TcpTaskPool.getInstance().sendRequest(gen);
	}

	/**
	 * Receives connect results, server pushes and closes for the session opened in start().
	 */
	TcpHandlerWrapper callback = new TcpHandlerWrapper() {

		@Override
		public void onConnect(boolean isConnectSuccess) {
			super.onConnect(isConnectSuccess);
			// Cleared first so that retry() below passes its connecting guard.
			connecting = false;
			if (!isConnectSuccess) {
				hasConnectSuc = false;
				LogUtils.debug("failue to connected sever.");
				// With a network, reconnect; without one, sendAllTask makes each parked generator
				// report failure and be parked again.
				if (MengApplication.isNetworkAvailable()) {
					retry();
				} else {
					TcpTaskPool.getInstance().sendAllTask();
				}
			} else {
				hasConnectSuc = true;// 重连成功了
				// With no logged-in account there is nothing to log in, so waiters are released
				// and parked requests sent straight away.
				if (MengApplication.isNotLogined()) {
					// 没有账号登录
					Intent intent = new Intent("wait_connect");
					context.sendBroadcast(intent);
					TcpTaskPool.getInstance().sendAllTask();
				} else {
					startLogin();
				}
			}
		}

		@Override
		public void onRecvBroadcast(final long type, final byte[] data) {
			// The work is posted to the handler, so parsing, database writes and notifications
			// happen on the handler's thread, not the network callback's.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (type == MessageTypeList.MM_SERVER_REDIRECT) {
						try {
							MMPBMsg.MMServerRedirect ret = MMPBMsg.MMServerRedirect
									.parseFrom(data);
							// Only the stored address changes; the next start() uses it, and the
							// open session is left alone.
							HttpUrls.TCP_REQUEST_PORT = ret.getPort();
							HttpUrls.TCP_REQUEST_ADDRESS = ret.getHost();
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}

					} else if (type == MessageTypeList.MM_MSG_FORWARD) {
						// 私信
						sendBroadcast(data);
					} else if (type == MessageTypeList.MM_NEW_ACTIVITY
							|| type == MessageTypeList.MM_RECV_INVITE
							|| type == MessageTypeList.MM_ALBUM_RECV_GIFT
							|| type == MessageTypeList.MM_INVITATION_RECV_GIFT) {
						// 邀约活动和礼物消息不做处理
					} else if (type == MessageTypeList.MM_FORCE_LOGOUT) {
						Intent intent = new Intent("_force_logout");
						context.sendBroadcast(intent);
					} else if (type == MessageTypeList.MM_COMMENT_REPLY
							|| type == MessageTypeList.MM_NEW_COMMENT) {
						// 评论的回复和新评论
						MessageNotifyTools.getInstance()
								.addCommentMessage(context);

						try {
							MMPBMsg.MMServiceToGWBroadcastData res = MMPBMsg.MMServiceToGWBroadcastData
									.parseFrom(data);
							MessageHelper.getInstance(context)
									.addCommentMessage(type, res);
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}
					} else {
						// Any push type not matched above is treated as a system message.
						MessageNotifyTools.getInstance().addSystemMessage(
								context);
						// The notification only shows when the "systemNotify" preference (default
						// true) is on and a user is enabled; the message is stored either way.
						if (SharedPreferenceTool.getBooleanValue(
								"systemNotify", true)
								&& MengApplication.isUserEnable()) {
							MessageNotifyTools.getInstance().addNotification(
									context,
									1000,
									"有新的消息", "有新的系统消息",
									SharedPreferenceTool.getBooleanValue(
											"voiceNotify",
											true), null,
									SystemMessageActivity.class);
						}

						try {
							MMPBMsg.MMServiceToGWBroadcastData res = MMPBMsg.MMServiceToGWBroadcastData
									.parseFrom(data);
							MessageHelper.getInstance(context)
									.addSystemMessage(type, res);
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}
					}
				}
			});

		};

		@Override
		public void onClose() {
			super.onClose();
			LogUtils.debug("client's connection has closed");
			connecting = false;
			hasConnectSuc = false;
			// Reset before retry() so isOnline is false and retry's connecting guard passes.
			typeSessionId = -1;
			if (!finished) {
				retry();
			}
		}

		private void sendBroadcast(byte[] data) {
			if (MengApplication.isUserEnable()) {
				try {
					final MMPBMsg.MMMsgForward msg = MMPBMsg.MMMsgForward
							.parseFrom(data);
					// The reply for the message id is sent before the blacklist check, so blocked
					// senders' messages are still answered.
					final MessageReplyGenerator reply = new MessageReplyGenerator(
							msg.getMsgId());
					reply.sendRequest(context, null);

					if (!blackTools.isInBlack(msg.getFromUser().getMmAccount())) {
						// The type 2 path defers notifying and storing until downloadVoice's
						// download finishes.
						if (msg.getType() != 2) {
							if (SharedPreferenceTool.getBooleanValue(
									"chatNotify", true)
									&& MengApplication.isUserEnable()) {
								MessageNotifyTools.getInstance().addNotification(
										context,
										msg.getMsgId(),
										"有新的私聊",
										msg.getFromUser().getNickname()
												+ "给你发消息了",
										SharedPreferenceTool.getBooleanValue(
												"voiceNotify",
												true), msg,ChatRoomActivity.class);
							}

							if (MengApplication.isUserEnable()) {
								messageHelper.addMessage(msg, msg.getFromUser());
							}

							MessageNotifyTools.getInstance().addChatRecord(
									context, msg);
						} else {
							// 语音消息，需要提前下载
							downloadVoice(msg);

						}

					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}

		private void downloadVoice(final MMPBMsg.MMMsgForward msg) {
			String fileurl = msg.getData().toStringUtf8();
			// hasParentSegment rejects any name containing a ".." segment before it is appended to
			// the download URL or the cache path.
			if (hasParentSegment(fileurl)) {
				LogUtils.debug("invalid voice file name:" + fileurl);
				return;
			}
			String url = HttpUrls.CHAT_DOWNLOAD_URL + fileurl;
			String path = FileUtils.getCachePath(fileurl);
			ImageHandler.getInstance().downloadFile(url, path,
					new ImageHandler.OnImageDownloadCallback() {
						@Override
						public void onProcess(String path,
								long currentSize, long totalSize) {

						}

						@Override
						public void onFinish(String path) {
							// Mirrors the text-message path: notify only when "chatNotify" is on,
							// store only for an enabled user, and always add the chat record.
							if (SharedPreferenceTool.getBooleanValue(
									"chatNotify", true)
									&& MengApplication.isUserEnable()) {

								Intent i = new Intent(context,
										ChatRoomActivity.class);
								i.putExtra("msg", msg);
								NotificationUtils.createNotify(
										context,
										"有新的私聊",
										msg.getFromUser().getNickname()
												+ "给你发消息了",
										i,
										SharedPreferenceTool.getBooleanValue(
												"voiceNotify",
												true), msg.getMsgId());
							}

							if (MengApplication.isUserEnable()) {
								messageHelper.addMessage(msg, msg.getFromUser());
							}
							MessageNotifyTools.getInstance().addChatRecord(
									context, msg);
						}

						@Override
						public void onFailue(long finishType, String retMsg) {

						}
					});
		}
	};

	/**
	 * With no cached user nothing happens, so neither "wait_connect" is sent nor the pool flushed.
	 */
	private void startLogin() {
		UserCache cache = UserCache.readCache();
		if (cache != null) {
			LoginUtils.getInstance().login(cache,
					new LoginUtils.OnLoginListener() {
						@Override
						public void onLoginStart() {

						}

						@Override
						public void onLoginFailue(int code, String msg) {
							// A null message becomes a generic text, so the toast always shows the
							// code followed by some text.
							if (msg == null) {
								msg = "请求异常";
							}

							Intent intent = new Intent("wait_connect");
							context.sendBroadcast(intent);
							Toast.makeText(context, "登录失败[" + code + "]:" + msg,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoginComplete(MMPBMsg.MMLoginRes res) {
							// 保存账号
							MengApplication.setUser(res);

							Intent intent = new Intent("wait_connect");
							context.sendBroadcast(intent);

							// Parked requests are replayed only after setUser has stored the login
							// result.
							TcpTaskPool.getInstance().sendAllTask();
						}
					});
		}
	}

	/**
	 * Splits on both slash kinds and returns true only for an exact ".." part: "a/../b" and
	 * "a\\..\\b" give true, while "a..b" and "...wav" give false.
	 */
	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

}
