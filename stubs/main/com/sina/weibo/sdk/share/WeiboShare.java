/*
 * Stand-in for the Sina Weibo SDK's share of a post, which can't be had here: it takes the text and
 * link, keeps the latest post and reports success.
 */
package com.sina.weibo.sdk.share;

public class WeiboShare {
	public static String lastPost;

	public static boolean send(String content, String url) {
		lastPost = content + " " + url;
		return true;
	}
}
