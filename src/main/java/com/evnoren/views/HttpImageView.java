/*
 * Wraps an ImageView that fills the frame, with a centred ProgressBar on top that stays hidden
 * until showLoading. The image setters and getters pass straight through to the inner view. When
 * built from XML, the type attribute picks the scale type: 1 gives CENTER_CROP, 2 gives MATRIX,
 * and any other value keeps the ImageView default.
 */
package com.evnoren.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evnoren.R;

public class HttpImageView extends FrameLayout {

	public static final int LOADING_MODE_PROGRESS = 0;
	public static final int LOADING_MODE_HEAD = 1;
	private ImageView image;
	private ProgressBar progress;

	public HttpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init must run before the attributes are read, because setScaleType needs the inner image
		// to exist already.
		init();
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HttpImageView);
		int scaleType = a.getInt(R.styleable.HttpImageView_type, 0);
		switch (scaleType) {
			case 1:
				setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case 2:
				setScaleType(ImageView.ScaleType.MATRIX);
				break;
		}
		a.recycle();
	}

	public HttpImageView(Context context) {
		super(context);
		init();
	}
	
	
	private void init(){
		image = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		image.setLayoutParams(lp);
		// The image is added first, so the progress bar added after it draws on top.
		addView(image);
		
		progress = new ProgressBar(getContext());
		LayoutParams lpp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lpp.gravity = Gravity.CENTER;
		progress.setLayoutParams(lpp);
		addView(progress);
		progress.setVisibility(GONE);
	}
	
	public ImageView getImageView(){
		return image;
	}
	
	/**
	 * Makes the inner image fill the frame again, replacing any layout params set on it through
	 * getImageView.
	 */
	public void reDraw(){
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		image.setLayoutParams(lp);
	}
	
	public void setScaleType(ImageView.ScaleType type){
		image.setScaleType(type);
	}
	
	public void setImageBitmap(Bitmap bm){
		image.setImageBitmap(bm);
	}
	
	public void setImageResource(int resId){
		image.setImageResource(resId);
	}
	
	public ImageView.ScaleType getScaleType(){
		return image.getScaleType();
	}
	
	public void setImageMatrix(Matrix matrix){
		image.setImageMatrix(matrix);
	}
	
	public Matrix getImageMatrix(){
		return image.getImageMatrix();
	}
	
	public void showLoading(){
		progress.setVisibility(VISIBLE);
	}
	
	public void goneLoading(){
		progress.setVisibility(GONE);
	}
}
