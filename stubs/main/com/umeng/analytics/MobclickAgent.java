/* Stand-in for the Umeng analytics SDK, a tracking service: page events are taken and dropped. */
package com.umeng.analytics;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
