/*
 * Switches a list footer between a "load more" state and a "loading" state by toggling the
 * visibility of two child layouts. It can also hide the whole footer. Each child is looked up
 * once, and every toggle skips children that were not found.
 */
package com.evnoren.utils;

import android.view.View;

import com.evnoren.R;

public class ListFooterView {
	private View footview;
	private View loadingLayout;
	private View loadMoreLayout;

	public ListFooterView(View footview) {
		this.footview = footview;
		loadingLayout = this.footview.findViewById(R.id.loadingLayout);
		loadMoreLayout = this.footview.findViewById(R.id.loadMoreLayout);
	}

	public void showLoadMore() {
		if (loadMoreLayout != null)
			loadMoreLayout.setVisibility(View.VISIBLE);

		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
	}

	public void showLoading() {
		if (loadMoreLayout != null)
			loadMoreLayout.setVisibility(View.GONE);

		if (loadingLayout != null)
			loadingLayout.setVisibility(View.VISIBLE);
	}

	public View getFootView() {
		return footview;
	}

	public View getLoadMoreView() {
		return loadMoreLayout;
	}

	public void goneFootView() {
		if (footview != null) {
			footview.setVisibility(View.GONE);
		}
	}
}
