package com.evnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evnoren.msg.LoginGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

/** The start, as the README's start command runs it, and one request's round trip. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StandInServer server;

	@After
	public void stop() {
		AppHarness.stop(server);
	}

	@Test
	public void launcherShowsTheServedFeed() throws Exception {
		server = AppHarness.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		String title = server.store.list("albums", Store.Album.class).stream()
				.max((a, b) -> Integer.compare(a.time, b.time)).get().title;
		assertTrue(AppHarness.idleUntil(() -> {
			AppHarness.layout(screen);
			return AppHarness.texts(screen).stream().anyMatch(text -> text.contains(title));
		}, 5000));
	}

	@Test
	public void requestGoesToTheServerAndItsReplyToTheCallback() throws Exception {
		server = AppHarness.start();
		String[] nickname = new String[1];
		new LoginGenerator("chen@example.com", "secret2", 2).sendRequest(RuntimeEnvironment.getApplication(),
				new TcpCallback() {
					@Override
					public void onSuccess(Serializable data) {
						nickname[0] = ((MMPBMsg.MMLoginRes) data).getUser().getNickname();
					}

					@Override
					public void onFailue(int failType, String msg) {
						nickname[0] = failType + msg;
					}
				});
		assertTrue(AppHarness.idleUntil(() -> nickname[0] != null, 5000));
		assertEquals(server.store.user("chen@example.com").nickname, nickname[0]);
	}
}
