/*
 * Stand-in for the Tencent QQ SDK's Tencent class (sign-in and share), which can't be had here.
 * Only the members the app calls. login completes at once with a stand-in identity, so that the
 * app's own third-party login goes on to its server; shareToQQ takes the share and reports success.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The stand-in identity that login hands back. */
	public static String standInOpenId = "qq_standin_user";
	/** The latest share taken by shareToQQ. */
	public static Bundle lastShare;

	private final String appId;
	private QQToken token;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		token = new QQToken();
		JSONObject reply = new JSONObject();
		try {
			reply.put("openid", standInOpenId);
			reply.put("access_token", appId + ":" + standInOpenId);
		} catch (JSONException e) {
			listener.onError(new UiError());
			return -1;
		}
		listener.onComplete(reply);
		return 0;
	}

	public void logout(Context context) {
		token = null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		if (listener != null) {
			listener.onComplete(new JSONObject());
		}
	}
}
