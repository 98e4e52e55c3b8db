/*
 * Provides static helpers over one private SharedPreferences file named mymeng, storing ints,
 * booleans, strings and string lists. init must run first, because every method reaches the file
 * through the stored Context. Lists are saved as one JSON string via Gson and read back whole, so
 * each list change rewrites the entire value. All writes use commit, which writes synchronously.
 */
package com.evnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceTool {
	private final static String NAME = "mymeng";
	private static Context context = null;

	public static void init(Context context) {
		SharedPreferenceTool.context = context;
	}

	public static SharedPreferences getPreference() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putValue(String key, int value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putValue(String key, boolean value) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putValue(String key, String value) {
		SharedPreferences.Editor editor = getPreference().edit();

		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putStringList(String key, List<String> value) {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		String s = gson.toJson(value);
		SharedPreferences sp = getPreference();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, s);
		editor.commit();
	}
	
	public static void appendValue(String key, String value) {
		// Duplicates are kept here: appending "a" to ["a"] gives ["a","a"].
		List<String> values = getStringList(key, new ArrayList<String>());
		values.add(value);
		putStringList(key, values);
	}
	
	/**
	 * Moves a value that is already present to the end instead of duplicating it: appending "a" to
	 * ["a","b"] gives ["b","a"]. A new value is simply added at the end.
	 */
	public static void appendValueDistinic(String key, String value) {
		List<String> values = getStringList(key, new ArrayList<String>());
		if (values.indexOf(value) == -1) {
			values.add(value);
			putStringList(key, values);
		} else {
			values.remove(value);
			values.add(value);
			putStringList(key, values);
		}
	}
	
	/**
	 * Works like the method above but inserts at index, counted after any earlier copy is removed.
	 * Index 0 with "b" on ["a","b"] gives ["b","a"], and an index above the resulting size throws
	 * IndexOutOfBoundsException.
	 */
	public static void appendValueDistinic(String key, int index,
			String value) {
		List<String> values = getStringList(key, new ArrayList<String>());
		if (values.indexOf(value) == -1) {
			values.add(index, value);
			putStringList(key, values);
		} else {
			values.remove(value);
			values.add(index, value);
			putStringList(key, values);
		}
	}
	
	/**
	 * Returns defaultValue itself when the key is absent; otherwise it returns a new list parsed
	 * from the stored JSON.
	 */
	public static List<String> getStringList(String key, List<String> defaultValue) {
		SharedPreferences sp = getPreference();
		String value = sp.getString(key, null);
		if (value != null) {
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();
			Type type = new TypeToken<List<String>>(){}.getType();
			defaultValue = gson.fromJson(value, type);
		}
		return defaultValue;
	}

	public static String getValue(String key) {

		return getPreference().getString(key, null);
	}

	public static boolean getBooleanValue(String key, boolean defaultValue) {

		return getPreference().getBoolean(key, defaultValue);
	}

	public static void deleteValue(String key) {
		SharedPreferences.Editor edit = getPreference().edit();
		edit.remove(key);
		edit.commit();
	}
}
