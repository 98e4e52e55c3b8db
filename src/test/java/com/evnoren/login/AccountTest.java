/*
 * Drives the settings screens through Robolectric after logging in an account on the server that
 * AppHarness.start returns: password change, cache clearing and the notification switches, and the
 * help and agreement text. Each test stores that server in the shared field, and the @After method
 * passes it to AppHarness.stop. Moving between screens uses RegistTest's helpers: a click starts
 * an activity, next idles until that intent is recorded, and open builds the target activity from
 * it. Toasts that depend on a server reply are polled with AppHarness.idleUntil. Toasts from local
 * validation are read right after the click.
 */
package com.evnoren.login;

import static com.evnoren.login.RegistTest.next;
import static com.evnoren.login.RegistTest.open;
import static com.evnoren.login.RegistTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.entitys.UserCache;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.AgreementActivity;
import com.evnoren.ui.EmailRegistActivity;
import com.evnoren.ui.HelpActivity;
import com.evnoren.ui.ModifyPassword;
import com.evnoren.ui.SettingActivity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.SharedPreferenceTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Assigned by each test and read by close. It stays null if a test fails before start returns.
	 */
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	@Test
	public void changePassword() throws Exception {
		server = AppHarness.start();
		AppHarness.login("su@example.com", "secret3");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.modifyPassword).performClick();
		ModifyPassword modify = open(ModifyPassword.class, next(setting));
		// Clicks OK and returns the latest toast. For checks that fail before any request this is
		// the final message. For server replies the value can be stale, so the caller polls
		// instead.
		Supplier<String> submit = () -> {
			modify.findViewById(R.id.ok).performClick();
			return ShadowToast.getTextOfLatestToast();
		};
		// The new password has 5 characters, one below the minimum of 6. The length check fires
		// before the confirmation is compared and before the wrong old password is sent.
		type(modify, R.id.password, "wrong3");
		type(modify, R.id.newpassword, "12345");
		assertEquals("密码长度不能小于6", submit.get());
		type(modify, R.id.newpassword, "newpass");
		type(modify, R.id.repassword, "newpas");
		assertEquals("确认密码与新密码不符", submit.get());
		type(modify, R.id.repassword, "newpass");
		// Every local check passes now, so the request reaches the server with the wrong old
		// password. The 403 toast arrives asynchronously.
		submit.get();
		assertTrue(AppHarness.idleUntil(() -> "修改密码失败[403]:原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		type(modify, R.id.password, "secret3");
		submit.get();
		assertTrue(AppHarness.idleUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A successful change must update both the server's record and the locally cached user.
		assertEquals("newpass", server.store.user("su@example.com").password);
		assertEquals("newpass", UserCache.readCache().password);
	}

	@Test
	public void settingsCacheAndSwitches() throws Exception {
		server = AppHarness.start();
		AppHarness.login("su@example.com", "secret3");
		// 1536 × 1024 bytes is 1.5 MB when divided by 1024 twice, the size the cache label must
		// show.
		Files.write(new File(FileUtils.getCacheDir(), "big").toPath(), new byte[1536 * 1024]);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView cache = setting.findViewById(R.id.cleanCache);
		assertTrue(AppHarness.idleUntil(() -> cache.getText().toString().equals("清理缓存(1.5MB)"), 5000));
		cache.performClick();
		assertTrue(AppHarness.idleUntil(() -> "清理缓存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("清理缓存(0MB)", cache.getText().toString());
		assertEquals(0, FileUtils.getCacheSize());

		// Index i pairs a preference key with its switch view. The default true makes a missing
		// key count as on, and one tap must store false.
		String[] keys = { "chatNotify", "voiceNotify", "systemNotify" };
		int[] ids = { R.id.chatSwitch, R.id.voiceSwitch, R.id.pushSwitch };
		for (int i = 0; i < 3; i++) {
			assertTrue(SharedPreferenceTool.getBooleanValue(keys[i], true));
			tap(setting.findViewById(ids[i]));
			assertFalse(SharedPreferenceTool.getBooleanValue(keys[i], true));
		}
		View chat = setting.findViewById(R.id.chatSwitch);
		// chatNotify is false after the loop. Dragging from near the left edge to near the right
		// edge must store true, and the default false means only a stored true passes.
		drag(chat, 2, chat.getWidth() - 2);
		assertTrue(SharedPreferenceTool.getBooleanValue("chatNotify", false));
		// Dragging back only to the middle still turns it off. The default true means only a
		// stored false passes.
		drag(chat, chat.getWidth() - 2, chat.getWidth() / 2f);
		assertFalse(SharedPreferenceTool.getBooleanValue("chatNotify", true));
	}

	/** A slow drag of one finger; the switch's animation advances as frames draw it. */
	private static void drag(View view, float from, float to) {
		// t takes the time of the down event at step 0 and stays the downTime of every later
		// event.
		long t = 0;
		for (int i = 0; i <= 10; i++) {
			// Steps 0 and 10 idle 400 ms and the eight steps between them idle 40 ms.
			// computeScroll after each idle lets the switch's animation move on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 || i == 10 ? 400 : 40));
			view.computeScroll();
			t = i == 0 ? SystemClock.uptimeMillis() : t;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x moves by min(i, 9)/9, so step 9 reaches to and the up at step 10 repeats it. For
			// example, from 2 to 98 gives 2 + 96 × 4/9 ≈ 44.7 at step 4. y stays at 5.
			view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, from + (to - from) * Math.min(i, 9) / 9, 5, 0));
		}
	}

	private static void tap(View view) {
		// Down and up at (5, 5), 50 ms apart and sharing one down time, dispatched as touches
		// rather than through performClick.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void helpAndAgreement() throws Exception {
		server = AppHarness.start();
		AppHarness.login("su@example.com", "secret3");
		// Read once, so the help screen and the agreement screen are compared against the same
		// text.
		String agreement = FileUtils.readAssetTxtFile("agreement");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.toHelp).performClick();
		HelpActivity help = open(HelpActivity.class, next(setting));
		ExpandableListView list = help.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// There must be 12 help groups. The child of group 11, the last one, must hold the whole
		// agreement text.
		assertEquals(12, adapter.getGroupCount());
		TextView last = (TextView) adapter.getChildView(11, 0, true, null, list);
		assertEquals(agreement, last.getText().toString());

		EmailRegistActivity regist = Robolectric.buildActivity(EmailRegistActivity.class).setup().get();
		regist.findViewById(R.id.agreement).performClick();
		AgreementActivity shown = open(AgreementActivity.class, next(regist));
		// AgreementActivity's texts are collected from its whole decor view, so the agreement may
		// sit in any text view there.
		assertTrue(AppHarness.texts(shown.getWindow().getDecorView()).contains(agreement));
	}
}
