/*
 * Drives the album and party publishing screens and the album detail screens against the harness's
 * server, then reads the server's store to confirm what was saved. Each test starts the server and
 * logs in a seeded account. The UI is worked through clicks, popup contents, toasts and started
 * intents via the Feeds helpers. close stops the server and deletes the photo files that the
 * publish test uploaded into the data folder. Several tests end by going offline and acting again,
 * to check that a failed request leaves the screen in a usable state.
 */
package com.evnoren.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.gifts.GiftManagerAdapter;
import com.evnoren.hotspot.NewHotSpotAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.portray.PortrayDetailAdapter;
import com.evnoren.portray.PortraySingleActivity;
import com.evnoren.portray.UserPortrayListAdapter;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.AlbumGiftManagerListActivity;
import com.evnoren.ui.FansRankActivity;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.ui.PublishActivity;
import com.evnoren.ui.ReportActivity;
import com.evnoren.ui.UserAlbumListActivity;
import com.evnoren.zone.FansRankAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	private StandInServer server;
	/**
	 * The album found after publishing. close deletes its photo files. JUnit builds a new test
	 * instance per test, so this stays null in tests that publish no album.
	 */
	private Store.Album published;

	@After
	public void close() {
		AppHarness.stop(server);
		if (published != null) {
			for (Store.Photo photo : published.photos) {
				// Each uploaded photo sits under files/ in the harness data folder by its image
				// name, so the copies this test added are removed here.
				new File(AppHarness.DATA, "files/" + photo.image).delete();
			}
		}
	}

	/**
	 * Copies a seeded image into the app cache as the picked photo and passes its path in the
	 * intent, so the publish screen opens with one photo already chosen. REPLACE_EXISTING lets
	 * every call reuse the same file name.
	 */
	private PublishActivity publish(Intent intent) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		Files.copy(new File(AppHarness.DATA, "files/feed_sea1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		intent.putExtra("path", photo.getPath());
		return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
	}

	private static void send(PublishActivity activity, String text) {
		// Toasts are cleared first, so Feeds.toast cannot match a toast left over from an earlier
		// send.
		org.robolectric.shadows.ShadowToast.reset();
		((TextView) activity.findViewById(R.id.content)).setText(text);
		activity.findViewById(R.id.sendBtn).performClick();
	}

	@Test
	public void publishAlbumThenFindItInFeedAndDetail() throws Exception {
		server = AppHarness.start();
		AppHarness.login("wang@example.com", "secret4");
		// Type 0 is the album form: after the send, a popup asks for the album's name before the
		// upload.
		PublishActivity activity = publish(new Intent().putExtra("type", 0));
		send(activity, "山里的早晨");
		((TextView) Feeds.popup().findViewById(R.id.album_name)).setText("山行");
		Feeds.popup().findViewById(R.id.album_next).performClick();
		Feeds.toast("上传成功");
		List<Store.Album> albums = server.store.albumsOf("wang@example.com");
		// The last album in the account's list is taken to be the one just published.
		published = albums.get(albums.size() - 1);
		assertEquals("山行", published.title);
		assertEquals("山里的早晨", published.desc.data);
		// the request is not left on shared storage, where other apps read it
		assertFalse(new File(Environment.getExternalStorageDirectory(), "publis_req").exists());
		// Publishing moves on to the new album's detail screen, which loads the album's single
		// photo from the server.
		PortrayDetailActivity detail = Feeds.open(PortrayDetailActivity.class, activity);
		PortrayDetailAdapter photos = Feeds.adapter(detail.getWindow().getDecorView(), PortrayDetailAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> photos.getCount() == 1, 5000));
		// The title is the album name with the 写真集: prefix.
		assertEquals("写真集:山行", detail.getTitle().toString());
		// the owner adds a photo from the detail's publish button
		detail.findViewById(R.id.publishPortray).performClick();
		// The intent started by the publish button is reused, so the second publish screen gets
		// the album context it carries.
		Intent add = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		PublishActivity more = publish(add);
		// An empty text is accepted when a photo is added to an existing album.
		send(more, "");
		Feeds.toast("上传成功");
		// The album object read earlier now shows two photos, so the store updated that same
		// object in place.
		assertEquals(2, published.photos.size());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		NewHotSpotAdapter feed = Feeds.adapter(home.getWindow().getDecorView(), NewHotSpotAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> feed.getCount() > 0, 5000));
		// The hot-spot feed puts this album first and counts both of its photos.
		MMPBMsg.MMNewHotspotRes.element first = (MMPBMsg.MMNewHotspotRes.element) feed.getItem(0);
		assertEquals("山行", first.getAlbumTitle());
		assertEquals(2, first.getAlbumItems());
	}

	@Test
	public void partyEntryWithVoiceAndThePhotoShown() throws Exception {
		server = AppHarness.start();
		AppHarness.login("chen@example.com", "secret2");
		// Type 1 with a party id is a party entry. With these extras the screen starts the camera
		// on its own, so the first round needs no click.
		PublishActivity entry = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", 1)
				.putExtra("onlyOne", true).putExtra("initHandle", 1).putExtra("partyId", "9001")).setup().get();
		File shown = null;
		// Two rounds. The first takes the photo the screen asked for on opening. The second
		// replaces it through the capture option of the image's popup.
		for (int photo = 0; photo < 2; photo++) {
			if (photo == 1) {
				entry.findViewById(R.id.image1).performClick();
				Feeds.popup().findViewWithTag("capture").performClick();
			}
			Intent camera = shadowOf(entry).getNextStartedActivityForResult().intent;
			// The camera intent names the output file. The test writes an image there itself,
			// because no camera runs.
			shown = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
			Files.copy(new File(AppHarness.DATA, "files/" + (photo == 0 ? "feed_sea1.png" : "feed_cafe1.png")).toPath(),
					shown.toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(entry).receiveResult(camera, android.app.Activity.RESULT_OK, null);
			// Another activity for result follows the camera, and it is answered OK as well.
			shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		}
		// a voice recorded shows as its play button
		entry.findViewById(R.id.voiceBtn).performClick();
		View record = entry.findViewById(R.id.recordView);
		// The press is held for about 700 ms of wall-clock time while the main looper keeps
		// idling, so the recording spans that time.
		long down = android.os.SystemClock.uptimeMillis(), until = System.currentTimeMillis() + 700;
		record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppHarness.idleUntil(() -> System.currentTimeMillis() > until, 2000);
		record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 700, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling the looper for 600 ms lets the work delayed after the release run before the
		// voice button is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(AppHarness.idleUntil(() -> entry.findViewById(R.id.voice).getVisibility() == View.VISIBLE, 5000));
		send(entry, "");
		Feeds.toast("上传成功");
		List<Store.Entry> entries = server.store.list("entries", Store.Entry.class);
		Store.Entry joined = entries.get(entries.size() - 1);
		// Desc type 2 is what the store keeps for this entry, which was sent with a voice and
		// empty text.
		assertEquals(2, joined.desc.type);
		// The uploaded image matches, byte for byte, the second photo, the one shown when the
		// entry was sent.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(shown.toPath()), Files.readAllBytes(server.find(joined.image).toPath())));
	}

	@Test
	public void publishChecks() throws Exception {
		server = AppHarness.start();
		AppHarness.login("wang@example.com", "secret4");
		PublishActivity none = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", 0)).setup().get();
		// With no photo picked, the send is refused before any popup appears.
		send(none, "text");
		Feeds.toast("至少需要上传一张图片");
		PublishActivity activity = publish(new Intent().putExtra("type", 0));
		send(activity, "text");
		// An empty album name is refused in the popup.
		Feeds.popup().findViewById(R.id.album_next).performClick();
		Feeds.toast("写真名不能为空");
		// Neither attempt adds an album: the account keeps its single seeded album.
		assertEquals(1, server.store.albumsOf("wang@example.com").size());
	}
	@Test
	public void ownTopMessageAndGiftThanks() throws Exception {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
		// Album 1030 is opened as its owner, so the owner's top-message view is shown.
		PortrayDetailActivity detail = Robolectric.buildActivity(PortrayDetailActivity.class,
				new Intent().putExtra("actionId", "1030")).setup().get();
		ViewFlipper top = detail.findViewById(R.id.topMessageView);
		assertTrue(AppHarness.idleUntil(() -> top.getChildCount() == 1, 5000));
		// Clicking the only top message opens the wish popup, whose send bar is then driven
		// through send(View, String).
		top.getChildAt(0).performClick();
		View wish = Feeds.popup();
		// Text made only of spaces counts as empty.
		send(wish, "  ");
		Feeds.toast("喊话内容不能为空");
		send(wish, "今天去海边");
		// Reads album 1030's wishes from the store and waits until the new text is the last entry.
		List<Store.Data> wishes = server.store.byId(server.store.list("albums", Store.Album.class), 1030L, a -> a.id).wishes;
		assertTrue(AppHarness.idleUntil(() -> "今天去海边".equals(wishes.get(wishes.size() - 1).data), 5000));
		detail.findViewById(R.id.giftManager).performClick();
		AlbumGiftManagerListActivity manager = Feeds.open(AlbumGiftManagerListActivity.class, detail);
		GiftManagerAdapter gifts = Feeds.adapter(manager.getWindow().getDecorView(), GiftManagerAdapter.class);
		// The seeded data holds two gifts sent to this album.
		assertTrue(AppHarness.idleUntil(() -> gifts.getCount() == 2, 5000));
		View row = Feeds.row(gifts, 0, manager);
		// The thanks button shows on a gift with no reply yet. A freshly bound row after the reply
		// confirms that it is gone.
		assertEquals(View.VISIBLE, row.findViewById(R.id.thxBtn).getVisibility());
		row.findViewById(R.id.thxBtn).performClick();
		send(Feeds.popup(), "谢谢你的咖啡");
		Feeds.toast("感谢成功");
		// Gift 1062 is the one in row 0, and the thanks text is stored as its reply.
		assertEquals("谢谢你的咖啡", server.store.byId(server.store.list("giftsSent", Store.GiftSent.class), 1062L, g -> g.id).reply.data);
		assertEquals(View.GONE, Feeds.row(gifts, 0, manager).findViewById(R.id.thxBtn).getVisibility());
		// with no connection the top message fails quietly
		Feeds.offline();
		// Sent while offline. The short idle lets the failure arrive, and the test needs only that
		// nothing throws.
		send(wish, "离线喊话");
		AppHarness.idleUntil(() -> false, 100);
	}

	@Test
	public void reportSinglePhotoAlbumsAndFans() throws Exception {
		server = AppHarness.start();
		AppHarness.login("chen@example.com", "secret2");
		// The controller is kept so that the screen can be paused and resumed later.
		ActivityController<PortrayDetailActivity> controller = Robolectric.buildActivity(PortrayDetailActivity.class,
				new Intent().putExtra("actionId", "1030")).setup();
		PortrayDetailActivity detail = controller.get();
		PortrayDetailAdapter rows = Feeds.adapter(detail.getWindow().getDecorView(), PortrayDetailAdapter.class);
		// Album 1030 shows five rows to an account that is not its owner.
		assertTrue(AppHarness.idleUntil(() -> rows.getCount() == 5, 5000));
		// the wish and two gifts' thanks rotate one page at a time, after a reload too
		ViewFlipper top = detail.findViewById(R.id.topMessageView);
		// The tag marks the old first page, so the wait below can tell that resume rebuilt the
		// flipper's pages.
		top.getChildAt(0).setTag("before");
		controller.pause().resume();
		assertTrue(AppHarness.idleUntil(() -> top.getChildCount() == 3 && top.getChildAt(0).getTag() == null, 5000));
		// After three seconds of looper time, the flipper has moved from page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, top.getDisplayedChild());
		// Row 2 of the detail list carries a report button. The report screen is built from the
		// intent it started.
		Feeds.row(rows, 2, detail).findViewById(R.id.toReport).performClick();
		ReportActivity report = Feeds.open(ReportActivity.class, detail);
		report.findViewById(R.id.submit).performClick();
		Feeds.toast("举报成功");
		assertEquals(1, server.store.list("reports", Object.class).size());
		// a photo as a footprint opens it: title, album size, and on to the album
		PortraySingleActivity single = Robolectric.buildActivity(PortraySingleActivity.class,
				new Intent().putExtra("actionId", "1033")).setup().get();
		TextView more = single.findViewById(R.id.moreView);
		// The link text counts the photos of the album this photo belongs to, which is three here.
		assertTrue(AppHarness.idleUntil(() -> "查看写真详情(3)".contentEquals(more.getText()), 5000));
		assertEquals("来自写真：海边的夏天", single.getTitle().toString());
		more.performClick();
		// The link leads to the album's detail screen with the album's id, 1030.
		assertEquals("1030", Feeds.open(PortrayDetailActivity.class, single).getIntent().getStringExtra("actionId"));
		// lin's albums as others see them, then chen's own, with earnings
		assertEquals(2, albums("lin@example.com", "TA的写真", View.GONE));
		assertEquals(1, albums("chen@example.com", "我的写真", View.VISIBLE));
		FansRankActivity fans = Robolectric.buildActivity(FansRankActivity.class, new Intent().putExtra("user",
				MMPBMsg.MMSimpleUserInfo.newBuilder().setMmAccount("lin@example.com").setNickname("林小夏").build())).setup().get();
		FansRankAdapter ranking = Feeds.adapter(fans.getWindow().getDecorView(), FansRankAdapter.class);
		// Two fans are listed, and the first is the one with the top rank.
		assertTrue(AppHarness.idleUntil(() -> ranking.getCount() == 2, 5000));
		assertEquals("苏晴", ((MMPBMsg.MMFansListRes.fan_info) ranking.getItem(0)).getUser().getNickname());
		// a failed load puts the pull indicator away: the album pulled, the album list opened
		Feeds.offline();
		View pull = detail.findViewById(R.id.reflesh);
		((com.evnoren.views.PullDownListView) pull).onRefresh();
		// Both the list's own refresh and the activity's refresh run offline. The indicator must
		// be put away once they fail.
		detail.onRefresh();
		assertTrue(AppHarness.idleUntil(() -> Feeds.pullDone(pull), 5000));
		UserAlbumListActivity list = Robolectric.buildActivity(UserAlbumListActivity.class,
				new Intent().putExtra("account", "lin@example.com")).setup().get();
		// An album list opened offline must also put its indicator away after the failed load.
		assertTrue(AppHarness.idleUntil(() -> Feeds.pullDone(list.findViewById(R.id.reflesh)), 5000));
		// an album that did not load: its owner's head does nothing
		PortrayDetailActivity failed = Robolectric.buildActivity(PortrayDetailActivity.class,
				new Intent().putExtra("actionId", "1030")).setup().get();
		// The short idle lets the offline load fail before the click.
		AppHarness.idleUntil(() -> false, 100);
		// Clicking the owner's head on an album that never loaded must not throw.
		failed.findViewById(R.id.head).performClick();
	}

	/**
	 * Opens an account's album list and waits for rows. It checks the title and the visibility of
	 * row 0's earnings view, then returns the row count.
	 */
	private static int albums(String account, String title, int earnings) {
		UserAlbumListActivity list = Robolectric.buildActivity(UserAlbumListActivity.class,
				new Intent().putExtra("account", account)).setup().get();
		UserPortrayListAdapter adapter = Feeds.adapter(list.getWindow().getDecorView(), UserPortrayListAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> adapter.getCount() > 0, 5000));
		assertEquals(title, list.getTitle().toString());
		assertEquals(earnings, Feeds.row(adapter, 0, list).findViewById(R.id.charm).getVisibility());
		return adapter.getCount();
	}

	/**
	 * Overload for a popup or bar view rather than an activity. Unlike the activity version, it
	 * does not clear earlier toasts.
	 */
	private static void send(View bar, String text) {
		((TextView) bar.findViewById(R.id.content)).setText(text);
		bar.findViewById(R.id.sendBtn).performClick();
	}
}
