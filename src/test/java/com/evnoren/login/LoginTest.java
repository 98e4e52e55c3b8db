package com.evnoren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evnoren.AppHarness;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.LoginActivity;
import com.evnoren.ui.NormalLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StandInServer server;

	@After
	public void close() {
		server.close();
	}

	@Test
	public void landingShowsServerImages() throws Exception {
		server = AppHarness.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LinearLayout preview = login.findViewById(R.id.previewLayout);
		assertTrue(AppHarness.idleUntil(() -> preview.getChildCount() == 3, 5000));
	}

	@Test
	public void forcedLoginReturnsOk() throws Exception {
		server = AppHarness.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(LoginActivity.FORCE_LOGIN_ACTION))
				.setup().get();
		login.findViewById(R.id.toLogin).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		NormalLoginActivity normal = Robolectric.buildActivity(NormalLoginActivity.class, next).setup().get();
		((EditText) normal.findViewById(R.id.email)).setText("lin@example.com");
		((EditText) normal.findViewById(R.id.password)).setText("secret1");
		normal.findViewById(R.id.login).performClick();
		assertTrue(AppHarness.idleUntil(() -> normal.isFinishing() && login.isFinishing(), 5000));
		assertEquals("lin@example.com", MengApplication.getMMAccount());
		assertEquals(Activity.RESULT_OK, shadowOf(normal).getResultCode());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}
}
