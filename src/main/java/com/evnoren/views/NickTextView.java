/*
 * Text view for nicknames that colours its text by a sex code: 0 gives the second colour, and any
 * other value gives the first, which is also the colour set at construction.
 */
package com.evnoren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NickTextView extends TextView {
	
	private final static int COLOR_MALE = 0XFF277ECF;
	private final static int COLOR_FEMALE = 0XFFFF5656;

	public NickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(COLOR_MALE);
	}

	public void setSex(int sex) {
		if (sex == 0) {
			setTextColor(COLOR_FEMALE);
		} else {
			setTextColor(COLOR_MALE);
		}
	}

}
