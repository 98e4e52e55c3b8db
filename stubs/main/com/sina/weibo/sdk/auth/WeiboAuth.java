/* Stand-in for the Sina Weibo SDK's authorisation settings (app key, redirect and scope), which the stand-in needs not. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
