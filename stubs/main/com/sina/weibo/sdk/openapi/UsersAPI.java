/*
 * Stand-in for the Sina Weibo SDK's users API: show answers for the signed-in stand-in identity
 * under the screen name asked for, or fails when the token is not valid.
 */
package com.sina.weibo.sdk.openapi;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	/** The gender the stand-in reports: "m", "f" or "n". */
	public static String standInGender = "f";

	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(String screenName, RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid token"));
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", token.getUid());
			user.put("name", TextUtils.isEmpty(screenName) ? token.getUid() : screenName);
			user.put("gender", standInGender);
			listener.onComplete(user.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
