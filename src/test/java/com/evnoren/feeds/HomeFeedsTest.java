/*
 * Drives the home screen's feeds against the harness's server as a logged-in account. It covers
 * the hot-spot feed with paging and per-row actions, and the newest and followed pages of the
 * moving tab. It also covers the shell's message dot, back dialog and forced logout, and sharing
 * from a newest row. Row actions run on rows bound fresh through Feeds.row, and their effect is
 * read back from the store or from the intent they start. The two feed tests end offline, checking
 * that a failed follow or like is rolled back in the view. Contacts serves one contact for the SMS
 * share.
 */
package com.evnoren.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import android.view.View;

import com.evnoren.AppHarness;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.activity.ActivityCiteAdapter;
import com.evnoren.activity.NewestAdapter;
import com.evnoren.activity.RecommendAdapter;
import com.evnoren.hotspot.NewHotSpotAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.evnoren.server.SocialArea;
import com.evnoren.social.Social;
import com.evnoren.service.TcpService;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.CommentListActivity;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.LoginActivity;
import com.evnoren.ui.PartyHomeActivity;
import com.evnoren.ui.SystemMessageActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	@Test
	public void hotSpotFeedAndRowActions() throws Exception {
		server = AppHarness.start();
		// forty older albums: the feed takes three pages of 20
		for (int i = 0; i < 40; i++) {
			// Each filler album has one photo with a seeded image and fresh ids from the store. It
			// is added straight to the stored list before login.
			Store.Album album = new Store.Album();
			album.id = server.store.nextId();
			album.owner = "wang@example.com";
			album.title = "旧相册" + i;
			Store.Photo photo = new Store.Photo();
			photo.id = server.store.nextId();
			photo.image = "feed_sea1.png";
			album.photos.add(photo);
			server.store.list("albums", Store.Album.class).add(album);
		}
		AppHarness.login("su@example.com", "secret3");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		NewHotSpotAdapter feed = Feeds.adapter(screen, NewHotSpotAdapter.class);
		// The first page holds 20 items.
		assertTrue(AppHarness.idleUntil(() -> feed.getCount() == 20, 5000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.partyTopImage).getVisibility());
		View more = home.findViewById(R.id.reflesh).findViewById(R.id.loadMoreLayout);
		more.performClick();
		assertTrue(AppHarness.idleUntil(() -> feed.getCount() == 40, 5000));
		more.performClick();
		// The third page brings the count to 48: the 40 added albums plus 8 other items.
		assertTrue(AppHarness.idleUntil(() -> feed.getCount() == 48, 5000));
		// the last page carries no recommended users: no more to load
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
		assertTrue(AppHarness.texts(screen).containsAll(java.util.Arrays.asList("林小夏", "陈默", "王一")));
		MMPBMsg.MMNewHotspotRes.element first = (MMPBMsg.MMNewHotspotRes.element) feed.getItem(0);
		// A seeded album is first, ahead of every filler album.
		assertEquals("咖啡时光", first.getAlbumTitle());
		Store.User su = server.store.user("su@example.com");
		View row = Feeds.row(feed, 0, home);
		// Like and follow on the first row. The follow is awaited in the store, and by then the
		// like on photo 1042 is expected too.
		row.findViewById(R.id.like).performClick();
		row.findViewById(R.id.cite_btn).performClick();
		assertTrue(AppHarness.idleUntil(() -> su.following.contains("lin@example.com"), 5000));
		assertTrue(photoLikes(1042).contains("su@example.com"));
		row.findViewById(R.id.image).performClick();
		// The row's image opens its album, 1040, while its comment button opens the photo, 1042,
		// so the row carries both ids.
		assertEquals("1040", Feeds.open(PortrayDetailActivity.class, home).getIntent().getStringExtra("actionId"));
		row.findViewById(R.id.comment).performClick();
		assertEquals("1042", Feeds.open(CommentListActivity.class, home).getIntent().getStringExtra("id"));
		for (int i = 0; i < feed.getCount(); i++) {
			// Element type 2 is a party. Its image opens the party home with the party's id.
			if (((MMPBMsg.MMNewHotspotRes.element) feed.getItem(i)).getType() == 2) {
				Feeds.row(feed, i, home).findViewById(R.id.image).performClick();
				break;
			}
		}
		assertEquals(9001, Feeds.open(PartyHomeActivity.class, home).getIntent().getIntExtra("partyId", 0));
		// an unfollow that fails keeps the followed icon
		Feeds.offline();
		// Row 0 is followed from above, so this click is an unfollow, and it fails offline.
		View followed = Feeds.row(feed, 0, home).findViewById(R.id.cite_btn);
		followed.performClick();
		assertTrue(AppHarness.idleUntil(() -> Feeds.image(followed) == R.drawable.party_followed, 5000));
		// and a like that fails is taken back, count and all
		int unliked = 1;
		while (((MMPBMsg.MMNewHotspotRes.element) feed.getItem(unliked)).getIsLike()) {
			unliked++;
		}
		// The row index and its like count are recorded first, so the rollback can be checked
		// against them.
		int at = unliked, likes = ((MMPBMsg.MMNewHotspotRes.element) feed.getItem(at)).getTotalLikes();
		Feeds.row(feed, at, home).findViewById(R.id.like).performClick();
		assertTrue(AppHarness.idleUntil(() -> !((MMPBMsg.MMNewHotspotRes.element) feed.getItem(at)).getIsLike()
				&& ((MMPBMsg.MMNewHotspotRes.element) feed.getItem(at)).getTotalLikes() == likes, 5000));
	}

	@Test
	public void newestAndFollowedFeeds() throws Exception {
		server = AppHarness.start();
		AppHarness.login("su@example.com", "secret3");
		org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric
				.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The moving tab's pages are created lazily, so the newest adapter is awaited before it is
		// used.
		home.findViewById(R.id.moving).performClick();
		View screen = home.getWindow().getDecorView();
		AppHarness.idleUntil(() -> Feeds.adapter(screen, NewestAdapter.class) != null, 5000);
		NewestAdapter newest = Feeds.adapter(screen, NewestAdapter.class);
		// The newest page lists eight items.
		assertTrue(AppHarness.idleUntil(() -> newest.getCount() == 8, 5000));
		// su follows nobody: the followed page offers recommended users instead
		RecommendAdapter recommend = Feeds.adapter(screen, RecommendAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> recommend.getCount() == 3, 5000));
		View row = Feeds.row(newest, 0, home);
		row.findViewById(R.id.cite_btn).performClick();
		assertTrue(AppHarness.idleUntil(() -> server.store.user("su@example.com").following.contains("lin@example.com"), 5000));
		ActivityCiteAdapter followed = Feeds.adapter(screen, ActivityCiteAdapter.class);
		// After the follow, a pause and resume reloads the followed page, which then lists two
		// items.
		controller.pause().resume();
		assertTrue(AppHarness.idleUntil(() -> followed.getCount() == 2, 5000));
		Feeds.offline();
		View follow = Feeds.row(newest, 0, home).findViewById(R.id.cite_btn);
		follow.performClick();
		assertTrue(AppHarness.idleUntil(() -> Feeds.image(follow) == R.drawable.party_followed, 5000));
		// a like that fails is taken back, count and all
		int album = 0;
		// Element type 0 marks an album, whose content parses as an album.
		while (((MMPBMsg.MMNewActivitiesRes.element) newest.getItem(album)).getType() != 0) {
			album++;
		}
		int at = album, likes = albumOf(newest, at).getTotalLikes();
		Feeds.row(newest, at, home).findViewById(R.id.like).performClick();
		assertTrue(AppHarness.idleUntil(() -> !albumOf(newest, at).getIsLike() && albumOf(newest, at).getTotalLikes() == likes, 5000));
		// a rotation restores the moving tab's pages without getItem: the followed page still opens
		controller.recreate();
		HomeActivity again = controller.get();
		again.findViewById(R.id.moving).performClick();
		// Each click is followed by a short idle. The test needs only that opening the followed
		// page after recreation does not throw.
		AppHarness.idleUntil(() -> false, 100);
		again.findViewById(R.id.followed).performClick();
		AppHarness.idleUntil(() -> false, 100);
	}

	@Test
	public void homeShellBackMessageDotAndForcedLogout() throws Exception {
		server = AppHarness.start();
		AppHarness.login("su@example.com", "secret3");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View dot = home.findViewById(R.id.messageDot);
		assertEquals(View.GONE, dot.getVisibility());
		// A follow notice from the server to this account lights the dot. Opening the system
		// messages screen clears it.
		SocialArea.notice(server, "su@example.com", MessageTypeList.MM_FOLLOW, "lin@example.com", "林小夏", null, null);
		assertTrue(AppHarness.idleUntil(() -> dot.getVisibility() == View.VISIBLE, 5000));
		Robolectric.buildActivity(SystemMessageActivity.class).setup();
		AppHarness.idleUntil(() -> false, 100);
		assertEquals(View.GONE, dot.getVisibility());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出程序呢？", shadowOf(ask).getMessage().toString());
		// The negative button keeps the app running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the same account logs in on another phone
		new Social.Client(server, "su@example.com", "secret3").close();
		// The app shows a toast, marks the user disabled and finishes home. It starts login with
		// CLEAR_TOP, so any screens above login in the task are dropped.
		Feeds.toast("你的账号已经在异地登录，请重新登录");
		assertFalse(MengApplication.isUserEnable());
		assertTrue(home.isFinishing());
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the screen and stops TcpService.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.idleUntil(again::isFinishing, 5000));
		assertEquals(TcpService.class.getName(), shadowOf(again.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void newestRowLikeCommentOpenAndShare() throws Exception {
		server = AppHarness.start();
		AppHarness.login("su@example.com", "secret3");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.moving).performClick();
		View screen = home.getWindow().getDecorView();
		AppHarness.idleUntil(() -> Feeds.adapter(screen, NewestAdapter.class) != null, 5000);
		NewestAdapter newest = Feeds.adapter(screen, NewestAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> newest.getCount() == 8, 5000));
		// -1 means not found yet. The loop keeps the first index of type 0, an album, and of type
		// 2, a party.
		int album = -1, party = -1;
		for (int i = 0; i < newest.getCount(); i++) {
			int type = ((MMPBMsg.MMNewActivitiesRes.element) newest.getItem(i)).getType();
			album = album < 0 && type == 0 ? i : album;
			party = party < 0 && type == 2 ? i : party;
		}
		// Parses the album content once to get the photo id that the like, comment and share all
		// refer to.
		MMPBMsg.MMNewActivitiesRes.album a = MMPBMsg.MMNewActivitiesRes.album
				.parseFrom(((MMPBMsg.MMNewActivitiesRes.element) newest.getItem(album)).getContent());
		View row = Feeds.row(newest, album, home);
		row.findViewById(R.id.like).performClick();
		assertTrue(AppHarness.idleUntil(() -> photoLikes(a.getItemId()).contains("su@example.com"), 5000));
		row.findViewById(R.id.comment).performClick();
		assertEquals(a.getItemId() + "", Feeds.open(CommentListActivity.class, home).getIntent().getStringExtra("id"));
		row.findViewById(R.id.image).performClick();
		String albumId = ((MMPBMsg.MMNewActivitiesRes.element) newest.getItem(album)).getActionId();
		assertEquals(albumId, Feeds.open(PortrayDetailActivity.class, home).getIntent().getStringExtra("actionId"));
		Feeds.row(newest, party, home).findViewById(R.id.image).performClick();
		assertEquals(9001, Feeds.open(PartyHomeActivity.class, home).getIntent().getIntExtra("partyId", 0));
		// a party's share link, then an album's: each keeps its own link
		assertTrue(share(newest, party, home).startsWith("http://activity.example/party/index?item_id="));
		// An album's share carries its photo id, unlike a party's link.
		assertEquals("http://entry.share-app.example/share?item_id=" + a.getItemId(), share(newest, album, home));
		// to a phone contact, the confirm dialog showing the row's picture that ImageHandler holds;
		// the picked contact's number gets the share as an SMS
		String picture = ImageHandler.getInstance().getCachePath(HttpUrls.getImageUrl(a.getImageInfo(), 360), 360, false, false);
		assertTrue(AppHarness.idleUntil(() -> ImageHandler.getInstance().getCache(picture) != null, 5000));
		Feeds.row(newest, album, home).findViewById(R.id.share).performClick();
		Feeds.popup().findViewWithTag("byContact").performClick();
		HttpImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.image);
		assertTrue(((BitmapDrawable) shown.getImageView().getDrawable()).getBitmap() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// Registered under the real contacts authority, so the app's contact queries reach this
		// provider.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// The picked contact URI ends in 7, matching the provider's one contact.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Intent sms = shadowOf(home).getNextStartedActivity();
		// The SMS goes to the number Contacts returns for phone data.
		assertEquals(Uri.parse("smsto:13800000000"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").endsWith("item_id=" + a.getItemId()));
	}

	/** One contact, 7, with one mobile number. */
	public static class Contacts extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Any URI under the phone-data content URI gets one row with a number whose type, 2, is
		 * mobile in Phone.TYPE. Every other URI gets contact 7 with HAS_PHONE_NUMBER set to 1. The
		 * projection, selection and sort order are ignored.
		 */
		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				android.database.MatrixCursor phones = new android.database.MatrixCursor(new String[] {
						ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE });
				phones.addRow(new Object[] { "13800000000", 2 });
				return phones;
			}
			android.database.MatrixCursor contact = new android.database.MatrixCursor(new String[] {
					ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			contact.addRow(new Object[] { 7, 1 });
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Shares a row through the popup's byWeibo option, confirms the dialog, and returns the url
	 * extra of the activity it started.
	 */
	private static String share(NewestAdapter adapter, int position, HomeActivity home) {
		Feeds.row(adapter, position, home).findViewById(R.id.share).performClick();
		Feeds.popup().findViewWithTag("byWeibo").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		return shadowOf(home).getNextStartedActivity().getStringExtra("url");
	}

	/**
	 * A parse failure becomes an AssertionError, so the helper can be used inside lambdas without
	 * a checked exception.
	 */
	private static MMPBMsg.MMNewActivitiesRes.album albumOf(NewestAdapter adapter, int position) {
		try {
			return MMPBMsg.MMNewActivitiesRes.album.parseFrom(((MMPBMsg.MMNewActivitiesRes.element) adapter.getItem(position)).getContent());
		} catch (com.google.protobuf.InvalidProtocolBufferException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Searches every stored album's photos for the id and returns that photo's likes list, or null
	 * if no photo has the id.
	 */
	private java.util.List<String> photoLikes(long id) {
		for (Store.Album album : server.store.list("albums", Store.Album.class)) {
			for (Store.Photo photo : album.photos) {
				if (photo.id == id) {
					return photo.likes;
				}
			}
		}
		return null;
	}
}
