/*
 * Stand-in for the app's server, which can't be had here. It speaks the app's frames over TCP
 * (a 4-byte big-endian length of what follows, a 4-byte type: 1 request, 2 response, 3 broadcast,
 * then the payload) and answers every request with an MMGeneralRes computed from an in-memory
 * Store, loaded at start from the data folder given to it and changed by the requests. It also
 * serves HTTP, for any host, through the JVM's proxy settings: POST stores the body in a temporary
 * folder under the X-File-Name header and answers with that name (the voice service with "/" and
 * the name: the path to download it by); GET sends, by the last part of
 * the path, an uploaded file or one of the data folder's files/ (an image's "_<width>" suffix
 * dropped when no such file exists).
 * Run: java com.evnoren.server.StandInServer DATA_DIR TCP_PORT HTTP_PORT
 */
package com.evnoren.server;

import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.pelvenor.easynet.EasyNetSysMsg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer implements Closeable {

	/** One request type's work: parse the request, change the store, return the reply's content. */
	public interface Handler {
		MessageLite handle(Session session, byte[] request) throws IOException;
	}

	/** Thrown by a handler to answer with a non-zero error code. */
	public static class Failure extends IOException {
		final int code;

		public Failure(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	/** One connected client. */
	public class Session {
		final Socket socket;
		private final DataOutputStream out;
		/** The account logged in on this session, or null. */
		public String account;
		/** Work to do once the current request's reply is sent, such as pushes that follow it. */
		private final List<Runnable> afterReply = new ArrayList<>();

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void send(int frameType, byte[] payload) throws IOException {
			out.writeInt(4 + payload.length);
			out.writeInt(frameType);
			out.write(payload);
			out.flush();
		}

		public StandInServer server() {
			return StandInServer.this;
		}

		public void afterReply(Runnable work) {
			afterReply.add(work);
		}

		/** An account logged in on another session before is told there to log out. */
		public void login(String account) {
			this.account = account;
			Session old = online.put(account, this);
			if (old != null && old != this) {
				try {
					old.send(3, EasyNetSysMsg.EasyNetBroadcast.newBuilder()
							.setType((int) MessageTypeList.MM_FORCE_LOGOUT).build().toByteArray());
				} catch (IOException e) {
					// that session is gone already
				}
			}
		}

		/** Ends the login: the account gets no more pushes here. */
		public void logout() {
			if (account != null) {
				online.remove(account, this);
			}
			account = null;
		}

		/** The logged-in account; a request that needs one fails without it. */
		public String me() throws Failure {
			if (account == null) {
				throw new Failure(-2, "未登录");
			}
			return account;
		}
	}

	public final Store store;
	private final File files;
	private final File uploads;
	private final Map<Long, Handler> handlers = new HashMap<>();
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	private ServerSocket tcp;
	private HttpServer http;

	public StandInServer(File dataDir) throws IOException {
		store = new Store(dataDir);
		files = new File(dataDir, "files");
		uploads = Files.createTempDirectory("stand-in-uploads").toFile();
		uploads.deleteOnExit();
		store.files = this::find;
		LoginArea.register(this);
		FeedArea.register(this);
		SocialArea.register(this);
		InviteArea.register(this);
	}

	public void on(long requestType, Handler handler) {
		handlers.put(requestType, handler);
	}

	public static MMPBMsg.MMGeneralRes ok(MessageLite content) {
		MMPBMsg.MMGeneralRes.Builder res = MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(0);
		if (content != null) {
			res.setContent(content.toByteString());
		}
		return res.build();
	}

	/** Pushes a broadcast to the account's session, if it is online. */
	public void push(String account, long type, MessageLite data) {
		Session session = account == null ? null : online.get(account);
		if (session == null) {
			return;
		}
		EasyNetSysMsg.EasyNetBroadcast broadcast = EasyNetSysMsg.EasyNetBroadcast.newBuilder()
				.setType((int) type).setData(data.toByteString()).build();
		try {
			session.send(3, broadcast.toByteArray());
		} catch (IOException e) {
			online.remove(account, session);
		}
	}

	public void start(int tcpPort, int httpPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(tcpPort, 50, loopback);
		Thread acceptor = new Thread(this::accept, "stand-in-tcp");
		acceptor.setDaemon(true);
		acceptor.start();
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", this::serveHttp);
		http.start();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	private void accept() {
		while (!tcp.isClosed()) {
			try {
				final Session session = new Session(tcp.accept());
				Thread thread = new Thread(() -> serve(session), "stand-in-session");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Session session) {
		try {
			DataInputStream in = new DataInputStream(session.socket.getInputStream());
			while (true) {
				int length = in.readInt();
				int frameType = in.readInt();
				byte[] payload = new byte[length - 4];
				in.readFully(payload);
				if (frameType != 1) {
					continue;
				}
				EasyNetSysMsg.EasyNetRequestAndRespond request = EasyNetSysMsg.EasyNetRequestAndRespond
						.parseFrom(payload);
				MMPBMsg.MMGeneralRes reply = answer(session, request.getType() & 0xffffffffL,
						request.getData().toByteArray());
				session.send(2, EasyNetSysMsg.EasyNetRequestAndRespond.newBuilder()
						.setTaskId(request.getTaskId()).setType(request.getType())
						.setData(reply.toByteString()).build().toByteArray());
				synchronized (store) {
					for (Runnable work : session.afterReply) {
						work.run();
					}
					session.afterReply.clear();
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			session.logout();
			try {
				session.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	MMPBMsg.MMGeneralRes answer(Session session, long type, byte[] data) {
		Handler handler = handlers.get(type);
		if (handler == null) {
			return MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(-1)
					.setErrorDesc("unknown request 0x" + Long.toHexString(type)).build();
		}
		try {
			synchronized (store) {
				return ok(handler.handle(session, data));
			}
		} catch (Failure f) {
			return MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(f.code).setErrorDesc(f.getMessage()).build();
		} catch (InvalidProtocolBufferException e) {
			return MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(-3).setErrorDesc("bad request").build();
		} catch (IOException | RuntimeException e) {
			return MMPBMsg.MMGeneralRes.newBuilder().setErrorCode(-4).setErrorDesc(String.valueOf(e)).build();
		}
	}

	private void serveHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = new File(path).getName();
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				String fileName = new File(String.valueOf(exchange.getRequestHeaders().getFirst("X-File-Name"))).getName();
				try (InputStream in = exchange.getRequestBody()) {
					File upload = new File(uploads, fileName);
					Files.write(upload.toPath(), in.readAllBytes());
					upload.deleteOnExit();
				}
				// the voice service answers with the path to download it by, on the hosts that the
				// app names without a trailing slash; the image service with the name alone
				String answer = path.contains("uploadVoice") ? "/" + fileName : fileName;
				reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = find(name);
			if (file == null) {
				file = find(name.replaceFirst("_\\d+$", ""));
			}
			if (name.isEmpty() || file == null) {
				reply(exchange, 404, new byte[0]);
				return;
			}
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		} finally {
			exchange.close();
		}
	}

	/** An uploaded file or one of the data folder's, by name, or null. */
	public File find(String name) {
		for (File dir : new File[] { uploads, files }) {
			File file = new File(dir, name);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	@Override
	public void close() {
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		for (Session session : online.values()) {
			try {
				session.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]));
		server.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		System.out.println("stand-in server: tcp " + server.tcpPort() + ", http " + server.httpPort());
		Thread.currentThread().join();
	}

	static ByteString utf8(String text) {
		return ByteString.copyFromUtf8(text == null ? "" : text);
	}
}
