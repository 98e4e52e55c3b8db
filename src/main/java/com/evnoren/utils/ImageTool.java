package com.evnoren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.evnoren.webs.ImageHandler;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTool {

	/**
	 * Scales src so that its width (mode 0) or height (mode 1, for landscape pictures) becomes
	 * targetWidth, rotates it by rotate degrees and writes it as JPEG to out. Returns the bitmap,
	 * or null when src cannot be decoded or out cannot be written.
	 */
	public static Bitmap convertBitmap(String src, String out, int targetWidth, int mode,
			float rotate) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int side = mode == 1 ? opts.outHeight : opts.outWidth;
		if (side <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (side / (opts.inSampleSize * 2) >= targetWidth) {
			opts.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapFactory.decodeFile(src, opts);
		if (bmp == null) {
			return null;
		}
		float scale = targetWidth / (float) (mode == 1 ? bmp.getHeight() : bmp.getWidth());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotate);
		Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
				true);
		if (result != bmp) {
			bmp.recycle();
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			result.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			result.recycle();
			return null;
		}
		return result;
	}

	/** Decodes path; with circle, cropped to its centre square and made round. */
	public static Bitmap makeEffectBitmap(String path, boolean circle) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null || !circle) {
			return bmp;
		}
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2,
				(bmp.getHeight() - size) / 2, size, size);
		if (square != bmp) {
			bmp.recycle();
		}
		return ImageHandler.toRoundCorner(square);
	}
}
