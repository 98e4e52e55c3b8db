/*
 * Shows an image processed by FastBlur.doBlur and scaled to cover the whole view. setImageBitmap
 * draws the incoming bitmap into overlay, passes overlay through doBlur with radius 20, recycles
 * the input and displays the result, then sets a MATRIX scale from the size recorded in onLayout.
 * clear removes the displayed bitmap and recycles overlay.
 */
package com.evnoren.zone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnoren.views.HttpImageView;

public class ZoneBackView extends HttpImageView {
	public ZoneBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ZoneBackView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	private int backWidth;
	private int backHeight;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recorded for setImageBitmap, which needs the view's size to choose the cover scale.
		backWidth = getMeasuredWidth();
		backHeight = getMeasuredHeight();
	}

	private Bitmap overlay;

	private void blur(Bitmap bkg) {
		// With scaleFactor 1 the copy has the input's exact size, so the matrix computed from the
		// input's dimensions also fits overlay.
		float scaleFactor = 1f;
		float radius = 20;
		try {
			overlay = Bitmap.createBitmap((int) (bkg.getWidth() / scaleFactor),
					(int) (bkg.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bkg, 0, 0, paint);
			overlay = FastBlur.doBlur(overlay, (int) radius, true);
			if (bkg != null) {
				bkg.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		super.setImageBitmap(overlay);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			blur(bm);
			Matrix matrix = new Matrix();
			int bitmapWidth = bm.getWidth();
			int bitmapHeight = bm.getHeight();
			float backRatio = (float) backWidth / (float) backHeight;
			float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
			// scale so the image covers the whole view
			if (backRatio > bitmapRatio) {
				float scale = (float) backWidth / (float) bitmapWidth;
				matrix.postScale(scale, scale);
			} else {
				float scale = (float) backHeight / (float) bitmapHeight;
				matrix.postScale(scale, scale);
			}
			setImageMatrix(matrix);
		}
	}

	public void clear() {
		super.setImageBitmap(null);
		if (overlay != null && !overlay.isRecycled()) {
			overlay.recycle();
			overlay = null;
		}
	}
}
