/*
 * Exercises the login flows through Robolectric against the server that AppHarness.start returns.
 * It covers the landing page's preview images, logout followed by another account signing in, the
 * forced-login result, and QQ and Weibo login. Each test stores the server in the field that close
 * passes to AppHarness.stop. Screens are chained with RegistTest's next and open: next waits for
 * the intent a click starts, and open checks its target class and builds that activity. The
 * outcome is read back from MengApplication, UserCache and the server's store.
 */
package com.evnoren.login;

import static com.evnoren.login.RegistTest.next;
import static com.evnoren.login.RegistTest.open;
import static com.evnoren.login.RegistTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.evnoren.AppHarness;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.UserCache;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.social.Social;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.LoginActivity;
import com.evnoren.ui.NormalLoginActivity;
import com.evnoren.ui.SettingActivity;
import com.evnoren.ui.UserSetNickandSexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Assigned by each test and read by close. It stays null if a test fails before start returns.
	 */
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}


	@Test
	public void landingShowsServerImages() throws Exception {
		server = AppHarness.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LinearLayout preview = login.findViewById(R.id.previewLayout);
		// The expected count comes from the server's own loginImages list, so the preview layout
		// must gain one child per image. The images load asynchronously, hence the polling.
		int images = server.store.list("loginImages", Store.LoginImage.class).size();
		assertTrue(AppHarness.idleUntil(() -> preview.getChildCount() == images, 5000));
	}

	@Test
	public void logoutFromMineThenAnotherAccountLogsIn() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.mine).performClick();
		// The condition is already true, so the result is ignored and the call serves only to idle
		// before the next click.
		AppHarness.idleUntil(() -> true, 0);
		home.findViewById(R.id.toSetting).performClick();
		Intent toSetting = next(home);
		SettingActivity setting = open(SettingActivity.class, toSetting);
		setting.findViewById(R.id.logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirms the logout dialog through its positive button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil(() -> true, 0);
		assertFalse(MengApplication.isUserEnable());
		assertTrue(MengApplication.isNotLogined());
		// Robolectric does not hand SettingActivity's result back on its own. Passing it to home
		// is what lets home react to the logout, after which its next started intent must open
		// LoginActivity.
		shadowOf(home).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());

		LoginActivity login = open(LoginActivity.class, next(home));
		login.findViewById(R.id.toLogin).performClick();
		NormalLoginActivity normal = open(NormalLoginActivity.class, next(login));
		// After logout the email field is prefilled with the account that just left.
		assertEquals("lin@example.com", ((EditText) normal.findViewById(R.id.email)).getText().toString());
		type(normal, R.id.password, "wrong1");
		normal.findViewById(R.id.login).performClick();
		// A wrong password yields a 403 toast and leaves the user disabled.
		assertTrue(AppHarness.idleUntil(() -> "登录失败[403]:账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(MengApplication.isUserEnable());
		type(normal, R.id.email, "chen@example.com");
		type(normal, R.id.password, "secret2");
		normal.findViewById(R.id.login).performClick();
		// A correct login for a different account must open HomeActivity and replace both the
		// account id and the cached password.
		HomeActivity chen = open(HomeActivity.class, next(normal));
		assertEquals("chen@example.com", MengApplication.getMMAccount());
		assertEquals("secret2", UserCache.readCache().password);
		assertTrue(login.isFinishing());
		// the logged-out account's login elsewhere leaves this one alone
		new Social.Client(server, "lin@example.com", "secret1").close();
		// The condition is never true, so this always waits the full 500 ms before the checks run.
		AppHarness.idleUntil(() -> false, 500);
		assertTrue(MengApplication.isUserEnable());
		assertFalse(chen.isFinishing());
	}

	@Test
	public void forcedLoginReturnsOk() throws Exception {
		server = AppHarness.start();
		// Starts the landing screen with FORCE_LOGIN_ACTION. A successful login must then finish
		// both login screens with RESULT_OK.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(LoginActivity.FORCE_LOGIN_ACTION))
				.setup().get();
		login.findViewById(R.id.toLogin).performClick();
		NormalLoginActivity normal = open(NormalLoginActivity.class, next(login));
		type(normal, R.id.email, "lin@example.com");
		type(normal, R.id.password, "secret1");
		normal.findViewById(R.id.login).performClick();
		assertTrue(AppHarness.idleUntil(() -> normal.isFinishing() && login.isFinishing(), 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(normal).getResultCode());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void qqLoginFirstThenAgain() throws Exception {
		server = AppHarness.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqLoginBtn).performClick();
		// The first QQ login creates the account. Its home intent carries fromRegist=true, and
		// HomeActivity then opens the nickname screen prefilled with the QQ name and male.
		Intent home = next(login);
		assertTrue(home.getBooleanExtra("fromRegist", false));
		UserSetNickandSexActivity nick = open(UserSetNickandSexActivity.class, next(open(HomeActivity.class, home)));
		assertEquals("QQ用户", ((EditText) nick.findViewById(R.id.nick)).getText().toString());
		assertTrue(((RadioButton) nick.findViewById(R.id.male)).isChecked());
		// The new account has type 1 both on the server and in the cached user.
		assertEquals(1, server.store.user("qq_standin_user").type);
		assertEquals(1, UserCache.readCache().type);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.qqLoginBtn).performClick();
		// The account now exists, so the second login's intent lacks the fromRegist extra
		// altogether and the same account id is logged in.
		assertFalse(next(again).hasExtra("fromRegist"));
		assertEquals("qq_standin_user", MengApplication.getMMAccount());
	}

	@Test
	public void weiboLoginPresetsNameAndSex() throws Exception {
		server = AppHarness.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sinaLoginBtn).performClick();
		// The Weibo path also goes through HomeActivity to the nickname screen. That screen
		// presets the Weibo name and female, the server stores type 2, and the cache keeps the
		// name as tag.
		UserSetNickandSexActivity nick = open(UserSetNickandSexActivity.class, next(open(HomeActivity.class, next(login))));
		assertEquals("微博用户", ((EditText) nick.findViewById(R.id.nick)).getText().toString());
		assertTrue(((RadioButton) nick.findViewById(R.id.female)).isChecked());
		assertEquals(2, server.store.user("weibo_standin_user").type);
		assertEquals("微博用户", UserCache.readCache().tag);
	}
}
