package com.evnoren.views;

import android.content.Context;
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
		if(MengApplication.sdk>15){
			int makeMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			widthMeasureSpec = heightMeasureSpec = makeMeasureSpec;
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}else{
			setMeasuredDimension(width, width);
		}
	}
}
