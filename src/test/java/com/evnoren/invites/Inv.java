/*
 * Shared steps for the Robolectric invitation and party tests. photo writes a small JPEG the app
 * can read as a taken or picked image. pickAndSend uses it to answer a PublishActivity's image
 * request, drive the crop screen that follows and press send. toast, find and text poll or read
 * what the screen shows. No state is kept, so callers must first start the screen each helper acts
 * on.
 */
package com.evnoren.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoren.AppHarness;
import com.evnoren.R;
import com.evnoren.ui.ImageCropActivity;
import com.evnoren.ui.PublishActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

/** What the invitation and party tests share: logging in through the app and finding views. */
final class Inv {
	/**
	 * Only static helpers, so this class is never instantiated.
	 */
	private Inv() {
	}


	/** Writes a photo as the camera or the gallery holds it. */
	static File photo(File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40×30 bitmap saved as JPEG at quality 90 is enough for the file to decode as
			// an image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Answers PublishActivity's camera or gallery request, crops on the screen it opens, and sends. */
	static void pickAndSend(PublishActivity publish) throws IOException {
		Intent asked = shadowOf(publish).getNextStartedActivityForResult().intent;
		// A camera request carries EXTRA_OUTPUT, so the photo is written to that path and the
		// result has no data. A gallery request has none, so the photo goes to a temp file whose
		// URI is returned as the result data.
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = photo(output != null ? new File(output.getPath()) : File.createTempFile("pick", ".jpg"));
		shadowOf(publish).receiveResult(asked, Activity.RESULT_OK, output != null ? null
				: new Intent().setData(Uri.fromFile(file)));
		Intent cropping = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(ImageCropActivity.class.getName(), cropping.getComponent().getClassName());
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping).setup().get();
		// Waits up to 5000 ms for the crop screen's latest dialog to close before pressing OK; the
		// wait's outcome is not checked.
		AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		crop.findViewById(R.id.ok).performClick();
		assertTrue(AppHarness.idleUntil(crop::isFinishing, 5000));
		// Hands the crop screen's own result code, with no data intent, back to the publish screen
		// before send is pressed.
		shadowOf(publish).receiveResult(cropping, shadowOf(crop).getResultCode(), null);
		publish.findViewById(R.id.sendBtn).performClick();
	}

	static boolean toast(String text) {
		return AppHarness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** The first view under root, depth first, that passes the test. */
	static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing in the tree passes; a caller that clicks the result then fails with a
		// NullPointerException.
		return null;
	}

	static String text(Object root, int id) {
		// root must be an Activity or a View and the id must name a TextView, or a cast fails.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
