/*
 * Exercises the home screen's message tab and the screens it leads to. Conversations come from
 * second accounts on raw sockets; they are deleted or blocked through a long-press menu and
 * unblocked from the blacklist in settings. System notices for a follow and a gift carry clickable
 * name and album spans, and a comment notice is answered through a reply popup. Each test must set
 * conversations through Social.conversations before rows(), longPress() or openRow() read it.
 * acked() polls the server's delivery flags, so a message that adds no row can still be shown to
 * have arrived.
 */
package com.evnoren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.evnoren.server.SocialArea;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.MessageBlackListActivity;
import com.evnoren.ui.MessageCommentListActivity;
import com.evnoren.ui.SettingActivity;
import com.evnoren.ui.SystemMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private StandInServer server;
	/**
	 * Set by each test after building the home screen; null until then.
	 */
	private ListView conversations;

	@Before
	public void setUp() throws IOException {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stop(server);
	}

	/**
	 * Counts only the wrapped adapter's items, so header or footer views never add to the number.
	 */
	private int rows() {
		return Social.count(conversations);
	}

	/** Long-presses the first conversation with a finger, picks the item and confirms. */
	private void longPress(int item) {
		// Child 2 is taken because children 0 and 1 are the fixed notice and comment rows.
		View row = conversations.getChildAt(2);
		// The press lands at the row's centre: half its width across and its top plus half its
		// height down.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		conversations.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the main looper one second between down and up lets the long-press timeout pass.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		conversations.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// The long press must not also start a screen the way a tap on the row would.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// In these tests menu item 0 removes the conversation and item 1 blocks its sender. The
		// positive button then confirms the choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work after the confirm run before the caller counts rows.
		AppHarness.idleUntil(() -> true, 0);
	}

	/** Waits until the server has the last message acknowledged by the app. */
	private boolean acked() {
		// Every stored message must be delivered. After a block this shows the message arrived
		// even though no row appears.
		return AppHarness.idleUntil(() -> server.store.list("messages", SocialArea.Message.class).stream()
				.allMatch(m -> m.delivered), 5000);
	}

	@Test
	public void deleteBlockAndUnblockAConversation() throws IOException {
		AppHarness.login("lin@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		conversations = Social.conversations(home);
		try (Social.Client chen = new Social.Client(server, "chen@example.com", "secret2")) {
			chen.say("lin@example.com", "在吗");
			// Chen's message creates the first conversation row.
			assertTrue(AppHarness.idleUntil(() -> rows() == 1, 5000));
			try (Social.Client su = new Social.Client(server, "su@example.com", "secret3")) {
				su.say("lin@example.com", "我是苏晴");
				assertTrue(AppHarness.idleUntil(() -> rows() == 2, 5000));
			}
			// One notification per sender is expected. Each content intent carries the forwarded
			// message under "msg", and its text starts with that sender's nickname.
			java.util.List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) home
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
			assertEquals(2, shown.size());
			for (android.app.Notification n : shown) {
				String from = ((com.evnoren.msg.MMPBMsg.MMMsgForward) shadowOf(n.contentIntent).getSavedIntent()
						.getSerializableExtra("msg")).getFromUser().getNickname();
				assertTrue(from, shadowOf(n).getContentText().toString().startsWith(from));
			}
			// Each call deletes whichever conversation is first, so two calls clear both rows.
			longPress(0);
			longPress(0);
			assertEquals(0, rows());

			chen.say("lin@example.com", "还在吗");
			assertTrue(AppHarness.idleUntil(() -> rows() == 1, 5000));
			// Item 1 blocks chen, which also removes the row.
			longPress(1);
			assertEquals(0, rows());
			chen.say("lin@example.com", "被屏蔽了吗");
			// The message from the blocked sender is acknowledged, yet the tab stays empty.
			assertTrue(acked());
			assertEquals(0, rows());

			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			settings.findViewById(R.id.toBlack).performClick();
			// The blacklist screen is built from the intent that the settings button started.
			MessageBlackListActivity blacks = Robolectric.buildActivity(MessageBlackListActivity.class,
					shadowOf(settings).getNextStartedActivity()).setup().get();
			ListView list = (ListView) blacks.findViewById(R.id.list);
			assertEquals(1, list.getAdapter().getCount());
			assertTrue(AppHarness.texts(list.getAdapter().getView(0, null, list)).contains("陈默"));
			// the stored record keeps every field, the binary ones too
			assertEquals(25, ((MMPBMsg.MMSimpleUserInfo) list.getAdapter().getItem(0)).getAge());
			// Deleting the blacklist entry unblocks chen, so the next message creates a row again.
			list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
			assertEquals(0, list.getAdapter().getCount());
			chen.say("lin@example.com", "恢复了");
			assertTrue(AppHarness.idleUntil(() -> rows() == 1, 5000));
		}
	}

	/** Opens the message tab's fixed row (0 system notices, 1 comments) and the screen it starts. */
	private <T extends android.app.Activity> T openRow(HomeActivity home, int row, Class<T> screen) {
		View header = conversations.getAdapter().getView(row, null, conversations);
		// The dot becomes visible only once the notice has arrived, so the wait comes before the
		// tap.
		assertTrue(AppHarness.idleUntil(() -> header.findViewById(R.id.dot).getVisibility() == View.VISIBLE, 5000));
		header.performClick();
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void followNoticeInSystemMessages() throws IOException {
		AppHarness.login("lin@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		conversations = Social.conversations(home);
		try (Social.Client su = new Social.Client(server, "su@example.com", "secret3")) {
			// Su follows lin with a raw request, and the client is closed before the notice is
			// opened.
			su.request(MessageTypeList.MM_ADD_FOLLOW_REQ,
					MMPBMsg.MMFollowReq.newBuilder().setMmAccount("lin@example.com").build());
		}
		SystemMessageActivity notices = openRow(home, 0, SystemMessageActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.list);
		// Two notices are listed, and the follow notice is at position 1.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(java.util.Arrays.asList("苏晴", "关注了你"), AppHarness.texts(row));
		TextView name = (TextView) row.findViewById(R.id.name);
		((Spanned) name.getText()).getSpans(0, name.length(), ClickableSpan.class)[0].onClick(name);
		assertEquals("su@example.com", shadowOf(notices).getNextStartedActivity().getStringExtra("actionId"));
		// Opening the zone leaves a step with type 8 owned by su in the server's "footprints"
		// list.
		assertTrue(server.store.list("footprints", SocialArea.Step.class).stream()
				.anyMatch(step -> step.owner.equals("su@example.com") && step.type == 8));
	}

	@Test
	public void giftNoticeInSystemMessages() throws IOException {
		AppHarness.login("lin@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		conversations = Social.conversations(home);
		try (Social.Client chen = new Social.Client(server, "chen@example.com", "secret2")) {
			// Chen sends 3 of gift 1 to album "1030" with a note.
			chen.request(MessageTypeList.MM_ALBUM_SEND_GIFT_REQ, MMPBMsg.MMGiftsReq.newBuilder().setActionId("1030")
					.setGiftId(1).setTotalGifts(3).setLeaveWords("加油").build());
		}
		SystemMessageActivity notices = openRow(home, 0, SystemMessageActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.list);
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name);
		// The notice names the sender, the count and the album title in one line.
		assertEquals("陈默赠送玫瑰3朵支持你拍摄的写真集《海边的夏天》", name.getText().toString());
		ClickableSpan[] links = ((Spanned) name.getText()).getSpans(0, name.length(), ClickableSpan.class);
		// links[0] opens the sender's zone and links[1] opens the album detail for "1030".
		links[0].onClick(name);
		assertEquals("chen@example.com", shadowOf(notices).getNextStartedActivity().getStringExtra("actionId"));
		links[1].onClick(name);
		android.content.Intent album = shadowOf(notices).getNextStartedActivity();
		assertEquals(com.evnoren.ui.PortrayDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("1030", album.getStringExtra("actionId"));
	}

	@Test
	public void commentNoticeAndReply() throws IOException {
		AppHarness.login("lin@example.com", "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		conversations = Social.conversations(home);
		try (Social.Client su = new Social.Client(server, "su@example.com", "secret3")) {
			// The comment's data is a serialized MultiData of type 1 that holds the text.
			su.request(MessageTypeList.MM_COMMENT_ADD_REQ, MMPBMsg.MMCommentReq.newBuilder().setCommentListId("1031")
					.setCommentData(MMPBMsg.MultiData.newBuilder().setType(1)
							.setData(com.google.protobuf.ByteString.copyFromUtf8("真好看")).build().toByteString())
					.build());
		}
		MessageCommentListActivity comments = openRow(home, 1, MessageCommentListActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(AppHarness.texts(list.getAdapter().getView(0, null, list)).containsAll(java.util.Arrays.asList("苏晴", "真好看")));
		// Tapping the comment opens a reply popup, and its hint names the commenter.
		list.performItemClick(null, 0, 0);
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View bar = menu.getContentView();
		EditText input = (EditText) bar.findViewById(R.id.content);
		assertEquals("回复苏晴：", input.getHint().toString());
		input.setText("谢谢");
		bar.findViewById(R.id.sendBtn).performClick();
		// The reply must be stored on list "1031", from lin to su, with the typed text.
		assertTrue(AppHarness.idleUntil(() -> server.store.list("comments", Store.Comment.class).stream()
				.anyMatch(c -> "1031".equals(c.listId) && "lin@example.com".equals(c.from)
						&& "su@example.com".equals(c.to) && "谢谢".equals(c.data.data)), 5000));
		// The popup closes after a send.
		assertFalse(menu.isShowing());
		// A freshly built home screen shows no conversation row, so the comment notice does not
		// add one.
		assertEquals(0, Social.count(Social.conversations(Robolectric.buildActivity(HomeActivity.class).setup().get())));
	}
}
