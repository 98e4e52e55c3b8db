/*
 * Keeps the emoji table EMOS_TAGS, which the static initializer fills once from the emoji_unicodes
 * asset, a JSON list of code strings turned into EmosEntity objects. Lookups work by list index or
 * by matching emoji text, and drawable ids are found by reflection on R.drawable field names.
 */
package com.evnoren.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evnoren.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmosTools {

	public static List<EmosEntity> EMOS_TAGS = new ArrayList<EmosEntity>();

	/**
	 * 根据标签获得表情包资源
	 * 
	 * @param tag
	 * @return
	 */
	public static int getEmosResByTag(String tag) {
		int resId = 0;
		Class<R.drawable> cls = R.drawable.class;
		try {
			// Reads the static int field named tag; a missing field is caught and 0 is returned.
			resId = cls.getDeclaredField(tag).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	public static EmosEntity getEmos(int position) {
		return EMOS_TAGS.get(position);
	}

	/**
	 * 根据16进制字符串获取表情
	 * 
	 * @param utf16
	 * @return
	 */
	public static EmosEntity getEmos(String utf16) {
		if (EMOS_TAGS != null) {
			for (int i = 0; i < EMOS_TAGS.size(); i++) {
				EmosEntity ee = EMOS_TAGS.get(i);
				// Linear scan: the first entry with equal text wins, otherwise null.
				if (ee.unicode.equals(utf16)) {
					return ee;
				}
			}
		}
		return null;
	}

	static {
		openDatabase();
	}

	private static void openDatabase() {
		try {
			GsonBuilder gsonB = new GsonBuilder();
			Gson gson = gsonB.create();
			String json = FileUtils.readAssetTxtFile("emoji_unicodes");
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> names = gson.fromJson(json, type);
			// An exception from any entry ends the loop, keeping only the entries added before it.
			for (int i = 0; i < names.size(); i++) {
				EmosEntity ee = new EmosEntity(names.get(i));
				EMOS_TAGS.add(ee);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static CharSequence filterEmoji(Context context,CharSequence source){
		SpannableStringBuilder ss = new SpannableStringBuilder(source);
		EmojiconHandler.addEmojis(context, ss);
		return ss;
	}
}
