/*
 * Converts each character to pinyin through pinyin4j, using one shared format: lower case, no tone
 * marks, and "v" for ü. Characters with no reading are kept but lower-cased, so "张San" gives
 * "zhangsan".
 */
package com.evnoren.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lower-case pinyin for sorting and indexing names. A name that does not start with a letter
 * after conversion is prefixed with "#", so its index letter is "#".
 */
public class PinyinUtils {

	/**
	 * Created on the first getInstance call and kept for the life of the process; the format is
	 * set once, in the constructor.
	 */
	private static PinyinUtils instance;
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static PinyinUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	private PinyinUtils() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String[] py = null;
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
				if (py != null && py.length > 0) {
					// A character with several readings takes only the first reading that pinyin4j
					// lists.
					sb.append(py[0]);
				} else {
					sb.append(Character.toLowerCase(c));
				}
			}
		}
		// For example, "123" gives "#123", and an empty or null text gives "#".
		if (sb.length() == 0 || sb.charAt(0) < 'a' || sb.charAt(0) > 'z') {
			sb.insert(0, '#');
		}
		return sb.toString();
	}
}
