/*
 * Formats int timestamps, taken through Tools.parsePBIntToLong as seconds since the epoch, either
 * as a full date and time or as a feed label relative to now.
 */
package com.evnoren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTools {
	private static SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat
			.getInstance();
	public static SimpleDateFormat messageDateFormat = (SimpleDateFormat) SimpleDateFormat
			.getInstance();
	private static SimpleDateFormat ttDateFormat = (SimpleDateFormat) SimpleDateFormat
			.getInstance();
	static {
		dateFormat.applyPattern("MM-dd HH:mm");
		messageDateFormat.applyPattern("M/d日");
		ttDateFormat.applyPattern("yyyy-MM-dd HH:mm");
	}

	public static String getFullTimeLabel(int t) {
		long time =Tools.parsePBIntToLong(t);
		return ttDateFormat.format(new Date(time*1000));
	}
	
	public static String getFeedTimeLabel(int t) {
		long time =Tools.parsePBIntToLong(t);
		long current = System.currentTimeMillis() / 1000;

		// d is the elapsed time in seconds: 30 gives 刚刚, 125 gives 2分钟前, 7300 gives 2小时前, and a
		// day or more falls back to the MM-dd HH:mm date. A time in the future gives a negative d
		// and so 刚刚.
		long d = current - time;
		if (d < 60) {
			return "刚刚";
		}
		if (d < 60 * 60) {
			return (d / 60) + "分钟前";
		}
		if (d < 60 * 60 * 24) {
			return (d / 60 / 60) + "小时前";
		}

		return dateFormat.format(new Date(time*1000));

	}
}
