/*
 * Holds the shared hosts, port and upload and download addresses for the network code, and builds
 * image URLs from MMImageInfo messages.
 */
package com.evnoren.webs;

import com.evnoren.msg.MMPBMsg;

/**
 * @desc : http请求的一些共用配置   <br>
 * 
 */
public class HttpUrls {
	public static final String BASE_URL = "http://img0.app.example/";
	public static final String ENTRY_URL = "http://entry.app.example/";
	public static final String PARTY_SHARE_URL = "http://activity.app.example/party/index?";
	public static final String VOICE_DOWNLOAD_URL = "http://fs0.app.example";
	
	/**
	 * Unlike the constants above, these are not final, so other code may reassign them at runtime.
	 */
	public static String TCP_REQUEST_PORT = "8004";
	public static String TCP_REQUEST_ADDRESS = "entry.app.example";
	public static String UPLOAD_URL = ENTRY_URL+"http/upload/";
	public static String VOICE_URL = ENTRY_URL+"http/uploadVoice/";
	/**
	 * Chat uploads use the same endpoint as voice uploads.
	 */
	public static String CHAT_UPLOAD_URL = VOICE_URL;
	public static String CHAT_DOWNLOAD_URL = "http://fs0.app.example";
	
	/**
	 * 根据ImageInfo对象返回图片的url，默认缩放
	 * @param imageInfo
	 * @param scale 缩放的最大宽度
	 * @return
	 */
	public static String getImageUrl(MMPBMsg.MMImageInfo imageInfo, int scale){
		String fullpath = "";
		if(imageInfo != null){
			// Joins the host, the info's URL part and its id. With URL part "a/", id "b" and scale
			// 200, the result is BASE_URL + "a/b_200". A null info returns an empty string.
			fullpath = BASE_URL + imageInfo.getImageUrl() + imageInfo.getImageId();
			if(scale > 0){
				fullpath += "_" + scale;
			}
		}
		return fullpath;
	}
	
}
