/*
 * The stored progress is in units of max. The progress attribute is read in those units, while
 * setProgress converts a percent into them and then redraws.
 */
package com.evnoren.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evnoren.R;

/**
 * A level bar: the filled part, in progressColor, is progress / max of the width, with round
 * ends. setProgress takes a percent.
 */
public class RankProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int max;
	private int progress;

	public RankProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RankProgress);
		paint.setColor(a.getColor(R.styleable.RankProgress_progressColor, Color.RED));
		max = a.getInt(R.styleable.RankProgress_max, 100);
		progress = a.getInt(R.styleable.RankProgress_progress, 0);
		a.recycle();
	}

	public void setProgress(int progress) {
		// For example, with max 200, setProgress(30) stores 60. Values outside 0..100 are clamped
		// first, and the division truncates, so max 3 with 50 gives 1.
		this.progress = Math.max(0, Math.min(100, progress)) * max / 100;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn when max or progress is zero, which also keeps the division below from
		// dividing by zero.
		if (max > 0 && progress > 0) {
			float h = getHeight();
			rect.set(0, 0, getWidth() * Math.min(progress, max) / (float) max, h);
			// Using half the height as the corner radius turns each end into a semicircle.
			canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		}
	}
}
