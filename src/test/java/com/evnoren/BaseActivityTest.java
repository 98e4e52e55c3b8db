/*
 * Checks two things under Robolectric. First, a saved account is logged in automatically once the
 * harness's server starts, and the screen's login-result hook runs exactly once, even after a
 * later connect broadcast. Second, the home screen switches tabs by button and by tag. Each test
 * resets app state first. Any server a test started is stopped after it.
 */
package com.evnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evnoren.entitys.UserCache;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.DiscoveryFragment;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login gate every screen passes, and the tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Counts calls to onLoginResult while keeping the base behaviour, so a test can assert how
	 * many login results each screen received.
	 */
	public static class Screen extends BaseActivity {
		int loginResults;

		@Override
		public void onLoginResult() {
			super.onLoginResult();
			loginResults++;
		}
	}

	/**
	 * Left null by tests that start no server, which is why stop checks it.
	 */
	private StandInServer server;

	@After
	public void stop() {
		if (server != null) {
			AppHarness.stop(server);
		}
	}

	@Test
	public void storedAccountLoadsOnceTheAutoLoginEnds() throws Exception {
		AppHarness.reset();
		// Built before any account is saved, so it serves as the control checked at the end of the
		// test.
		Screen guest = Robolectric.buildActivity(Screen.class).setup().get();
		UserCache cache = new UserCache();
		cache.account = "lin@example.com";
		cache.password = "secret1";
		cache.saveCache();
		// The account is saved but no server is running yet, so no login result can have arrived.
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertEquals(0, screen.loginResults);

		server = AppHarness.start();
		assertTrue(AppHarness.idleUntil(() -> screen.loginResults == 1, 5000));
		assertEquals("lin@example.com", MengApplication.getMMAccount());
		// A further connect broadcast after the login must not deliver a second result. The short
		// idle gives any such delivery time to happen before the count is read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("wait_connect"));
		AppHarness.idleUntil(() -> false, 100);
		assertEquals(1, screen.loginResults);
		// a guest screen, opened with nothing stored, is not gated
		assertEquals(0, guest.loginResults);
	}

	@Test
	public void tabsSwitchAndIgnoreUnknownTags() {
		AppHarness.reset();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.getCurrentTab() instanceof DiscoveryFragment);

		home.findViewById(R.id.mine).performClick();
		// A zero wait with an always-true condition lets pending main-thread work run, so the tab
		// switch is applied before the checks.
		AppHarness.idleUntil(() -> true, 0);
		assertTrue(home.getCurrentTab() instanceof MineFragment);
		assertTrue(home.getCurrentTab().isVisible());
		assertFalse(home.getSupportFragmentManager().findFragmentByTag("discovery").isVisible());

		// A tag that names no tab leaves the current tab unchanged.
		home.setCurrentTab("friend");
		assertTrue(home.getCurrentTab() instanceof MineFragment);
	}
}
