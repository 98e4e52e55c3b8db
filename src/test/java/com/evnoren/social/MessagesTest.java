package com.evnoren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.server.SocialArea;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.MessageBlackListActivity;
import com.evnoren.ui.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private StandInServer server;
	private ListView conversations;

	@Before
	public void setUp() throws IOException {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private int rows() {
		return Social.count(conversations);
	}

	/** Long-presses the first conversation, picks the item and confirms. */
	private void longPress(int item) {
		conversations.getOnItemLongClickListener().onItemLongClick(conversations, null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil(() -> true, 0);
	}

	/** Waits until the server has the last message acknowledged by the app. */
	private boolean acked() {
		return AppHarness.idleUntil(() -> server.store.list("messages", SocialArea.Message.class).stream()
				.allMatch(m -> m.delivered), 5000);
	}

	@Test
	public void deleteBlockAndUnblockAConversation() throws IOException {
		Social.login("lin@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		conversations = Social.conversations(home);
		try (Social.Client chen = new Social.Client(server, "chen@example.com", "secret2")) {
			chen.say("lin@example.com", "在吗");
			assertTrue(AppHarness.idleUntil(() -> rows() == 1, 5000));
			assertEquals(1, shadowOf((android.app.NotificationManager) home
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size());
			longPress(0);
			assertEquals(0, rows());

			chen.say("lin@example.com", "还在吗");
			assertTrue(AppHarness.idleUntil(() -> rows() == 1, 5000));
			longPress(1);
			assertEquals(0, rows());
			chen.say("lin@example.com", "被屏蔽了吗");
			assertTrue(acked());
			assertEquals(0, rows());

			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			settings.findViewById(R.id.toBlack).performClick();
			MessageBlackListActivity blacks = Robolectric.buildActivity(MessageBlackListActivity.class,
					shadowOf(settings).getNextStartedActivity()).setup().get();
			ListView list = (ListView) blacks.findViewById(R.id.list);
			assertEquals(1, list.getAdapter().getCount());
			assertTrue(AppHarness.texts(list.getAdapter().getView(0, null, list)).contains("陈默"));
			list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
			assertEquals(0, list.getAdapter().getCount());
			chen.say("lin@example.com", "恢复了");
			assertTrue(AppHarness.idleUntil(() -> rows() == 1, 5000));
		}
	}
}
