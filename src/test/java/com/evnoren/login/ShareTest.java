package com.evnoren.login;

import static com.evnoren.login.RegistTest.next;
import static com.evnoren.login.RegistTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.ImageCropActivity;
import com.evnoren.ui.WXEntryActivity;
import com.evnoren.ui.WeiboShareActivity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.SharePopMenuView;
import com.sina.weibo.sdk.share.WeiboShare;
import com.tencent.mm.share.WeChatShare;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	@Test
	public void shareMenuFiveTargets() throws Exception {
		server = AppHarness.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SharePopMenuView menu = new SharePopMenuView(host, host.findViewById(android.R.id.content), null);
		menu.setShareLabel("看看这组照片", "42", null);
		String url = "http://entry.share-app.example/share?item_id=42";

		share(menu, "byWeibo");
		open(WeiboShareActivity.class, next(host));
		assertEquals("看看这组照片 " + url, WeiboShare.lastPost);
		for (String target : new String[] { "byWechat", "byMoment" }) {
			share(menu, target);
			open(WXEntryActivity.class, next(host));
			assertEquals(target.equals("byWechat") ? 0 : 1, WeChatShare.lastShare.getInt("scene"));
			assertEquals(url, WeChatShare.lastShare.getString("url"));
		}
		share(menu, "byQQ");
		assertEquals("看看这组照片\n" + url, Tencent.lastShare.getString("summary"));
		share(menu, "byContact");
		assertEquals(Intent.ACTION_PICK, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
	}

	private static void share(SharePopMenuView menu, String target) {
		menu.getInvitingMenuView().show();
		menu.getInvitingMenuView().getContentView().findViewWithTag(target).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
	}

	@Test
	public void cropWritesOutput() throws Exception {
		server = AppHarness.start();
		File in = new File(AppHarness.DATA, "files/login_sea.png");
		File output = new File(FileUtils.getCachePath("crop_out.jpg"));
		Intent intent = new Intent().putExtra("path", in.getPath()).putExtra("outputPath", output.getPath())
				.putExtra("targetWidth", 360).putExtra("couldInside", false);
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
		AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		crop.findViewById(R.id.rotate).performClick();
		crop.findViewById(R.id.ok).performClick();
		assertTrue(AppHarness.idleUntil(crop::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(output.length() > 0);
	}
}
