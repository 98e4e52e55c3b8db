/*
 * Covers e-mail registration, the three-step profile set-up that follows it, and the form's
 * validation messages, against the server that AppHarness.start returns. It also holds the
 * package-private helpers that AccountTest, LoginTest and ShareTest import. next waits for the
 * intent an activity starts, open checks that intent's target class and builds that activity, and
 * type sets a view's text. The @After method stops whichever server a test stored in the field.
 */
package com.evnoren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.EmailRegistActivity;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.LoginActivity;
import com.evnoren.ui.UserSetAgeAndConstellationActivity;
import com.evnoren.ui.UserSetHeadActivity;
import com.evnoren.ui.UserSetNickandSexActivity;
import com.evnoren.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	/** Idles until the activity starts another one, and returns that intent. */
	static Intent next(Activity from) {
		// The one-element array lets the lambda keep the intent it polls for.
		// getNextStartedActivity removes each intent it returns, so two calls on one activity
		// yield successive intents.
		Intent[] next = new Intent[1];
		// Fails the test if no activity was started within 5000 ms.
		assertTrue(AppHarness.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
		return next[0];
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Guards against building the wrong screen from an unexpected intent. It needs an explicit
		// component, otherwise getComponent() is null and this throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Only setText runs: no focus change and no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void registerAndSetUpProfile() throws Exception {
		server = AppHarness.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registBtn).performClick();
		EmailRegistActivity regist = open(EmailRegistActivity.class, next(login));
		type(regist, R.id.email, "new@example.com");
		type(regist, R.id.password, "abcdef");
		type(regist, R.id.repassword, "abcdef");
		((CheckBox) regist.findViewById(R.id.agree)).setChecked(true);
		regist.findViewById(R.id.regist).performClick();
		Intent home = next(regist);
		// A fresh registration marks its home intent with fromRegist, and HomeActivity answers by
		// starting the nickname screen.
		assertTrue(home.getBooleanExtra("fromRegist", false));
		assertEquals("new@example.com", MengApplication.getMMAccount());

		UserSetNickandSexActivity nick = open(UserSetNickandSexActivity.class, next(open(HomeActivity.class, home)));
		// This nickname already exists on the server, so the conflict toast arrives after a
		// request and is polled.
		type(nick, R.id.nick, "林小夏");
		nick.findViewById(R.id.next).performClick();
		assertTrue(AppHarness.idleUntil(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 5000));
		type(nick, R.id.nick, "新人");
		// Choosing female is stored as gender 0 on the server, as checked at the end.
		nick.findViewById(R.id.female).performClick();
		nick.findViewById(R.id.next).performClick();

		UserSetAgeAndConstellationActivity age = open(UserSetAgeAndConstellationActivity.class, next(nick));
		age.findViewById(R.id.next).performClick();
		// An empty birthday is rejected locally, so the toast is already there without waiting.
		assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Months are zero-based in DatePickerDialog.updateDate: 2 is March, so the stored birthday
		// reads (year-20)-3-25. Ten years back is rejected by the age check; twenty years back
		// passes and gives Aries.
		pickDate(age, year - 10, 2, 25);
		age.findViewById(R.id.next).performClick();
		assertEquals("本软件使用者年龄必须超过17岁", ShadowToast.getTextOfLatestToast());
		pickDate(age, year - 20, 2, 25);
		assertEquals("白羊座", ((TextView) age.findViewById(R.id.constellation)).getText().toString());
		age.findViewById(R.id.next).performClick();

		UserSetHeadActivity head = open(UserSetHeadActivity.class, next(age));
		// getCacheHeadDir is used as a file path. A sample image is copied there, and after finish
		// the server must hold a file under the user's header.
		File picture = new File(FileUtils.getCacheHeadDir());
		picture.getParentFile().mkdirs();
		Files.copy(new File(AppHarness.DATA, "files/login_sea.png").toPath(), picture.toPath());
		head.findViewById(R.id.finish).performClick();
		Intent back = next(head);
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// The screen returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops the set-up
		// screens above it in the back stack.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("设置资料成功", ShadowToast.getTextOfLatestToast());

		Store.User user = server.store.user("new@example.com");
		assertEquals("新人", user.nickname);
		assertEquals(0, user.gender);
		assertEquals(20, user.age);
		assertEquals("白羊座", user.horoscope);
		// The month is written without padding: 3, not 03.
		assertEquals((year - 20) + "-3-25", user.birthday);
		assertNotNull(server.find(user.header));
		assertEquals("新人", MengApplication.getSimpleUser().getNickname());
	}

	/**
	 * Opens the birthday dialog, sets the date, confirms, then idles so the caller reads the
	 * updated constellation.
	 */
	private static void pickDate(Activity activity, int year, int month, int day) {
		activity.findViewById(R.id.birthday).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil(() -> true, 0);
	}

	@Test
	public void registrationChecks() throws Exception {
		server = AppHarness.start();
		EmailRegistActivity regist = Robolectric.buildActivity(EmailRegistActivity.class).setup().get();
		Supplier<String> submit = () -> {
			regist.findViewById(R.id.regist).performClick();
			return ShadowToast.getTextOfLatestToast();
		};
		assertEquals("请确认用户协议已阅读并勾选", submit.get());
		((CheckBox) regist.findViewById(R.id.agree)).setChecked(true);
		assertEquals("邮箱不能为空", submit.get());
		type(regist, R.id.email, "lin@example.com");
		type(regist, R.id.password, "12345");
		assertEquals("密码长度不能小于6位", submit.get());
		type(regist, R.id.password, "123456");
		type(regist, R.id.repassword, "123457");
		assertEquals("密码输入不一致", submit.get());
		type(regist, R.id.repassword, "123456");
		submit.get();
		assertTrue(AppHarness.idleUntil(() -> "注册失败[409]:该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The rejected registration leaves the existing account's password unchanged.
		assertEquals("secret1", server.store.user("lin@example.com").password);

		UserSetNickandSexActivity nick = Robolectric.buildActivity(UserSetNickandSexActivity.class).setup().get();
		// A nickname made only of spaces counts as empty.
		type(nick, R.id.nick, "  ");
		nick.findViewById(R.id.next).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
	}
}
