package com.evnoren.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.List;

/**
 * Puts an ImageSpan with the emoji's drawable over every emoji of EmosTools found in the text,
 * taking the longest match at each position.
 */
public class EmojiconHandler {

	public static void addEmojis(Context context, Spannable text) {
		List<EmosEntity> emos = EmosTools.EMOS_TAGS;
		String s = text.toString();
		int i = 0;
		while (i < s.length()) {
			EmosEntity found = null;
			for (EmosEntity ee : emos) {
				if (ee.res != 0 && s.startsWith(ee.unicode, i)
						&& (found == null || ee.unicode.length() > found.unicode.length())) {
					found = ee;
				}
			}
			if (found != null) {
				int end = i + found.unicode.length();
				text.setSpan(new ImageSpan(context, found.res), i, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i = end;
			} else {
				i++;
			}
		}
	}
}
