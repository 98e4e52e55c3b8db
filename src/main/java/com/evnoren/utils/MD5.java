package com.evnoren.utils;

import java.security.MessageDigest;

public class MD5 {
	public static String md5(String src) {
		if (src == null) {
			return "";
		}
		char[] strDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
							'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		byte[] digest = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			digest = md5.digest(src.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		char str[] = new char[16 * 2];
		int k = 0;
		for (int i = 0; i < 16; i++) {
			byte b = digest[i];
			str[k++] = strDigits[b >>> 4 & 0xf];
			str[k++] = strDigits[b & 0xf];
		}
		return new String(str).toLowerCase();
	}
}
