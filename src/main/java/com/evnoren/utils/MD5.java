package com.evnoren.utils;

import java.security.MessageDigest;

public class MD5 {
	public static String md5(String src) {
		if (src == null) {
			return "";
		}
		char[] strDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
							'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		byte[] ourmd5 = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			ourmd5 = md5.digest(src.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		char str[] = new char[16 * 2];
		int k = 0;
		for (int i = 0; i < 16; i++) {
			byte byte0 = ourmd5[i];
			str[k++] = strDigits[byte0 >>> 4 & 0xf];
			str[k++] = strDigits[byte0 & 0xf];
		}
		return new String(str).toLowerCase();
	}
}
