/*
 * Stand-in for the Tencent QQ SDK's user-info request: answers with the stand-in identity's
 * nickname and gender below, or an error when nobody is signed in.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/** The nickname and gender the stand-in reports. */
	public static String standInNickname = "QQ用户";
	public static String standInGender = "男";

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null) {
			listener.onError(new UiError());
			return;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("nickname", standInNickname);
			info.put("gender", standInGender);
			listener.onComplete(info);
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}
}
