package com.evnoren.utils;

import com.evnoren.R;

/**
 * The twelve signs by name, date and icon.
 */
public class ConstellationUtils {

	public static String[] constellationShow = { "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	private static final int[] RES = { R.drawable.aries, R.drawable.taurus,
			R.drawable.gemini, R.drawable.cancer, R.drawable.leo, R.drawable.virgo,
			R.drawable.libra, R.drawable.scorpio, R.drawable.sagittarius,
			R.drawable.capricorn, R.drawable.aquarius, R.drawable.pisces };

	// The day of each month (January first) on which the next sign begins.
	private static final int[] START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** The icon for a sign named with or without "座"; constellation_ico for any other name. */
	public static int getConstellationRes(String name) {
		if (name != null) {
			String n = name.endsWith("座") ? name : name + "座";
			for (int i = 0; i < constellationShow.length; i++) {
				if (constellationShow[i].equals(n)) {
					return RES[i];
				}
			}
		}
		return R.drawable.constellation_ico;
	}

	/** month is 0-based. January before the 20th is 摩羯座 (index 9). */
	public static String getConstellation(int month, int day) {
		int index = (month + 9) % 12;
		if (day >= START_DAY[month]) {
			index = (index + 1) % 12;
		}
		return constellationShow[index];
	}
}
