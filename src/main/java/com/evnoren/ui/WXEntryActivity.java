/*
 * Builds a WeChat webpage message from the intent extras url, title and content, with an optional
 * thumbnail from a cached imageUrl. It sends the message through the WeChat open SDK, shows a
 * toast and finishes at once.
 */
package com.evnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.evnoren.webs.ImageHandler;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a share from ShareTools to WeChat: scene 0 a chat, 1 the moments.
 */
public class WXEntryActivity extends Activity {
	private static final String APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(intent.getStringExtra("url")));
		message.title = intent.getStringExtra("title");
		message.description = intent.getStringExtra("content");
		String imageUrl = intent.getStringExtra("imageUrl");
		// Only an image already in ImageHandler's cache is used; nothing is downloaded here, and
		// without one the share has no thumbnail.
		Bitmap image = imageUrl == null ? null : ImageHandler.getInstance().getCache(imageUrl);
		if (image != null) {
			// 120 pixels on the longer side keeps the thumbnail well within WXMediaMessage.THUMB_LENGTH_LIMIT
			float scale = 120f / Math.max(image.getWidth(), image.getHeight());
			// A 480x320 image gives scale 0.25 and a 120x80 thumbnail; Math.max(1, ...) keeps a
			// very thin side, such as 4 pixels at scale 0.05, from rounding to 0.
			message.setThumbImage(Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = message;
		// A missing "scene" extra counts as 0, a chat; any other value goes to the moments.
		req.scene = intent.getIntExtra("scene", 0) == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		boolean sent = api.sendReq(req);
		// The toast reflects only sendReq's return value.
		Toast.makeText(this, sent ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
		finish();
	}
}
