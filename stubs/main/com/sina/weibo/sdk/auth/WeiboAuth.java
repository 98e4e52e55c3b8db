/* Stand-in for the Sina Weibo SDK's authorisation settings: the app key, redirect and scope. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}
}
