/*
 * Stand-in for the WeChat SDK's share to a chat (scene 0) or to moments (scene 1), which can't be
 * had here: it takes the share, keeps the latest one and reports success.
 */
package com.tencent.mm.share;

import android.os.Bundle;

public class WeChatShare {
	public static Bundle lastShare;

	public static boolean send(int scene, String title, String content, String url, String imageUrl) {
		Bundle share = new Bundle();
		share.putInt("scene", scene);
		share.putString("title", title);
		share.putString("content", content);
		share.putString("url", url);
		share.putString("imageUrl", imageUrl);
		lastShare = share;
		return true;
	}
}
