package com.evnoren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.server.StandInServer;
import com.evnoren.service.TcpService;
import com.evnoren.service.TcpTaskUtils;
import com.evnoren.utils.LoginUtils;
import com.evnoren.webs.HttpUrls;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part, as the start does: the server stand-in on loopback ports with the data
 * folder, the app's settings pointed at it, and TcpService created as Android would after
 * MengApplication starts it. Between tests it drops the app's singletons that hold the previous
 * test's context or connection, since Robolectric keeps the app's static fields.
 */
public final class AppHarness {
	public static final File DATA = new File("stubs/test/server-data");
	private static final String[] SINGLETONS = { "com.evnoren.service.TcpTaskUtils", "com.evnoren.service.TcpTaskPool",
			"com.evnoren.msg.utils.TcpCallbackList", "com.evnoren.data.MessageHelper", "com.evnoren.data.ChatHistoryHelper",
			"com.evnoren.data.DataHelper", "com.evnoren.webs.ImageHandler", "com.evnoren.utils.MessageNotifyTools",
			"com.evnoren.utils.CommentCacheTools", "com.evnoren.utils.LoginUtils" };

	private AppHarness() {
	}

	/** Starts a server stand-in with a fresh store and connects the app to it. */
	public static StandInServer start() throws IOException {
		reset();
		StandInServer server = new StandInServer(DATA);
		server.start(0, 0);
		HttpUrls.TCP_REQUEST_ADDRESS = "127.0.0.1";
		HttpUrls.TCP_REQUEST_PORT = String.valueOf(server.tcpPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
		Robolectric.buildService(TcpService.class).create();
		idleUntil(() -> TcpTaskUtils.getInstance().isOnline(), 5000);
		return server;
	}

	/**
	 * Ends the app's connection, as TcpService's end does, and then the server stand-in, so that
	 * the closed connection starts no reconnect into the next test.
	 */
	public static void stop(StandInServer server) {
		if (TcpTaskUtils.getInstance() != null) {
			TcpTaskUtils.getInstance().setFinish();
			idleUntil(() -> TcpTaskUtils.getInstance().getSessionId() == -1, 3000);
		}
		server.close();
	}

	/** Drops the app's singletons left by an earlier test, and the logged-in user. */
	public static void reset() {
		if (TcpTaskUtils.getInstance() != null) {
			TcpTaskUtils.getInstance().setFinish();
		}
		MengApplication.clearUser();
		try {
			for (String name : SINGLETONS) {
				Field field = Class.forName(name).getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs the app in through its own LoginUtils, as the account login screen does. */
	public static void login(String account, String password) {
		LoginUtils.getInstance().loginNormal(account, password, null);
		assertTrue(idleUntil(() -> account.equals(MengApplication.getMMAccount()), 5000));
	}

	/** Runs the main looper, as Android would, until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Lays the screen out as a 720x1280 phone's, as Android would: a list makes its rows then. */
	public static void layout(View screen) {
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
	}

	/** The texts of the visible text views under the root, in order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
