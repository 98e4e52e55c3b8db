/*
 * Stand-in for the Sina Weibo SDK's single sign-on: authorize completes at once with a stand-in
 * identity (a uid and a nickname), so that the app's own third-party login goes on to its server.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	/** The stand-in identity that authorize hands back. */
	public static String standInUid = "weibo_standin_user";
	public static String standInNickname = "微博用户";

	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", standInUid);
		values.putString("access_token", auth.hashCode() + ":" + standInUid);
		values.putString("com.sina.weibo.intent.extra.NICK_NAME", standInNickname);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
