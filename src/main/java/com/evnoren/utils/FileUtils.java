/*
 * Resolves the app's cache folder and paths inside it, measures and empties that folder, and reads
 * asset text. Every path helper goes through getCacheDir, which creates the folder on each call,
 * so callers always get a path whose folder exists.
 */
package com.evnoren.utils;

import com.evnoren.MengApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's cache folder (external cache when mounted, else internal) and the text assets.
 */
public class FileUtils {

	public static String getCacheDir() {
		File dir = MengApplication.context.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is not available, which is why the
		// internal cache is used instead.
		if (dir == null) {
			dir = MengApplication.context.getCacheDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getCachePath(String name) {
		File file = new File(getCacheDir(), name);
		// Also creates the folders of a nested name, so "a/b.jpg" gets its "a" folder; the file
		// itself is not created.
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	public static String getCacheTemp() {
		return getCachePath("temp");
	}

	/** The camera's output file for a new head picture. */
	public static String getCacheHeadDir() {
		return getCachePath("head");
	}

	public static long getCacheSize() {
		return size(new File(getCacheDir()));
	}

	public static void deleteCache() {
		// Only the contents are removed; the cache folder itself stays.
		File[] files = new File(getCacheDir()).listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	/** The asset's text as UTF-8, or null when it cannot be read. */
	public static String readAssetTxtFile(String name) {
		try {
			InputStream in = MengApplication.context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static long size(File f) {
		File[] files = f.listFiles();
		// listFiles returns null for a plain file, which ends the recursion with that file's
		// length.
		if (files == null) {
			return f.length();
		}
		long total = 0;
		for (File c : files) {
			total += size(c);
		}
		return total;
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		// Children go first because File.delete fails on a directory that is not empty.
		f.delete();
	}
}
