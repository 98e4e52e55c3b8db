/*
 * Splits a list of album examples into pages for a ViewPager, each page an InvitePageView holding
 * up to pageSize items, and keeps one radio button per page in a RadioGroup. setData rebuilds the
 * pages and buttons from scratch, and the pager callbacks then hand out the stored page views by
 * position. Clicks on a page are forwarded to the registered OnInviteItemClickListener.
 */
package com.evnoren.invite;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.InvitePageView;

import java.util.ArrayList;
import java.util.List;

public class InvitePagerAdapter extends PagerAdapter implements View.OnClickListener {
	private List<InvitePageView> views;
	private LayoutInflater mInflater;
	/**
	 * Static, so the reduction to 6 in the constructor applies to every instance created
	 * afterwards as well.
	 */
	public static int pageSize = 9;// 每页个数
	private RadioGroup pageShow;
	private OnInviteItemClickListener itemClickListener;

	public interface OnInviteItemClickListener {
		void onItemClick(View v);
	}

	public void setOnInviteItemClickListener(OnInviteItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public InvitePagerAdapter(Context context, RadioGroup pageShow) {
		this.mInflater = LayoutInflater.from(context);
		this.views = new ArrayList<InvitePageView>();
		this.pageShow = pageShow;
		// A screen_height of 800 or less gives 6 items per page.
		if (MengApplication.screen_height <= 800)
			pageSize = 6;

	}

	public void setData(List<MMPBMsg.MMAlbumExample> data) {
		views.clear();
		// Notifies right after clearing so the pager drops the old pages even when data is null.
		InvitePagerAdapter.this.notifyDataSetChanged();
		if (data == null)
			return;
		InvitePageView view = null;
		if (pageShow != null)
			pageShow.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			// A new page starts at each multiple of pageSize. For example, 20 items with pageSize
			// 9 start pages at 0, 9 and 18, giving pages of 9, 9 and 2 items.
			if (i % pageSize == 0) {
				view = (InvitePageView) mInflater.inflate(R.layout.invite_page_view, null);
				view.setOnClickListener(this);
				// Called before views.add, so views.size() is the new page's index; that index
				// sets the radio button id and checks the first button.
				initPageItem(views.size());
				views.add(view);
				InvitePagerAdapter.this.notifyDataSetChanged();
			}
			if (view != null)
				view.addData(data.get(i));
		}
	}

	private void initPageItem(int i) {
		if (pageShow == null)
			return;
		RadioButton item = (RadioButton) mInflater.inflate(R.layout.page_item_view, null);
		// Ids are offset from R.id.dynamic_item by the page index so each button in the group gets
		// a distinct id.
		item.setId(R.id.dynamic_item + i);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		item.setLayoutParams(params);
		pageShow.addView(item, params);
		if (i == 0)
			item.setChecked(true);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages no longer in views report POSITION_NONE, so after setData the pager removes them
		// instead of keeping stale pages.
		int index = views.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are built in setData and only attached here; destroyItem detaches them, but views
		// keeps them for reuse.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void onClick(View v) {
		// Page clicks are passed on unchanged, and nothing happens while no listener is set.
		if (itemClickListener != null)
			itemClickListener.onItemClick(v);
	}

}
