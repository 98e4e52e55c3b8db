/* Stand-in for the Sina Weibo SDK's user model, parsed from the users API's JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String name;
	public String gender;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.name = object.optString("name");
			user.gender = object.optString("gender");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
