/*
 * Turns a space-separated list of U+ code points into emoji text plus a matching drawable id, and
 * wraps that text in an image span.
 */
package com.evnoren.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Locale;

public class EmosEntity {
	// 编码
	public String unicode;
	// 资源ID
	public int res;

	public EmosEntity(String unicode) {
		getEmojiChar(unicode);
	}

	/**
	 * E.g. "U+0041 U+0042" gives unicode "AB" and looks up drawable emoji_0041_0042; null leaves
	 * unicode null and res 0, and a non-hex code throws NumberFormatException.
	 */
	private void getEmojiChar(String unicode) {
		if (unicode != null) {
			String[] codes = unicode.split(" ");
			String filename = "emoji";
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < codes.length; i++) {
				String code = codes[i];
				code = code.replaceAll("U\\+", "");
				filename += "_" + code.toLowerCase(Locale.getDefault());
				char[] c = Character.toChars(Integer.parseInt(code, 16));
				buffer.append(c);
			}
			this.unicode = buffer.toString();
			res = EmosTools.getEmosResByTag(filename);
		}
	}

	public SpannableString getEmojiSpan(Context context) {
		ImageSpan image = new ImageSpan(context, res);
		SpannableString ss = new SpannableString(unicode);
		int maxLen = ss.length();
		// The image spans every char, so multiple code points render as one picture.
		ss.setSpan(image, 0, maxLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
