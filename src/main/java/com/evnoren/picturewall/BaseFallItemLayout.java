/*
 * Base for wall tiles: a zero-padded grey frame that remembers whether it lies inside the scroll
 * window, loading its image when it enters and dropping it when it leaves. Subclasses supply the
 * image work, size and sequence key.
 */
package com.evnoren.picturewall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseFallItemLayout extends FrameLayout {

	public String tag;
	private boolean scroll_in_window = false;

	public BaseFallItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(0xff777777);
		tag = context.toString();
	}

	/**
	 * The flag is set before reloadImage or clearImage runs, so subclass code already sees the new
	 * state.
	 */
	public void setInWindow(){
		this.setWindowState(true);
		reloadImage();
	}
	
	public void setOutWindow(){
		this.setWindowState(false);
		clearImage();
	}
	
	public void setWindowState(boolean state){
		scroll_in_window = state;
	}
	
	public boolean isInWindow(){
		return  scroll_in_window;
	}
	
	public abstract String getSeq();
	public abstract double getImageRatio();
	public abstract void clearImage();
	public abstract void reloadImage();
	public abstract int getItemWidth();
}
