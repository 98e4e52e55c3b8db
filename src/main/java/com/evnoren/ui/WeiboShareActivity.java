package com.evnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.share.WeiboShare;

/**
 * Hands a share from ShareTools to Sina Weibo as a post of its text and link.
 */
public class WeiboShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean sent = WeiboShare.send(intent.getStringExtra("content"), intent.getStringExtra("url"));
		Toast.makeText(this, sent ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
		finish();
	}
}
