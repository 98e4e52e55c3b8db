/*
 * Checks the share menu's five targets, a picture that loads after a failed download, and the crop
 * screen, using Robolectric with native graphics so bitmaps really decode. The share test opens
 * SharePopMenuView on a plain host activity and picks each target through share. It then reads
 * what reached the Weibo and QQ SDK classes' static fields, the intent handed to WeChat, or the
 * pick intent. ImageHandler state is shared between steps: pictures are requested under a tag,
 * found through getCache with a path from getCachePath, and released per tag by finish. pinch and
 * fingers build the two-pointer touches that zoom the crop view.
 */
package com.evnoren.login;

import static com.evnoren.login.RegistTest.next;
import static com.evnoren.login.RegistTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.server.StandInServer;
import com.evnoren.ui.ImageCropActivity;
import com.evnoren.ui.WXEntryActivity;
import com.evnoren.ui.WeiboShareActivity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;
import com.sina.weibo.sdk.share.WeiboShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Assigned by each test and read by close. It stays null if a test fails before start returns.
	 */
	private StandInServer server;

	@After
	public void close() {
		AppHarness.stop(server);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareMenuFiveTargets() throws Exception {
		server = AppHarness.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SharePopMenuView menu = new SharePopMenuView(host, host.findViewById(android.R.id.content), null);
		// The item id 42 reappears as item_id=42 in the expected share url below. No picture is
		// passed yet.
		menu.setShareLabel("看看这组照片", "42", null);
		String url = "http://entry.share-app.example/share?item_id=42";

		share(menu, "byWeibo");
		open(WeiboShareActivity.class, next(host));
		// Weibo receives the label, a space and the url.
		assertEquals("看看这组照片 " + url, WeiboShare.lastPost);
		// the host's part: WeChat installed, signed with the certificate the SDK checks for
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature((String) cert.get(null)) };
		shadowOf(host.getPackageManager()).installPackage(wechat);
		// the moments share goes with a picture that ImageHandler holds, the chat share without one
		String picture = HttpUrls.BASE_URL + "feed_sea1.png";
		// Requesting the picture under the tag share caches it. getCachePath with width 360 names
		// that entry, and the moments share then passes it to the menu.
		ImageHandler.getInstance().setImageResource(picture, 0, new HttpImageView(host), "share");
		String cached = ImageHandler.getInstance().getCachePath(picture, 360, false, false);
		assertTrue(AppHarness.idleUntil(() -> ImageHandler.getInstance().getCache(cached) != null, 5000));
		for (String target : new String[] { "byWechat", "byMoment" }) {
			menu.setShareLabel("看看这组照片", "42", target.equals("byMoment") ? cached : null);
			share(menu, target);
			// Each WeChat share first opens WXEntryActivity, then the host starts the intent for
			// com.tencent.mm. next is called twice because each call consumes one recorded intent.
			open(WXEntryActivity.class, next(host));
			Intent handed = next(host);
			assertEquals("com.tencent.mm", handed.getComponent().getPackageName());
			// Rebuilds the request from the intent's extras so that scene, page url, title,
			// description and thumbnail can be read.
			SendMessageToWX.Req req = new SendMessageToWX.Req(handed.getExtras());
			assertEquals(target.equals("byWechat") ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals("在“My萌”发现的，很有意思！", req.message.title);
			assertEquals("看看这组照片", req.message.description);
			int thumb = req.message.thumbData == null ? 0 : req.message.thumbData.length;
			// Only the moments share carries a thumbnail; its length must be above 0 and within
			// WXMediaMessage.THUMB_LENGTH_LIMIT. The chat share has none.
			assertTrue(target.equals("byMoment") ? thumb > 0 && thumb <= WXMediaMessage.THUMB_LENGTH_LIMIT : thumb == 0);
		}
		share(menu, "byQQ");
		// QQ receives the label, a newline and the url.
		assertEquals("看看这组照片\n" + url, Tencent.lastShare.getString("summary"));
		share(menu, "byContact");
		// The contact target starts an ACTION_PICK activity for a result.
		assertEquals(Intent.ACTION_PICK, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
		// another screen shows the shared picture from the cache: ending the share keeps it
		HttpImageView other = new HttpImageView(host);
		ImageHandler.getInstance().setImageResource(picture, 0, other, "other");
		ImageHandler.getInstance().finish("share");
		// finish("share") releases that tag, and the bitmap shown under the tag other must not be
		// recycled.
		assertFalse(((BitmapDrawable) other.getImageView().getDrawable()).getBitmap().isRecycled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureLoadsAfterFailedDownload() throws Exception {
		server = AppHarness.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// a picture not yet on the server: the download fails and the spinner (second child) goes
		String url = HttpUrls.BASE_URL + "share_later.png";
		HttpImageView view = new HttpImageView(host);
		ImageHandler.getInstance().setImageResource(url, 0, view, "share");
		assertTrue(AppHarness.idleUntil(() -> view.getChildAt(1).getVisibility() == View.GONE, 5000));
		// once it is uploaded, asking again downloads it
		File picture = new File(AppHarness.DATA, "files/feed_sea1.png");
		long[] uploaded = { -1 };
		// Uploads a local picture as share_later.png to UPLOAD_URL. uploaded stays -1 until the
		// callback runs, and the test waits for error code 0.
		EasyNetHelper.HttpUpload("", "share_later.png", HttpUrls.UPLOAD_URL, picture.getPath(), new HttpCallback() {
			public void onProcess(long taskID, long now, long total) {
			}

			public void onFinish(long taskID, long errorCode, String filePath) {
				uploaded[0] = errorCode;
			}
		});
		assertTrue(AppHarness.idleUntil(() -> uploaded[0] == 0, 5000));
		// A fresh request for the same url after the failure must download it this time and leave
		// a cache entry for width 360.
		ImageHandler.getInstance().setImageResource(url, 0, new HttpImageView(host), "share");
		String cached = ImageHandler.getInstance().getCachePath(url, 360, false, false);
		assertTrue(AppHarness.idleUntil(() -> ImageHandler.getInstance().getCache(cached) != null, 5000));
	}

	/**
	 * Shows the menu, clicks the item tagged with the target name, then confirms the dialog that
	 * click opens.
	 */
	private static void share(SharePopMenuView menu, String target) {
		menu.getInvitingMenuView().show();
		menu.getInvitingMenuView().getContentView().findViewWithTag(target).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropWritesOutput() throws Exception {
		server = AppHarness.start();
		File in = new File(AppHarness.DATA, "files/login_sea.png");
		File output = new File(FileUtils.getCachePath("crop_out.jpg"));
		// Crops the sample picture into crop_out.jpg at target width 360, with couldInside set to
		// false.
		Intent intent = new Intent().putExtra("path", in.getPath()).putExtra("outputPath", output.getPath())
				.putExtra("targetWidth", 360).putExtra("couldInside", false);
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
		// Waits until the latest dialog is no longer showing before reading the image matrix.
		AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		ImageView view = crop.findViewById(R.id.cropView);
		// The scale of the freshly fitted image, used as the reference.
		float fit = scale(view);
		// The finger distance goes 100→50 and then 100→2000, ratios of 0.5 and 20 with a product
		// of 10. Yet the expected scale is 5 times the fitted one, so the zoom is bounded there.
		pinch(view, 100, 50);
		pinch(view, 100, 2000);
		assertEquals(5, scale(view) / fit, 0.01);
		crop.findViewById(R.id.rotate).performClick();
		// The scale after rotating becomes the new reference. A 100→300 spread must give exactly 3
		// times it.
		float rotated = scale(view);
		pinch(view, 100, 300);
		assertEquals(3, scale(view) / rotated, 0.01);
		crop.findViewById(R.id.ok).performClick();
		assertTrue(AppHarness.idleUntil(crop::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(output.length() > 0);

		File bad = new File(FileUtils.getCachePath("bad.jpg"));
		// Bytes that do not decode as an image.
		Files.write(bad.toPath(), "not a picture".getBytes());
		ImageCropActivity broken = Robolectric.buildActivity(ImageCropActivity.class,
				new Intent().putExtra("path", bad.getPath())).setup().get();
		assertTrue(AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		// nothing decoded, nothing written: the confirm hands back no result
		broken.findViewById(R.id.ok).performClick();
		assertTrue(AppHarness.idleUntil(broken::isFinishing, 5000));
		// Confirming with nothing decoded must finish with RESULT_CANCELED, not RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
	}

	private static float scale(ImageView view) {
		// getValues fills the 3×3 matrix row by row. MSCALE_X picks the horizontal scale, which
		// equals the vertical one for a uniform zoom.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on one line, the second moved from one distance to another, then lifted. */
	private static void pinch(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 placed in the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger stays at (100, 300) for the whole gesture, so the finger distance is
		// always the offset added to 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, 100 + from));
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 100 + to));
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | second, 100 + to));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1 on y = 300, the first finger at x = 100 and the
	 * second at x. Precision is 1 and every other field is 0.
	 */
	private static MotionEvent fingers(long t, int action, float x) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? 100 : x;
			at[i].y = 300;
		}
		return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
