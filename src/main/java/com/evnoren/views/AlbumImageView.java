/*
 * Shows album pictures in a square: onMeasure makes the height equal to the measured width and
 * sizes the inner image view to match. When the scale type is MATRIX, the picture is scaled to
 * fill the square's height or width and centered on the other axis. The image size is recorded on
 * each image change, and resetMatrix runs after every image change and every measure, so whichever
 * arrives last, size or width, builds the matrix. setImage loads a 360-sized URL tagged with the
 * context's string.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnoren.MengApplication;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

public class AlbumImageView extends HttpImageView {

	/**
	 * Width from the last onMeasure; it stays 0 until the first measure, which makes resetMatrix
	 * skip.
	 */
	private int width;
	private int bmHeight;
	private int bmWidth;
	public AlbumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dark background until a picture covers it; setDefaultBg switches to a light one.
		setBackgroundColor(0xFF1B1B1B);
	}
	
	public void setImage(MMPBMsg.MMImageInfo image) {
		String tag = getContext().toString();
		String url = HttpUrls.getImageUrl(image, 360);
		ImageHandler.getInstance().setImageResource(url, 0, this, tag, 360);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bmWidth = 0;
		bmHeight = 0;
		if(bm != null){
			bmWidth = bm.getWidth();
			bmHeight = bm.getHeight();
			if(getScaleType() == ImageView.ScaleType.MATRIX){
				resetMatrix();
			}
		}
	}
	
	private void resetMatrix() {
		if(width > 0 && bmWidth > 0 && bmHeight > 0){
			Matrix mx = new Matrix();
			
			RectF src = new RectF(0, 0, bmWidth, bmHeight);
			RectF dst = new RectF(src);
			
			// Tall picture with a 300 px width, bitmap 200x400: scale 300/400 = 0.75 gives
			// 150x300, and tranx = (300-150)/2 = 75. A wide 400x200 bitmap scales by 0.75 to
			// 300x150, and trany = 75.
			float aspectRatio = (float) bmWidth / bmHeight;
			float scale = (float) width/ bmWidth;
			
			if(aspectRatio < 1){
				scale = (float) width/bmHeight;
			}
			mx.postScale(scale, scale);
			// Maps the rectangle before any translation is added, so dst holds only the scaled
			// size.
			mx.mapRect(dst, src);
			
			if(aspectRatio < 1){
				int tranx = (int) ((width - dst.width()) / 2);
				mx.postTranslate(tranx, 0);
			}else{
				int trany = (int) ((width - dst.height()) / 2);
				mx.postTranslate(0, trany);
			}
			
			setImageMatrix(mx);
		}
	}
	
	@Override
	public void setImageResource(int imgId) {
		super.setImageResource(imgId);
		bmWidth = 0;
		bmHeight = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image bounds, without decoding pixels, to get the drawable's size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), imgId, options);
		bmWidth = options.outWidth;
		bmHeight = options.outHeight;
		if(getScaleType() == ImageView.ScaleType.MATRIX){
			resetMatrix();
		}
	}
	
	public void setDefaultBg(){
		setBackgroundColor(0XFFFCFCFC);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		
		// In both branches, the inner image view is measured at exactly width by width.
		if(MengApplication.sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			setMeasuredDimension(width, width);
			int exactSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			getImageView().measure(exactSpec, exactSpec);
		}else{
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			setMeasuredDimension(widthSpec, heightSpec);
			getImageView().measure(widthSpec, heightSpec);
		}
		
		// Rebuilds the matrix because the width may have just changed.
		if(getScaleType() == ImageView.ScaleType.MATRIX){
			resetMatrix();
		}
	}
	
	
}
