/*
 * Covers user zones as the account logged in by setUp. The tests follow and unfollow from another
 * user's zone and open a chat from it. They edit the nickname and signature of the own zone
 * through one shared popup view, including a duplicate name and an offline failure. They also tap
 * links after a failed offline load, set a head image from the camera through a crop step, and
 * page through footprints and thinking lists. The network is switched off by setting the active
 * network info to null on the ConnectivityManager shadow.
 */
package com.evnoren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.ChatRoomActivity;
import com.evnoren.ui.ContactsTabActivity;
import com.evnoren.ui.UserStepListActivity;
import com.evnoren.ui.UserFriendsActivity;
import com.evnoren.ui.UserThinkingListActivity;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.ui.UserZoneManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {
	/**
	 * Started fresh for each test, and its store user records are read directly in the wait
	 * conditions.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		server = AppHarness.start();
		AppHarness.login("lin@example.com", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop(server);
	}

	@Test
	public void anotherUsersZoneFollowUnfollowAndChat() {
		UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class,
				new Intent().putExtra("actionId", "su@example.com")).setup().get();
		// The zone's title "苏晴的空间" appears only after its data has loaded.
		assertTrue(AppHarness.idleUntil(() -> AppHarness.texts(zone.getWindow().getDecorView()).contains("苏晴的空间"), 5000));
		assertTrue(AppHarness.texts(zone.getWindow().getDecorView()).contains("夏日写真大赛"));
		// The live user record on the server, read again in every condition so follow changes
		// show.
		Store.User lin = server.store.user("lin@example.com");
		View follow = zone.findViewById(R.id.toFollow);
		follow.performClick();
		// The wait also needs the button clickable again before the second tap unfollows.
		assertTrue(AppHarness.idleUntil(() -> lin.following.contains("su@example.com") && follow.isClickable(), 5000));
		follow.performClick();
		assertTrue(AppHarness.idleUntil(() -> !lin.following.contains("su@example.com") && follow.isClickable(), 5000));
		zone.findViewById(R.id.toChat).performClick();
		Intent chat = shadowOf(zone).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void ownZoneNicknameAndSign() {
		UserZoneManagerActivity zone = Robolectric.buildActivity(UserZoneManagerActivity.class).setup().get();
		TextView nickname = (TextView) zone.findViewById(R.id.nickname);
		assertTrue(AppHarness.idleUntil(() -> nickname.getText().toString().contains("林小夏"), 5000));
		nickname.performClick();
		// The same popup content view is reused below for the nickname and signature edits.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.album_name)).setText("陈默");
		popup.findViewById(R.id.album_next).performClick();
		// A nickname that another user already has is refused with a toast, and the shown name
		// stays unchanged.
		assertTrue(AppHarness.idleUntil(() -> "修改昵称失败，该昵称已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(nickname.getText().toString().contains("林小夏"));
		nickname.performClick();
		((EditText) popup.findViewById(R.id.album_name)).setText("林夏");
		popup.findViewById(R.id.album_next).performClick();
		assertTrue(AppHarness.idleUntil(() -> "林夏".equals(server.store.user("lin@example.com").nickname), 5000));

		zone.findViewById(R.id.feel).performClick();
		((EditText) popup.findViewById(R.id.album_name)).setText("今天很开心");
		popup.findViewById(R.id.album_next).performClick();
		assertTrue(AppHarness.idleUntil(() -> "今天很开心".equals(server.store.user("lin@example.com").sign), 5000));

		zone.findViewById(R.id.fansView).performClick();
		// The fans view opens the contacts screen with its fans fragment already visible.
		ContactsTabActivity fans = Robolectric.buildActivity(ContactsTabActivity.class,
				shadowOf(zone).getNextStartedActivity()).setup().get();
		assertTrue(fans.getSupportFragmentManager().findFragmentByTag("fans").isVisible());
		zone.findViewById(R.id.friendsView).performClick();
		UserFriendsActivity friends = Robolectric.buildActivity(UserFriendsActivity.class,
				shadowOf(zone).getNextStartedActivity()).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.list);
		// Two friends are listed. Position 1 is the name under its letter row.
		assertTrue(AppHarness.idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
		// the one who follows back, under its letter
		assertTrue(AppHarness.texts(list.getAdapter().getView(1, null, list)).contains("陈默"));

		// Offline, a signature edit fails with a toast and the shown signature keeps its last
		// value.
		offline(zone);
		zone.findViewById(R.id.feel).performClick();
		((EditText) popup.findViewById(R.id.album_name)).setText("没网了");
		popup.findViewById(R.id.album_next).performClick();
		assertTrue(AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("修改签名失败"), 5000));
		assertEquals("今天很开心", ((TextView) zone.findViewById(R.id.feel)).getText().toString());
	}

	private static void offline(Activity screen) {
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void tapsAfterAFailedLoadOffline() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the last load in this test.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// the zone of another user: nothing loaded, so its links lead nowhere
		UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class,
				new Intent().putExtra("actionId", "su@example.com")).setup().get();
		assertTrue(AppHarness.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载失败"), 5000));
		// Nothing has loaded, so neither tap starts a screen.
		zone.findViewById(R.id.fansTitle).performClick();
		zone.findViewById(R.id.countAlbum).performClick();
		assertEquals(null, shadowOf(zone).getNextStartedActivity());
		// the own zone: no signature to edit yet
		ShadowToast.reset();
		UserZoneManagerActivity own = Robolectric.buildActivity(UserZoneManagerActivity.class).setup().get();
		assertTrue(AppHarness.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败"), 5000));
		// Tapping the signature with nothing loaded must not fail.
		own.findViewById(R.id.feel).performClick();
		// the footprints: load more over the empty list asks for the first page again
		ShadowToast.reset();
		UserStepListActivity steps = Robolectric.buildActivity(UserStepListActivity.class).setup().get();
		ListView list = (ListView) steps.findViewById(R.id.list);
		assertTrue(AppHarness.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败"), 5000));
		// The last adapter position is the footer that holds the load-more view.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadMoreLayout);
		// The first tap is still offline. The second, with the network back, must load all four
		// steps.
		more.performClick();
		shadowOf(network).setActiveNetworkInfo(online);
		more.performClick();
		assertTrue(AppHarness.idleUntil(() -> Social.count(list) == 4, 5000));
	}

	@Test
	public void headImageFromCameraAfterCrop() throws IOException {
		UserZoneManagerActivity zone = Robolectric.buildActivity(UserZoneManagerActivity.class).setup().get();
		// Runs once with a cancelled crop and once with an accepted one.
		for (int crop : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			zone.findViewById(R.id.headView).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewWithTag("capture").performClick();
			Intent camera = shadowOf(zone).getNextStartedActivity();
			File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			ChatTest.Bitmaps.write(picture);
			shadowOf(zone).receiveResult(camera, Activity.RESULT_OK, null);
			// The camera result starts the crop screen, which is the next started activity.
			shadowOf(zone).receiveResult(shadowOf(zone).getNextStartedActivity(), crop, null);
			// The picture is gone after an accepted crop and still there after a cancelled one.
			assertEquals(crop == Activity.RESULT_CANCELED, picture.exists());
		}
		Store.User lin = server.store.user("lin@example.com");
		// The header must change from "head_lin.png" to a name the server can find.
		assertTrue(AppHarness.idleUntil(() -> !"head_lin.png".equals(lin.header) && server.find(lin.header) != null, 5000));
	}

	@Test
	public void footprintsAndThinkingList() {
		UserStepListActivity steps = Robolectric.buildActivity(UserStepListActivity.class).setup().get();
		ListView list = (ListView) steps.findViewById(R.id.list);
		// Four footprint rows, not counting the header or footer views.
		assertTrue(AppHarness.idleUntil(() -> Social.count(list) == 4, 5000));
		// Kept for the offline tap at the end of the test.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadMoreLayout);
		UserThinkingListActivity mine = Robolectric.buildActivity(UserThinkingListActivity.class,
				new Intent().putExtra("account", "lin@example.com")).setup().get();
		// An empty thinking list for lin shows this toast instead of rows.
		assertTrue(AppHarness.idleUntil(() -> "目前没有新的邀请".equals(ShadowToast.getTextOfLatestToast()), 5000));
		UserThinkingListActivity chens = Robolectric.buildActivity(UserThinkingListActivity.class,
				new Intent().putExtra("account", "chen@example.com")).setup().get();
		ListView thinking = (ListView) chens.findViewById(R.id.list);
		assertTrue(AppHarness.idleUntil(() -> Social.count(thinking) == 1, 5000));
		// The first item sits after the list's header views.
		assertTrue(AppHarness.texts(thinking.getAdapter().getView(thinking.getHeaderViewsCount(), null, thinking)).contains("雨中漫步"));

		offline(steps);
		more.performClick();
		// After the failed offline load the load-more view is visible again.
		assertTrue(AppHarness.idleUntil(() -> more.getVisibility() == View.VISIBLE, 5000));
	}
}
