/* Stand-in for the Sina Weibo SDK's access token, read from an authorisation's reply. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid;
	private String token;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.uid = values.getString("uid");
			accessToken.token = values.getString("access_token");
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
	}

	public String getUid() {
		return uid;
	}
}
