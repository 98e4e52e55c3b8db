package com.evnoren.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap cut to a circle. The circle is made once from the bitmap given after
 * clearRoundedSet and kept for later calls; the given bitmap is neither kept nor recycled.
 */
public class RoundHeadView extends ImageView {
	private Bitmap rounded;

	public RoundHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearRoundedSet() {
		rounded = null;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && rounded == null) {
			int size = Math.min(bm.getWidth(), bm.getHeight());
			rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix m = new Matrix();
			m.setTranslate(-(bm.getWidth() - size) / 2f, -(bm.getHeight() - size) / 2f);
			shader.setLocalMatrix(m);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(shader);
			new Canvas(rounded).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		}
		super.setImageBitmap(bm == null ? null : rounded);
	}
}
