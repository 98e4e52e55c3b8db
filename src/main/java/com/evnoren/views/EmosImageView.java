/*
 * Square, padded image cell for a list or grid: the constructor fixes FIT_XY, wrap-content list
 * params and 20 px padding, and onMeasure takes the width from the parent spec and then measures
 * the view exactly width by width.
 */
package com.evnoren.views;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

public class EmosImageView extends ImageView{

	public EmosImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setPadding(20, 20, 20, 20);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int mSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(mSpec, mSpec);
	}

	
}
