/*
 * Converts charm and wealth point totals into level numbers, using two ascending threshold lists
 * parsed from JSON asset files. The single instance is created lazily on first getInstance call,
 * and both lists are loaded then. Level lookups scan adjacent threshold pairs. The bounds methods
 * return the pair of thresholds for a given level.
 */
package com.evnoren.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LevelUtils {
	private static LevelUtils instance = null;
	private List<Long> charmLevels;
	private List<Long> tuhaoLevels;

	public static LevelUtils getInstance() {
		if (instance == null) {
			instance = new LevelUtils();
		}
		return instance;
	}

	private LevelUtils() {
		GsonBuilder gsonbuilder = new GsonBuilder();
		Gson gson = gsonbuilder.create();
		// Gson needs the TypeToken to keep the generic List<Long> element type when parsing.
		Type listtype = new TypeToken<List<Long>>() {}.getType();
		charmLevels = gson.fromJson(
				FileUtils.readAssetTxtFile("charm_levels"), listtype);

		tuhaoLevels = gson.fromJson(
				FileUtils.readAssetTxtFile("tuhao_levels"), listtype);

	}

	/**
	 * 魅力值等级计算
	 */
	public int getCharmLevel(long charms) {
		// Returns the first i with levels[i] <= charms <= levels[i+1], so a value equal to a
		// threshold falls to the lower level. With [0,100,500], 100 gives 0, 300 gives 1 and 900
		// gives 2. Any value not matched before the last index returns size-1. An empty list skips
		// the loop and returns 0.
		for (int i = 0; i < charmLevels.size(); i++) {
			int end = 0;
			int start = 0;
			start = i;
			if (i < charmLevels.size() - 1) {
				end = i + 1;
			} else {
				end = charmLevels.size() - 1;
			}
			if (end <= start) {
				return charmLevels.size() - 1;
			}
			long startValue = charmLevels.get(start);
			long endValue = charmLevels.get(end);
			if ((charms >= startValue) && (charms <= endValue)) {
				return i;
			}
		}
		return 0;
	}

	public long[] getCharmBounds(int level) {
		long[] bounds = new long[2];
		// For the top level, both bounds are the last threshold, for example [500,500] with
		// [0,100,500].
		if (level < charmLevels.size() - 1) {
			bounds[1] = charmLevels.get(level + 1);
		} else {
			bounds[1] = charmLevels.get(charmLevels.size() - 1);
		}
		bounds[0] = charmLevels.get(level);

		return bounds;
	}

	public long[] getTuhaoBounds(int level) {
		long[] bounds = new long[2];
		// Same pairing as getCharmBounds, with the top level detected by equality.
		if (level == tuhaoLevels.size() - 1) {
			bounds[1] = tuhaoLevels.get(tuhaoLevels.size() - 1);
		} else {
			bounds[1] = tuhaoLevels.get(level + 1);
		}
		bounds[0] = tuhaoLevels.get(level);
		return bounds;
	}

	/**
	 * 财富等级计算
	 */
	public int getTuhaoLevel(int tuhaos) {
		// Same scan as getCharmLevel, with the int input widened for comparison against the long
		// thresholds.
		for (int i = 0; i < tuhaoLevels.size(); i++) {
			int end = 0;
			int start = 0;
			start = i;
			if (i < tuhaoLevels.size() - 1) {
				end = i + 1;
			} else {
				end = tuhaoLevels.size() - 1;
			}
			if (end <= start) {
				return tuhaoLevels.size() - 1;
			}
			long startValue = tuhaoLevels.get(start);
			long endValue = tuhaoLevels.get(end);
			if ((tuhaos >= startValue) && (tuhaos <= endValue)) {
				return i;
			}
		}
		return 0;
	}

}
