/*
 * Stand-in for the native library EasyNetCore, which can't be had here: a Robolectric shadow of
 * EasyNetHelperNative that skips System.loadLibrary and does each called native method's work in
 * Java. TCP: one socket per session on its own thread; a frame is a 4-byte big-endian length of
 * what follows, a 4-byte type (1 request, 2 response, 3 broadcast) and the payload. HTTP download
 * and upload run on a worker thread with HttpURLConnection (so the JVM's proxy settings apply).
 */
package com.pelvenor.easynet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EasyNetHelperNative.class)
public class ShadowEasyNetHelperNative {
	private static final AtomicLong IDS = new AtomicLong(1);
	private static final Map<Long, Socket> SESSIONS = new ConcurrentHashMap<>();
	private static final Map<Long, Boolean> CANCELLED = new ConcurrentHashMap<>();

	/**
	 * Robolectric runs this empty method in place of the real class's whole static initializer, so
	 * no static field of EasyNetHelperNative gets its initial value from that class and each keeps
	 * the Java default of null, zero or false.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public static long TcpConnectJNI(final String address, final String port, final TcpHandler handler) {
		final long id = IDS.getAndIncrement();
		final CountDownLatch returned = new CountDownLatch(1);
		Thread thread = new Thread(() -> {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), 5000);
			} catch (IOException | RuntimeException e) {
				awaitReturn(returned);
				handler.setSessionID(id);
				handler.onConnect(false);
				return;
			}
			SESSIONS.put(id, socket);
			awaitReturn(returned);
			handler.setSessionID(id);
			handler.onConnect(true);
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int length = in.readInt();
					int type = in.readInt();
					byte[] payload = new byte[length - 4];
					in.readFully(payload);
					handler.onRecv(type, payload);
				}
			} catch (IOException e) {
				// the connection ended
			}
			SESSIONS.remove(id);
			closeQuietly(socket);
			handler.onClose();
		}, "easynet-session-" + id);
		thread.setDaemon(true);
		thread.start();
		returned.countDown();
		return id;
	}

	/** The caller stores the returned id before it hears of the connection. */
	private static void awaitReturn(CountDownLatch returned) {
		try {
			returned.await();
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Implementation
	public static void TcpSendJNI(long sessionID, long type, byte[] data) {
		Socket socket = SESSIONS.get(sessionID);
		if (socket == null) {
			return;
		}
		synchronized (socket) {
			try {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(4 + data.length);
				out.writeInt((int) type);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				closeQuietly(socket);
			}
		}
	}

	@Implementation
	public static void TcpCloseJNI(long sessionID) {
		Socket socket = SESSIONS.remove(sessionID);
		if (socket != null) {
			closeQuietly(socket);
		}
	}

	@Implementation
	public static long HttpDownloadJNI(String target, final String url, final String path,
			final HttpCallback callback, final boolean isResume) {
		final long id = IDS.getAndIncrement();
		startTask(id, () -> {
			File file = new File(path);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			long offset = isResume && file.exists() ? file.length() : 0;
			if (offset > 0) {
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = connection.getResponseCode();
			if (code != 200 && code != 206) {
				connection.disconnect();
				return new Object[] { (long) code, "HTTP " + code };
			}
			boolean append = code == 206;
			long total = connection.getContentLengthLong() + (append ? offset : 0);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file, append)) {
				long done = copy(id, in, out, append ? offset : 0, total, callback);
				if (done < 0) {
					return new Object[] { -1L, "cancelled" };
				}
			}
			return new Object[] { 0L, path };
		}, callback);
		return id;
	}

	@Implementation
	public static long HttpUploadJNI(final String userToken, final String fileName, final String targetPath,
			final String srcPath, final HttpCallback callback) {
		final long id = IDS.getAndIncrement();
		startTask(id, () -> {
			File file = new File(srcPath);
			HttpURLConnection connection = (HttpURLConnection) new URL(targetPath).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("X-File-Name", fileName);
			connection.setRequestProperty("X-User-Token", userToken == null ? "" : userToken);
			connection.setFixedLengthStreamingMode(file.length());
			try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
				if (copy(id, in, out, 0, file.length(), callback) < 0) {
					connection.disconnect();
					return new Object[] { -1L, "cancelled" };
				}
			}
			int code = connection.getResponseCode();
			if (code != 200) {
				return new Object[] { (long) code, "HTTP " + code };
			}
			try (InputStream in = connection.getInputStream()) {
				return new Object[] { 0L, new String(in.readAllBytes(), StandardCharsets.UTF_8) };
			}
		}, callback);
		return id;
	}

	@Implementation
	public static void HttpCancelJNI(long taskID) {
		CANCELLED.put(taskID, true);
	}

	private interface Task {
		/** Returns the finish code and text. */
		Object[] run() throws IOException;
	}

	private static void startTask(final long id, final Task task, final HttpCallback callback) {
		Thread thread = new Thread(() -> {
			Object[] result;
			try {
				result = task.run();
			} catch (IOException | RuntimeException e) {
				result = new Object[] { -2L, String.valueOf(e.getMessage()) };
			}
			CANCELLED.remove(id);
			callback.onFinish(id, (Long) result[0], (String) result[1]);
		}, "easynet-http-" + id);
		thread.setDaemon(true);
		thread.start();
	}

	/** Copies, reporting progress; returns the bytes done, or -1 once the task is cancelled. */
	private static long copy(long id, InputStream in, OutputStream out, long done, long total,
			HttpCallback callback) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			if (CANCELLED.containsKey(id)) {
				return -1;
			}
			out.write(buffer, 0, n);
			done += n;
			callback.onProcess(id, done, Math.max(total, 0));
		}
		return done;
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
