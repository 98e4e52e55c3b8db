/*
 * Scroll container for the picture wall. Every scroll change is forwarded to its first child, a
 * FallLayout. When the offset reaches the very bottom while the load-more view is still visible,
 * the listener is asked for the next page after the last listing id.
 */
package com.evnoren.picturewall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FallGroupView extends ScrollView {

	private FallLayout fall;
	private OnFallChangedListener listener;

	public FallGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The child is fetched on the first scroll and cast to FallLayout, so the first child must
		// be one.
		if(fall == null){
			fall = (FallLayout)this.getChildAt(0);
		}
		fall.onScrollChanged(l, t, oldl, oldt);
		
		//滚动到底部时加载下一页
		if(fall.getMeasuredHeight() -this.getMeasuredHeight()==t&&fall.isPageAble()&&listener!=null){
			// Fires only when t equals content height minus viewport height exactly, e.g. content
			// 3000 and viewport 1200 fire at t 1800.
			listener.onNextPageLoad(fall.getLastListId());
		}
	}
	/**
	 * Does nothing before the first scroll, since fall is set only in onScrollChanged.
	 */
	public void closePage(){
		if(fall!=null){
			fall.closePage();
		}
	}
	
	public void setOnFallChangedListener(OnFallChangedListener l){
		listener = l;
	}
	public interface OnFallChangedListener{
		public void onNextPageLoad(int listId);
	}
	
}
