/*
 * Lays out a two-column picture wall from a FallAdapter. resetView adds the items not yet present,
 * sizes each from its image ratio and lets createLocation place it in the shorter column, caching
 * the Rect per sequence key. onLayout positions children from that cache and puts the load-more
 * view under the lowest one. leftHeight and rightHeight track the column bottoms and set the
 * measured height. Scroll offsets passed in from the parent decide which tiles load or drop their
 * images.
 */
package com.evnoren.picturewall;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;

import java.util.HashMap;
import java.util.Map;

public class FallLayout extends FrameLayout implements View.OnClickListener {

	/**
	 * paddingOut is the left margin, paddingInside doubled is the gap between columns, and
	 * paddingTop is the gap above each tile.
	 */
	private int paddingOut = 10;
	private int paddingInside = 5;
	private int paddingTop = 10;
	private int paddingBottom = 10;

	private FallAdapter adapter;

	private AdapterDataSetObserver mDataSetObserver;

	/**
	 * Bottom edge, in pixels, of the lowest tile in each column.
	 */
	private int leftHeight;

	private int rightHeight;
	private View pageView;

	/**
	 * Rects are kept per sequence key, so a tile added again reuses its first position.
	 */
	private Map<String, Rect> locations = new HashMap<String, Rect>();
	private OnItemClickListener itemListener;
	private int currY;

	/**
	 * While true, the next updateTilesInWindow reloads every in-window tile even if it is already
	 * flagged in.
	 */
	private boolean reload = true;
	private View topView;

	public FallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageView = View.inflate(getContext(), R.layout.list_load_more,null);
		pageView.setTag("page");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			int bottom = 0;
			// Starts at 1 because resetView adds the load-more view first. Every other child is
			// cast to FallItemLayout, and children with no cached Rect are not moved.
			for (int i = 1; i < getChildCount(); i++) {
				FallItemLayout child = (FallItemLayout) getChildAt(i);
				Rect rect = locations.get(child.getSeq());
				if (rect != null) {
					child.layout(rect.left, rect.top, rect.right, rect.bottom);
					if(rect.bottom>bottom){
						bottom = rect.bottom;
					}
				}
			}
			//“加载更多”视图放在最低的子项下方
			pageView.layout(0, bottom, pageView.getMeasuredWidth(), pageView.getMeasuredHeight()+bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the taller column plus twice paddingBottom plus the load-more view, e.g. 2100
		// + 20 + 120 = 2240.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		synchronized (this) {
			int widthSpec = MeasureSpec.makeMeasureSpec(MengApplication.screen_width,
					MeasureSpec.EXACTLY);
			pageView.measure(widthSpec, heightMeasureSpec);
			int height = Math.max(leftHeight, rightHeight) + paddingBottom * 2+pageView.getMeasuredHeight();
			int heightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);

