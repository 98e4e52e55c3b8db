/*
 * Drives the chat screen end to end against a server that each test starts and stops. The first
 * test goes from the home screen through contacts and search into a chat room. There it sends a
 * text, a voice clip recorded by holding a button and a camera picture, then has a second account
 * answer over a socket, and checks the rows, the stored history, playback, the conversation list
 * and the server's delivery flags. The second test stores 25 messages and checks that a refresh
 * brings the older ones above the rows already bound. sent() reads the server's "messages" list to
 * count what the app has sent.
 */
package com.evnoren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.media.MediaPlayer;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.data.MessageHelper;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.SocialArea;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.ChatRoomActivity;
import com.evnoren.ui.ContactsTabActivity;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.SearchContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Created in setUp and stopped in tearDown, so each test runs against its own store.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stop(server);
	}

	/**
	 * Reads the server's whole "messages" list on every call, so conditions polled in a loop see
	 * new arrivals.
	 */
	private List<SocialArea.Message> sent() {
		return server.store.list("messages", SocialArea.Message.class);
	}

	@Test
	public void chatWithUserFoundBySearch() throws IOException {
		AppHarness.login("lin@example.com", "secret1");
		List<MediaPlayer> players = new java.util.ArrayList<>();
		// Every player reports a 2000 ms clip with no preparation delay, so a voice row can be
		// played without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Keeps each player the app creates, so the one made by tapping the voice row can be
		// checked at the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Opening the message tab first keeps this list alive for the final check on the new
		// conversation.
		ListView conversations = Social.conversations(home);
		((ViewGroup) home.findViewById(R.id.titleRight)).getChildAt(0).performClick();
		// Robolectric records started activities without launching them, so each next screen is
		// built from the recorded intent.
		Intent next = shadowOf(home).getNextStartedActivity();
		ContactsTabActivity contacts = Robolectric.buildActivity(ContactsTabActivity.class, next).setup().get();
		((ViewGroup) contacts.findViewById(R.id.titleRight)).getChildAt(0).performClick();
		SearchContactActivity search = Robolectric
				.buildActivity(SearchContactActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.searchContent)).setText(" 陈 ");
		search.findViewById(R.id.searchBtn).performClick();
		ListView found = (ListView) search.findViewById(R.id.list);
		assertTrue(AppHarness.idleUntil(() -> found.getAdapter().getCount() == 1, 5000));
		found.getAdapter().getView(0, null, found).findViewById(R.id.chat).performClick();
		ChatRoomActivity chat = Robolectric
				.buildActivity(ChatRoomActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals("陈默", ((android.widget.TextView) chat.findViewById(R.id.titleText)).getText().toString());
		ListView rows = (ListView) chat.findViewById(R.id.list);

		((EditText) chat.findViewById(R.id.content)).setText("你好，陈默");
		chat.findViewById(R.id.sendBtn).performClick();
		// One stored server message means the text reached the server.
		assertTrue(AppHarness.idleUntil(() -> sent().size() == 1, 5000));

		chat.findViewById(R.id.voiceBtn).performClick();
		long down = SystemClock.uptimeMillis();
		// The down and up events are stamped 700 ms apart, and real time is also allowed to pass
		// 700 ms between them, so the hold measures 700 ms by either clock.
		chat.findViewById(R.id.recordView).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long until = System.currentTimeMillis() + 700;
		AppHarness.idleUntil(() -> System.currentTimeMillis() > until, 2000);
		chat.findViewById(R.id.recordView).dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 0, 0, 0));
		// Advances the main looper 600 ms so that delayed work after the release runs before the
		// wait for the second send.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertTrue(AppHarness.idleUntil(() -> sent().size() == 2, 5000));

		chat.findViewById(R.id.voiceBtn).performClick();
		chat.findViewById(R.id.addBtn).performClick();
		// The add button shows a popup, and its view tagged "capture" starts the camera.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewWithTag("capture").performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		// Writes a 64x48 PNG at the output path the camera intent asked for, so a real image
		// exists when the result returns.
		Bitmaps.write(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result starts one more activity, and only after its OK result is the picture
		// sent as the third message.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(AppHarness.idleUntil(() -> sent().size() == 3, 5000));
		assertEquals(3, Social.count(rows));
		// Row 1 is the voice message. The last player collected is the one this tap created.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.meVoice).performClick();
		MediaPlayer playing = players.get(players.size() - 1);

		// Logs in as a second account over a raw socket. Closing the client ends that connection.
		try (Social.Client chen = new Social.Client(server, "chen@example.com", "secret2")) {
			// CHAT_DOWNLOAD_URL ends without a slash, so the name brings it
			// three back to back: each arrives once
			chen.send("lin@example.com", 2, "/social_hello.mp3");
			chen.say("lin@example.com", "收到");
			chen.say("lin@example.com", "谢谢");
			// The three incoming messages make six rows in all.
			assertTrue(AppHarness.idleUntil(() -> Social.count(rows) == 6, 5000));
			// The condition never holds, so this idles the full 500 ms, giving any repeated
			// delivery time to add rows before the counts are checked again.
			AppHarness.idleUntil(() -> false, 500);
		}
		assertEquals(6, Social.count(rows));
		// The local history for chen, page 0, must also hold all six messages.
		assertEquals(6, MessageHelper.getInstance(RuntimeEnvironment.getApplication()).getMessages("chen@example.com", 0).size());
		List<String> received = new java.util.ArrayList<>();
		// Positions 3 to 5 are the incoming rows. The voice row shows "2″", derived from the 2000
		// ms clip length.
		for (int i = 3; i < 6; i++) {
			received.addAll(AppHarness.texts(rows.getAdapter().getView(i, null, rows)));
		}
		assertTrue(received.containsAll(java.util.Arrays.asList("2″", "收到", "谢谢")));
		// The voice started earlier must still be playing after the incoming messages arrived.
		assertTrue(playing.isPlaying());
		assertEquals(1, Social.count(conversations));
		// Adapter position 2 is the first conversation, because positions 0 and 1 are the fixed
		// notice and comment rows.
		assertTrue(AppHarness.texts(conversations.getAdapter().getView(2, null, conversations)).contains("陈默"));
		// Every message addressed to lin must be marked delivered.
		assertTrue(sent().stream().allMatch(m -> m.delivered || !m.to.equals("lin@example.com")));
	}

	@Test
	public void olderPageAboveTheRowsShown() {
		AppHarness.login("lin@example.com", "secret1");
		MMPBMsg.MMSimpleUserInfo chen = MMPBMsg.MMSimpleUserInfo.newBuilder().setMmAccount("chen@example.com")
				.setNickname("陈默").build();
		// Stores messages with ids 1 to 25 from chen, each with the text "第i条".
		for (int i = 1; i <= 25; i++) {
			MessageHelper.getInstance(RuntimeEnvironment.getApplication()).addMessage(MMPBMsg.MMMsgForward.newBuilder()
					.setMsgId(i).setFromUser(chen).setType(1).setData(ByteString.copyFromUtf8("第" + i + "条")).build(), chen);
		}
		ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("user", chen))
				.setup().get();
		ListView rows = (ListView) chat.findViewById(R.id.list);
		// Binds positions 0 to 19 before refreshing, so the refresh runs after rows have already
		// been drawn.
		for (int i = 0; i < 20; i++) {
			rows.getAdapter().getView(i, null, rows);
		}
		chat.onRefresh();
		assertEquals(25, Social.count(rows));
		// Each position's view must show its own item's text, so the items and the views still
		// agree after rows were added above.
		for (int i = 0; i < 25; i++) {
			String text = ((MMPBMsg.MMMsgForward) rows.getAdapter().getItem(i)).getData().toStringUtf8();
			assertTrue(text, AppHarness.texts(rows.getAdapter().getView(i, null, rows)).contains(text));
		}
	}

	static final class Bitmaps {
		static void write(File file) throws IOException {
			// Creates the directories the camera path names, since the output file may sit in a
			// folder that does not exist yet.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
