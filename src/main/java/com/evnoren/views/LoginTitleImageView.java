/*
 * An HttpImageView sized to three quarters of the screen width, with a height of that width
 * divided by 0.75, and the image stretched to fill it. For example, a 720-pixel screen gives
 * 540x720.
 */
package com.evnoren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnoren.MengApplication;

public class LoginTitleImageView extends HttpImageView {

	public LoginTitleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int w = (int) (MengApplication.screen_width * 0.75f); 
		int h = (int) (w / 0.75f);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w,h);
		setLayoutParams(fl);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

}
