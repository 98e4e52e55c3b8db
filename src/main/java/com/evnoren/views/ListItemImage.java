/*
 * An ImageView with a grey background and centre-crop scaling, whose height is set to its measured
 * width times bili. For example, setBili(3, 4) on a 400-pixel width gives a height of 300. A ratio
 * set before the first measure is applied on the next onMeasure.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ListItemImage extends ImageView {

	private boolean needReflesh;
	private float bili;
	private int viewWidth;

	public ListItemImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDDDDD);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		if (needReflesh) {
			needReflesh = false;
			reflesh();
		}
	}

	private void reflesh() {
		int height = (int) (bili * viewWidth);
		// The layout params type must match the parent, so any parent other than a LinearLayout
		// gets FrameLayout params.
		if(getParent() instanceof LinearLayout){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, height);
			setLayoutParams(lp);
		}else{
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, height);
			setLayoutParams(lp);
		}
	}

	public void setBili(int x, int y) {
		bili = (float) x / y;
		if (viewWidth > 0) {
			reflesh();
		} else {
			needReflesh = true;
		}
	}
	
	public void setRatio(float f){
		bili = f;
		if (viewWidth > 0) {
			reflesh();
		} else {
			needReflesh = true;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

}
