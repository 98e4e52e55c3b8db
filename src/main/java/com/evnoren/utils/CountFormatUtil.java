/*
 * Formats counts above 10000 in units of ten thousand with a "w" suffix.
 */
package com.evnoren.utils;

import java.text.DecimalFormat;

public class CountFormatUtil {
	private static DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * 评论赞 格式化 ，大于一万缩写
	 * 
	 * @param count
	 * @return
	 */
	public static String getCountString(float count) {
		String label = count + "";
		// E.g. 12345 gives "1.23w"; 10000 or less keeps float text such as "5.0".
		if (count > 10000) {
			label = df.format(count / 10000) + "w";
		}
		return label;
	}

}
