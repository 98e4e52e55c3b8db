package com.evnoren.social;


import com.evnoren.AppHarness;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.evnoren.server.StandInServer;
import com.google.protobuf.MessageLite;
import com.pelvenor.easynet.EasyNetSysMsg;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The area's test steps: logging the app in, and a second client on a plain socket. */
public final class Social {
	private Social() {
	}


	/** The rows of the list's own adapter, without header and footer views. */
	static int count(android.widget.ListView list) {
		android.widget.ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	/** The conversation list of the home screen's message tab. */
	static android.widget.ListView conversations(com.evnoren.ui.HomeActivity home) {
		home.findViewById(com.evnoren.R.id.message).performClick();
		AppHarness.idleUntil(() -> true, 0);
		return (android.widget.ListView) home.getSupportFragmentManager().findFragmentByTag("message").getView()
				.findViewById(com.evnoren.R.id.list);
	}

	/** Another user's client: speaks the frames, logs in, sends requests, keeps broadcasts. */
	public static class Client implements Closeable {
		private final Socket socket;
		private final DataOutputStream out;
		private final BlockingQueue<EasyNetSysMsg.EasyNetRequestAndRespond> replies = new LinkedBlockingQueue<>();
		private int taskId;

		public Client(StandInServer server, String account, String password) throws IOException {
			socket = new Socket("127.0.0.1", server.tcpPort());
			out = new DataOutputStream(socket.getOutputStream());
			Thread reader = new Thread(this::read);
			reader.setDaemon(true);
			reader.start();
			request(MessageTypeList.MM_LOGIN_REQ,
					MMPBMsg.MMLoginReq.newBuilder().setAccount(account).setPasswd(password).build());
		}

		/** Sends a request and returns the server's reply. */
		MMPBMsg.MMGeneralRes request(long type, MessageLite data) throws IOException {
			byte[] payload = EasyNetSysMsg.EasyNetRequestAndRespond.newBuilder().setTaskId(++taskId)
					.setType((int) type).setData(data.toByteString()).build().toByteArray();
			out.writeInt(4 + payload.length);
			out.writeInt(1);
			out.write(payload);
			out.flush();
			try {
				EasyNetSysMsg.EasyNetRequestAndRespond reply = replies.poll(5, TimeUnit.SECONDS);
				return MMPBMsg.MMGeneralRes.parseFrom(reply.getData());
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}

		/** Sends a text message to the account. */
		void say(String to, String text) throws IOException {
			send(to, 1, text);
		}

		/** Sends a message of the type (1 text, 2 a voice file's name) to the account. */
		void send(String to, int type, String data) throws IOException {
			request(MessageTypeList.MM_MSG_FORWARD, MMPBMsg.MMMsgForward.newBuilder()
					.setToUser(MMPBMsg.MMSimpleUserInfo.newBuilder().setMmAccount(to)).setType(type)
					.setData(com.google.protobuf.ByteString.copyFromUtf8(data)).setCreateTime(1).build());
		}

		private void read() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt() - 4];
					int type = in.readInt();
					in.readFully(frame);
					if (type == 2) {
						replies.add(EasyNetSysMsg.EasyNetRequestAndRespond.parseFrom(frame));
					}
				}
			} catch (IOException e) {
				// closed
			}
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