			if (MengApplication.sdk > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				setMeasuredDimension(widthSpec, heightSpec);
			} else {
				setMeasuredDimension(MengApplication.screen_width, height);
			}
		}
	}

	private Rect createLocation(int width, int height) {
		Rect location = new Rect();
		// The shorter column wins, with ties going left. With screen width 720 and w 345, the left
		// column spans 10..355 and the right 365..710. Column heights are not updated here;
		// callers do that.
		if (leftHeight <= rightHeight) {
			location.left = paddingOut;
			location.right = location.left + width;
			location.top = leftHeight + paddingTop;
			location.bottom = location.top + height;
		} else {
			location.left = paddingOut + width + paddingInside * 2;
			location.right = location.left + width;
			location.top = rightHeight + paddingTop;
			location.bottom = location.top + height;
		}
		return location;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.itemListener = l;
	}

	public void setAdapter(FallAdapter adapter) {
		// Unregistering keeps the old adapter from triggering resetView.
		if (this.adapter != null && mDataSetObserver != null) {
			this.adapter.unregisterDataSetObserver(mDataSetObserver);
		}

		this.adapter = adapter;

		if (adapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			adapter.registerDataSetObserver(mDataSetObserver);
			resetView();
		}
	}
	
	/**
	 * Returns -1 when empty. Needs an adapter set, and the last item must be an element.
	 */
	public int getLastListId(){
		int id = -1;
		if(adapter.getCount()>0){
			MMPBMsg.MMHotspotRes.element ele = (MMPBMsg.MMHotspotRes.element) adapter.getItem(adapter.getCount()-1);
			id = ele.getListingId();
		}
		return id;
	}

	private void initTopView() {
		// The previous top view is handed back to the adapter; a null result means no banner.
		BaseFallItemLayout v = (BaseFallItemLayout) adapter.getTopView(topView);
		if(v != null){
			topView = v;
			// The banner is full width minus both margins, e.g. 720 gives w 700, and ratio 2 gives
			// h 350. Index 1 puts it just after the load-more view.
			if(this.findViewWithTag(topView.getTag())==null){
				int index = 1;
				double r = v.getImageRatio();
				int w = MengApplication.screen_width - paddingOut * 2;
				int h = (int) (w / r);
				Rect rect = null;
				if (!locations.containsKey(v.getSeq())) {
					rect = createLocation(w, h);
					locations.put(v.getSeq(), rect);
				} else {
					rect = locations.get(v.getSeq());
				}
				// Both columns restart below the banner.
				leftHeight = rightHeight = rect.bottom;
				LayoutParams params = new FrameLayout.LayoutParams(w, h);
				v.setLayoutParams(params);
				addView(v, index);

				// Checks only currY to one screen below, narrower than updateTilesInWindow's
				// range.
				int top = currY;
				int bottom = currY + MengApplication.screen_height;
				if (inWindow(rect, top, bottom)) {
					v.setInWindow();
				}
			}
			topView.setOnClickListener(this);
		}
	}

	private void resetView() {
		if (adapter != null) {
			// 没有则添加“加载更多”按钮
			if (this.indexOfChild(pageView) == -1) {
				addView(pageView);
			}
			// 为该控件创建顶部横条视图
			initTopView();
			// 顺序添加子控件信息
			if (adapter.getCount() > 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Object tag = adapter.getItemTag(i);
					// Items whose tag already matches a view are skipped, so repeated
					// notifications add only new items.
					if (findViewWithTag(tag) == null) {
						BaseFallItemLayout v = (BaseFallItemLayout) adapter
								.getView(this, i);
						double r = v.getImageRatio();
						// Half of what is left after the margins and gap, e.g. (720 - 20 - 10) / 2
						// = 345. A ratio of 0.75 gives h 460.
						int w = (MengApplication.screen_width - paddingOut * 2 - paddingInside * 2) / 2;
						int h = (int) (w / r);
						Rect rect = null;
						if (!locations.containsKey(v.getSeq())) {
							rect = createLocation(w, h);
							locations.put(v.getSeq(), rect);
						} else {
							rect = locations.get(v.getSeq());
						}
						LayoutParams params = new LayoutParams(w, h);
						v.setLayoutParams(params);
						v.setTag(adapter.getItemTag(i));
						addView(v);
						v.setOnClickListener(this);
						// Uses the same comparison as createLocation, so the column that received
						// the tile advances.
						if (leftHeight <= rightHeight) {
							leftHeight = rect.bottom;
						} else {
							rightHeight = rect.bottom;
						}
						int top = currY;
						int bottom = currY + MengApplication.screen_height;
						if (inWindow(rect, top, bottom)) {
							v.setInWindow();
						}
					}
				}
			}
		} else {
			removeAllViews();
		}
	}

	public void updateTilesInWindow() {
		if (locations != null) {
			// Window runs from one screen height above currY to two below it. Example: currY
			// 1000 with screen height 2000 gives -1000..5000.
			int top = currY - MengApplication.screen_height;
			int bottom = currY + MengApplication.screen_height * 2;

			// Every cached Rect is checked, and its view is found by the sequence key and cast to
			// FallItemLayout.
			for (String key : locations.keySet()) {
				Rect rect = locations.get(key);
				if (rect != null) {
					FallItemLayout v = (FallItemLayout) findViewWithTag(key);
					if (inWindow(rect, top, bottom)) {
						if (!v.isInWindow() || reload) {
							v.setInWindow();
						}
					} else {
						if (v.isInWindow()) {
							v.setOutWindow();
						}
					}
				}
			}
		}
		reload = false;
	}

	/**
	 * True for any overlap, e.g. a Rect spanning 900..1300 against 1000..3000 passes through its
	 * bottom edge.
	 */
	private boolean inWindow(Rect r, int top, int bottom) {
		boolean in = false;
		if ((r.top >= top && r.top <= bottom)
				|| (r.bottom >= top && r.top <= bottom)) {
			in = true;
		}
		return in;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is the offset FallGroupView passes in, not this view's own scroll.
		currY = t;
		updateTilesInWindow();
	}

	/**
	 * Only forces a reload on the next scroll pass.
	 */
	public void clear() {
		reload = true;
	}

	/**
	 * Hiding the view also makes isPageAble false, which stops FallGroupView's next-page requests.
	 */
	public void closePage(){
		pageView.setVisibility(View.GONE);
	}
	public boolean isPageAble(){
		return pageView.getVisibility()==View.VISIBLE;
	}
	@Override
	public void onClick(View v) {
		if (v instanceof FallItemLayout) {
			FallItemLayout fall = (FallItemLayout) v;
			if (itemListener != null) {
				itemListener.onItemClick(fall);
			}
		} else {
			// Clicks on views that are not FallItemLayout report the value stored under
			// R.id.tag_value as a party id.
			if(itemListener!=null){
				itemListener.onPartyItemClick(v.getTag(R.id.tag_value).toString());
			}
		}
	}

	class AdapterDataSetObserver extends DataSetObserver {

		public AdapterDataSetObserver() {
			super();
		}

		@Override
		public void onChanged() {
			super.onChanged();

			// Each change re-runs resetView, which appends only new items; invalidation is
			// ignored.
			resetView();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(FallItemLayout v);
		public void onPartyItemClick(String partyId);
	}
}
