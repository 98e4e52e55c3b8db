package com.evnoren.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.activity.ActivityCiteAdapter;
import com.evnoren.activity.NewestAdapter;
import com.evnoren.activity.RecommendAdapter;
import com.evnoren.hotspot.NewHotSpotAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.CommentListActivity;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.PortrayDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {
	private StandInServer server;

	@After
	public void close() {
		server.close();
	}

	@Test
	public void hotSpotFeedAndRowActions() throws Exception {
		server = AppHarness.start();
		Feeds.login("su@example.com", "secret3");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		NewHotSpotAdapter feed = Feeds.adapter(screen, NewHotSpotAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> feed.getCount() > 0, 5000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.partyTopImage).getVisibility());
		assertTrue(AppHarness.texts(screen).containsAll(java.util.Arrays.asList("林小夏", "陈默", "王一")));
		MMPBMsg.MMNewHotspotRes.element first = (MMPBMsg.MMNewHotspotRes.element) feed.getItem(0);
		assertEquals("咖啡时光", first.getAlbumTitle());
		Store.User su = server.store.user("su@example.com");
		View row = Feeds.row(feed, 0, home);
		row.findViewById(R.id.like).performClick();
		row.findViewById(R.id.cite_btn).performClick();
		assertTrue(AppHarness.idleUntil(() -> su.following.contains("lin@example.com"), 5000));
		assertTrue(photoLikes(1042).contains("su@example.com"));
		row.findViewById(R.id.image).performClick();
		assertEquals("1040", Feeds.open(PortrayDetailActivity.class, home).getIntent().getStringExtra("actionId"));
		row.findViewById(R.id.comment).performClick();
		assertEquals("1042", Feeds.open(CommentListActivity.class, home).getIntent().getStringExtra("id"));
	}

	@Test
	public void newestAndFollowedFeeds() throws Exception {
		server = AppHarness.start();
		Feeds.login("su@example.com", "secret3");
		org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric
				.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.findViewById(R.id.moving).performClick();
		View screen = home.getWindow().getDecorView();
		AppHarness.idleUntil(() -> Feeds.adapter(screen, NewestAdapter.class) != null, 5000);
		NewestAdapter newest = Feeds.adapter(screen, NewestAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> newest.getCount() == 8, 5000));
		// su follows nobody: the followed page offers recommended users instead
		RecommendAdapter recommend = Feeds.adapter(screen, RecommendAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> recommend.getCount() == 3, 5000));
		View row = Feeds.row(newest, 0, home);
		row.findViewById(R.id.cite_btn).performClick();
		assertTrue(AppHarness.idleUntil(() -> server.store.user("su@example.com").following.contains("lin@example.com"), 5000));
		ActivityCiteAdapter followed = Feeds.adapter(screen, ActivityCiteAdapter.class);
		controller.pause().resume();
		assertTrue(AppHarness.idleUntil(() -> followed.getCount() == 2, 5000));
	}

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
