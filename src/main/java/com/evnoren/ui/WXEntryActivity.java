package com.evnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.share.WeChatShare;

/**
 * Hands a share from ShareTools to WeChat: scene 0 a chat, 1 the moments.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean sent = WeChatShare.send(intent.getIntExtra("scene", 0),
				intent.getStringExtra("title"), intent.getStringExtra("content"),
				intent.getStringExtra("url"), intent.getStringExtra("imageUrl"));
		Toast.makeText(this, sent ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
		finish();
	}
}
