/*
 * Loads remote images into HttpImageView through three cache levels. The first is in-memory soft
 * references, keyed by a path built from the URL hash plus width, circle and blur suffixes. The
 * second is a converted file at that path plus "_decoded", and the third is the raw download at
 * the path itself. setImageResource tries each level in turn. Only when all miss does it start one
 * download per path, queuing any other views that ask for the same path. bindBitmap converts the
 * raw file, caches the bitmap and posts it to every waiting view through the Handler. Tags group
 * cached paths so that finish(tag) can recycle a screen's bitmaps.
 */
package com.evnoren.webs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.ImageTool;
import com.evnoren.utils.MD5;
import com.evnoren.views.HttpImageView;
import com.pelvenor.easynet.EasyNetHelper;
import com.pelvenor.easynet.HttpCallback;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageHandler {
	/**
	 * downloadFile delivers these callbacks on the handler's thread. finishType is the library's
	 * non-zero result code.
	 */
	public static interface OnImageDownloadCallback{
		public void onProcess(String path, long currentSize, long totalSize);
		public void onFinish(String path);
		public void onFailue(long finishType, String retMsg);
	}
	private static ImageHandler instance;
	/**
	 * The key is the cache path without "_decoded". Soft references let the garbage collector
	 * reclaim bitmaps under memory pressure.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCaches = new HashMap<String, SoftReference<Bitmap>>();
	private static HashMap<String, List<String>> tagsChaches = new HashMap<String, List<String>>();
	/**
	 * Maps a path whose download is in flight to the extra views that requested it after the first
	 * one.
	 */
	private static HashMap<String, List<HttpImageView>> viewTasks = new HashMap<String, List<HttpImageView>>();
	/**
	 * Paths with a download in progress, so each path is fetched at most once at a time.
	 */
	private static List<String> tasks = new ArrayList<String>();
	private Bitmap default_head, loading_img;
	/**
	 * Bound to the looper of the thread that first calls getInstance; all posted view updates run
	 * there.
	 */
	private Handler handler = new Handler();
	/**
	 * Passed as the first argument of every download started here.
	 */
	private String currentPage;

	public static ImageHandler getInstance() {
		if (instance == null) {
			instance = new ImageHandler();
		}
		return instance;
	}

	public void setCurrentPage(String page) {
		this.currentPage = page;
	}

	/**
	 * Decoded from resources on first use and reused afterwards.
	 */
	public Bitmap getDefaultHead() {
		if (default_head == null) {
			default_head = BitmapFactory
					.decodeResource(
							MengApplication.context.getResources(),
							R.drawable.defult_heads_);
		}
		return default_head;
	}

	public Bitmap getLoadingImg() {
		if (loading_img == null) {
			loading_img = BitmapFactory
					.decodeResource(
							MengApplication.context.getResources(),
							R.drawable.loading_01);
		}
		return loading_img;
	}

	/**
	 * The same URL always maps to the same hidden file "." + md5(url) in the cache directory.
	 * Missing parent directories are created.
	 */
	public String genImageCachePath(String url) {
		String dir = FileUtils.getCacheDir();
		String name = MD5.md5(url);
		File file = new File(dir, "." + name);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file.getAbsolutePath();
	}

	public void setImageResource(String url, int failueRes, HttpImageView view,
			String tag){
		// Uses a default target width of 360.
		setImageResource(url, failueRes, view, tag, 360);
	}
	public void setImageResource(String url, int failueRes, HttpImageView view,
			String tag, boolean loading){
		setImageResource(url, failueRes, view, tag, 360, false, loading, false);
	}
	public void setImageResource(String url, int failueRes, HttpImageView view,
			String tag, int targetWidth, boolean circle){
		setImageResource(url, failueRes, view, tag, targetWidth, circle, true, false);
	}
	public void setImageResource(String url, int failueRes, HttpImageView view,
			String tag, int targetWidth){
		setImageResource(url, failueRes, view, tag, targetWidth, false, true, false);
	}
	public void setImageResource(String url, int failueRes, HttpImageView view,
			String tag, int targetWidth, boolean circle, boolean loading) {
		setImageResource(url, failueRes, view, tag, targetWidth, circle, loading, false);
	}
	/**
	 * Mirrors the naming in setImageResource. For example, width 360 with circle set gives
	 * ".<md5>_360_circle_decoded".
	 */
	public String getCachePath(String url, int targetWidth, boolean circle, boolean needBlur){
		String path = genImageCachePath(url);
		path = path + "_" + targetWidth;
		if (circle) {
			path += "_circle";
		}
		if (needBlur) {
			path += "_blur";
		}

		File decodeFile = new File(path + "_decoded");
		return decodeFile.getAbsolutePath();
	}
	
	public Bitmap getCache(String path){
		String p = path;
		// Strips "_decoded" so a path from getCachePath matches the in-memory key. Returns null
		// when nothing is cached or the bitmap has been recycled.
		if(path.indexOf("_decoded")!=-1){
			p = path.substring(0, path.indexOf("_decoded"));
		}
		return isBitmapEnable(p)?imageCaches.get(p).get():null;
	}
	
	public void setImageResource(String url, int failueRes, final HttpImageView view,
			final String tag, final int targetWidth, final boolean circle, boolean loading, final boolean needBlur) {
		try{
			// Clears the previous image so a reused view shows nothing stale while this one loads.
			view.setImageBitmap(null);
			String path = genImageCachePath(url);
			path = path + "_" + targetWidth;
			if (circle) {
				path += "_circle";
			}
			if (needBlur) {
				path += "_blur";
			}
			// Records which path the view now wants. bindBitmap compares this tag so that a late
			// download does not overwrite a view already rebound to another image.
			view.setTag(R.id.img_tag, path);
			addTagPath(path, tag);
			final File pathFile = new File(path);
			File decodeFile = new File(path + "_decoded");
			// A hit in memory needs no disk or network work.
			if (isBitmapEnable(path)) {
				if (view != null) {
					view.setImageBitmap(imageCaches.get(path).get());
					view.goneLoading();
				}
			} else {
				if (decodeFile.exists()) {
					if (isFileEnable(decodeFile)) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// RGB_565 uses two bytes per pixel, half the size of ARGB_8888, but drops
						// alpha.
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap bmp = null;
							bmp = BitmapFactory.decodeFile(
									decodeFile.getAbsolutePath(), opts);
						if (bmp != null) {
							saveCache(bmp, path, tag);
							view.setImageBitmap(imageCaches.get(path).get());
							view.goneLoading();
							return;
						} else {
							// An unreadable converted file is deleted so it gets rebuilt from the
							// raw file or a new download.
							decodeFile.delete();
						}
					} else {
						decodeFile.delete();
					}
				}
				if (!circle && loading) {
					view.showLoading();
				}
				// A raw file still present is converted directly. bindBitmap deletes it
				// afterwards, so it does not survive a successful bind.
				if (pathFile.exists()) {
					if (isFileEnable(pathFile)) {
						bindBitmap(view, path, tag, targetWidth, circle,
								needBlur);
						return;
					} else {
						pathFile.delete();
					}
				}
				final String taskPath = path;
				// Only the first request for a path starts a download. Later ones wait in
				// viewTasks until bindBitmap or onFailue handles them.
				if (tasks.indexOf(path) == -1) {
					tasks.add(path);
					downloadFile(url, path, new OnImageDownloadCallback() {
						@Override
						public void onProcess(String path, long currentSize,
								long totalSize) {
						}

						@Override
						public void onFinish(String path) {
							bindBitmap(view, path, tag, targetWidth, circle,
									needBlur);
						}

						@Override
						public void onFailue(long finishType, String retMsg) {
							// Removing the path lets a later request retry the download. Every
							// waiting view has its loading indicator hidden.
							tasks.remove(taskPath);
							view.goneLoading();
							List<HttpImageView> waiting = viewTasks.remove(taskPath);
							if (waiting != null) {
								for (HttpImageView v : waiting) {
									v.goneLoading();
								}
							}
						}
					});
				} else {
					List<HttpImageView> views;
					if (viewTasks.containsKey(path)) {
						views = viewTasks.get(path);
					} else {
						views = new ArrayList<HttpImageView>();
					}
					views.add(view);
					viewTasks.put(path, views);
				}
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
		}
	}
	/**
	 * Reads only the image bounds, without allocating pixels. A truncated or non-image file
	 * reports a width or height of zero or less.
	 */
	private boolean isFileEnable(File file) {
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return false;
			} else
				return true;
		}
		return false;
	}

	private void saveCache(Bitmap bmp, String path, String tag) {
		// The path is also recorded under the tag so that finish(tag) can find this entry.
		imageCaches.put(path, new SoftReference<Bitmap>(bmp));
		addTagPath(path, tag);
	}

	// Every tag lists each path that its views show, so that finish(tag) recycles no bitmap that
	// another tag's views still show.
	private void addTagPath(String path, String tag) {
		List<String> pathes = tagsChaches.get(tag);
		if (pathes == null) {
			pathes = new ArrayList<String>();
		}
		if (pathes.indexOf(path) == -1)
			pathes.add(path);
		tagsChaches.put(tag, pathes);
	}

	private void bindBitmap(final HttpImageView view, final String path,
			final String tag, int targetWidth, boolean circle, boolean needblur) {
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			Bitmap bmp = null;
			// Converts the raw file only if it decodes as an image.
			if (new File(path).exists() && opts.outWidth > 0 && opts.outHeight > 0) {
				String outPath = path + "_decoded";
				// Writes the scaled result to the "_decoded" file, which later calls read
				// directly.
				bmp = ImageTool.convertBitmap(path, outPath, targetWidth, 0, 0.0f);
				if (circle) {
					if (bmp != null) {
						// For circle images the plain bitmap is dropped and replaced by one built
						// from the converted file.
						bmp.recycle();
					}
					bmp = ImageTool.makeEffectBitmap(outPath, circle);
				}
			}
			final File pathFile = new File(path);
			// The raw file and the task entry are dropped whatever the conversion result.
			pathFile.delete();
			tasks.remove(path);
			if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
				// 保存缓存
				saveCache(bmp, path, tag);

				// 存在同时下载的任务
				if(view!=null){
					// Posted so that view updates run on the handler's thread rather than the
					// caller's.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (view != null) {
									// Sets the bitmap only if the view still wants this path, but
									// hides loading in every case.
									if(view.getTag(R.id.img_tag)==null||view.getTag(R.id.img_tag).equals(path)){
										view.setImageBitmap(imageCaches.get(path).get());
									}
									view.goneLoading();
								}
								// Views queued while the download ran get the same cached bitmap,
								// and their queue entry is removed.
								if (viewTasks.containsKey(path)) {
									List<HttpImageView> views = viewTasks.remove(path);
									if (views != null) {
										for (int j = 0; j < views.size(); j++) {
											HttpImageView viewtemp = views.get(j);
											if(viewtemp.getTag(R.id.img_tag)==null||viewtemp.getTag(R.id.img_tag).equals(path)){
												viewtemp.setImageBitmap(imageCaches.get(path).get());
											}
											viewtemp.goneLoading();
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * The corner radii are half the width and half the height, so the mask is an ellipse. For
	 * example, 200x100 gives radii 100 and 50. SRC_IN keeps source pixels only inside that shape.
	 * The input bitmap is recycled, so callers must not use it afterwards.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		float ratio = 2.0f;
		float rw = bitmap.getWidth() / ratio;
		float rh = bitmap.getHeight() / ratio;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, rw, rh, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		if (bitmap != null) {
			bitmap.recycle();
		}
		return output;
	}

	public void downloadFile(String url, final String path,
			final OnImageDownloadCallback callback) {
		EasyNetHelper.HttpDownload(currentPage, url, path, new HttpCallback() {
			@Override
			public void onProcess(long taskID, final long currentSize,
					final long totalSize) {
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onProcess(path, currentSize, totalSize);
						}
					});
				}
			}

			@Override
			public void onFinish(long taskID, final long finishType,
					final String retMsg) {
				if (callback != null) {
					// 0 表示下载成功
					if (finishType == 0L) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFinish(path);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailue(finishType, retMsg);
							}
						});
					}
				}
			}
		}, false);
	}

	public boolean isBitmapEnable(String path) {
		// True only when a soft reference exists, it has not been cleared, and the bitmap has not
		// been recycled.
		return imageCaches.get(path) != null
				&& imageCaches.get(path).get() != null
				&& !imageCaches.get(path).get().isRecycled();
	}

	/**
	 * Recycles each bitmap listed under the tag unless another tag still lists that path, then
	 * forgets the tag. A null tag does nothing.
	 */
	public void finish(String tag) {
		if (imageCaches == null || tagsChaches == null || tag == null) {
			return;
		}
		List<String> paths = tagsChaches.get(tag);
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i);
				if (isBitmapEnable(path) && !isPathUsedByOtherTag(path, tag)) {
					imageCaches.get(path).get().recycle();
					imageCaches.remove(path);
				}
			}
			paths.clear();
			tagsChaches.remove(tag);
		}
	}

	/**
	 * Scans every tag except the given one. The cost grows with the total number of tagged paths.
	 */
	private boolean isPathUsedByOtherTag(String path, String tag) {
		for (Map.Entry<String, List<String>> e : tagsChaches.entrySet()) {
			if (!tag.equals(e.getKey()) && e.getValue() != null
					&& e.getValue().contains(path)) {
				return true;
			}
		}
		return false;
	}

}
