/*
 * Full-width image view whose height follows the image's aspect ratio. Changing the image records
 * its size and requests a layout. onMeasure first sizes the view to width by 200, then resetLayout
 * replaces the height with the scaled image height once width and image size are both known. With
 * no image, the 200 px default stays.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnoren.MengApplication;

public class FullImageView extends HttpImageView{

	
	private int bmpWidth;
	private int bmpHeight;
	/**
	 * Measured width from the last onMeasure; zero before the first measure.
	 */
	private int width;
	
	public FullImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if(bm != null){
			bmpWidth = bm.getWidth();
			bmpHeight = bm.getHeight();
		}else{
			bmpWidth = 0;
			bmpHeight = 0;
		}
		requestLayout();
	}

	@Override
	public void setImageResource(int imgId) {
		super.setImageResource(imgId);
		// A resource id of 0 or less counts as no image, so the sizes are cleared and the default
		// height applies.
		if(imgId > 0 ){
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			
			BitmapFactory.decodeResource(getResources(), imgId , ops);
			
			bmpWidth = ops.outWidth;
			bmpHeight = ops.outHeight;
		}else{
			bmpWidth = 0;
			bmpHeight = 0;
		}
		
		requestLayout();
	}
	
	private void resetLayout() {
		if(width > 0 && bmpWidth > 0 && bmpHeight > 0){
			// Float math keeps the ratio exact before it is truncated; for example, width 720 and
			// a 400x300 image give 300*720/400 = 540.
			int newheight = (int) ((float) bmpHeight * width / bmpWidth);
			if(MengApplication.sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				setMeasuredDimension(width, newheight);
				getImageView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(newheight, MeasureSpec.EXACTLY));
			}else{
				int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				int heightSpec = MeasureSpec.makeMeasureSpec(newheight, MeasureSpec.EXACTLY);
				setMeasuredDimension(widthSpec, heightSpec);
				getImageView().measure(widthSpec, heightSpec);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		// Fallback height used until the image size is known.
		int defaultHeight = 200;
		if(MengApplication.sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			setMeasuredDimension(width, defaultHeight);
			getImageView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
		}else{
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
			setMeasuredDimension(widthSpec, heightSpec);
			getImageView().measure(widthSpec, heightSpec);
		}
		// Overrides the default height only when width and image size are all positive.
		resetLayout();
	}

	
}
