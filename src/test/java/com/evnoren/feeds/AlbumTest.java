package com.evnoren.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.hotspot.NewHotSpotAdapter;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.portray.PortrayDetailAdapter;
import com.evnoren.server.StandInServer;
import com.evnoren.server.Store;
import com.evnoren.ui.HomeActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.ui.PublishActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	private StandInServer server;
	private Store.Album published;

	@After
	public void close() {
		server.close();
		if (published != null) {
			for (Store.Photo photo : published.photos) {
				new File(AppHarness.DATA, "files/" + photo.image).delete();
			}
		}
	}

	private PublishActivity publish(Intent intent) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		Files.copy(new File(AppHarness.DATA, "files/feed_sea1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		intent.putExtra("path", photo.getPath());
		return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
	}

	private static void send(PublishActivity activity, String text) {
		org.robolectric.shadows.ShadowToast.reset();
		((TextView) activity.findViewById(R.id.content)).setText(text);
		activity.findViewById(R.id.sendBtn).performClick();
	}

	@Test
	public void publishAlbumThenFindItInFeedAndDetail() throws Exception {
		server = AppHarness.start();
		Feeds.login("wang@example.com", "secret4");
		PublishActivity activity = publish(new Intent().putExtra("type", 0));
		send(activity, "山里的早晨");
		((TextView) Feeds.popup().findViewById(R.id.album_name)).setText("山行");
		Feeds.popup().findViewById(R.id.album_next).performClick();
		Feeds.toast("上传成功");
		List<Store.Album> albums = server.store.albumsOf("wang@example.com");
		published = albums.get(albums.size() - 1);
		assertEquals("山行", published.title);
		assertEquals("山里的早晨", published.desc.data);
		PortrayDetailActivity detail = Feeds.open(PortrayDetailActivity.class, activity);
		PortrayDetailAdapter photos = Feeds.adapter(detail.getWindow().getDecorView(), PortrayDetailAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> photos.getCount() == 1, 5000));
		assertEquals("写真集:山行", detail.getTitle().toString());
		// the owner adds a photo from the detail's publish button
		detail.findViewById(R.id.publishPortray).performClick();
		Intent add = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		PublishActivity more = publish(add);
		send(more, "");
		Feeds.toast("上传成功");
		assertEquals(2, published.photos.size());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		NewHotSpotAdapter feed = Feeds.adapter(home.getWindow().getDecorView(), NewHotSpotAdapter.class);
		assertTrue(AppHarness.idleUntil(() -> feed.getCount() > 0, 5000));
		MMPBMsg.MMNewHotspotRes.element first = (MMPBMsg.MMNewHotspotRes.element) feed.getItem(0);
		assertEquals("山行", first.getAlbumTitle());
		assertEquals(2, first.getAlbumItems());
	}

	@Test
	public void publishChecks() throws Exception {
		server = AppHarness.start();
		Feeds.login("wang@example.com", "secret4");
		PublishActivity none = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", 0)).setup().get();
		send(none, "text");
		Feeds.toast("至少需要上传一张图片");
		PublishActivity activity = publish(new Intent().putExtra("type", 0));
		send(activity, "text");
		Feeds.popup().findViewById(R.id.album_next).performClick();
		Feeds.toast("写真名不能为空");
		assertEquals(1, server.store.albumsOf("wang@example.com").size());
	}
}
