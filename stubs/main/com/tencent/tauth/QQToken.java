/* Stand-in for the Tencent QQ SDK's access token: the app id and the signed-in openid. */
package com.tencent.tauth;

public class QQToken {
	final String appId;
	final String openId;

	QQToken(String appId, String openId) {
		this.appId = appId;
		this.openId = openId;
	}
}
