/*
 * Image view with an add-photo background and centred content that sizes itself as a square, using
 * its measured width for both sides.
 */
package com.evnoren.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnoren.MengApplication;
import com.evnoren.R;

public class PublishImageView extends ImageView {

	public PublishImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.add_foto);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// keep the view square
		if(MengApplication.sdk>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			int makeMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			widthMeasureSpec = heightMeasureSpec = makeMeasureSpec;
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}else{
			setMeasuredDimension(width, width);
		}
	}
}
