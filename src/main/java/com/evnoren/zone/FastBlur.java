package com.evnoren.zone;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur in each direction, close to a Gaussian blur.
 */
public class FastBlur {

	/** With reuse the bitmap itself is blurred when mutable; otherwise a copy is. */
	public static Bitmap doBlur(Bitmap source, int radius, boolean reuse) {
		Bitmap bmp = reuse && source.isMutable() ? source
				: source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, r, 1, w);
			boxBlur(tmp, pix, h, w, r, w, 1);
		}
		bmp.setPixels(pix, 0, w, 0, 0, w, h);
		return bmp;
	}

	/**
	 * Blurs lines lines of len pixels each: pixel k of line l is at l * lineStep + k * step.
	 * Edges repeat the outermost pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step,
			int lineStep) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int k = -r; k <= r; k++) {
				int c = in[base + clamp(k, len) * step];
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int k = 0; k < len; k++) {
				out[base + k * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8
						| (b / div);
				int add = in[base + clamp(k + r + 1, len) * step];
				int sub = in[base + clamp(k - r, len) * step];
				a += (add >>> 24) - (sub >>> 24);
				red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				b += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
