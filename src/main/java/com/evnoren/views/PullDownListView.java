/*
 * Adds pull-to-refresh and load-more to a ListView found among the inflated children. The header
 * sits above the list with a negative top margin equal to its height. onInterceptTouchEvent takes
 * over a downward drag at the top of the list, and onTouchEvent then moves the margin and steps
 * the state through PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, which PullDownHeader
 * shows. The listener's onRefresh and onLoadMore start the work, and the owner ends it with
 * onRefreshComplete or onLoadMoreComplete.
 */
package com.evnoren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.utils.ListFooterView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the ListView with id list. Pulling down at the top of the list past the header's height
 * and releasing refreshes; scrolling to the end, or tapping the footer, loads more while setMore
 * is on.
 */
public class PullDownListView extends LinearLayout implements AbsListView.OnScrollListener, View.OnClickListener {

	private PullDownHeader header;
	private ListView list;
	private ListFooterView footer;
	private OnRefreshListioner listener;
	/**
	 * Holds one of IPullDownElastic's states; it decides both how the header looks and whether a
	 * new pull may start.
	 */
	private int state = IPullDownElastic.DONE;
	private boolean more;
	/**
	 * True from a load-more request until onLoadMoreComplete, so repeated scroll stops or taps ask
	 * only once.
	 */
	private boolean loading;
	/**
	 * Set when this view has taken over the current gesture; cleared on each ACTION_DOWN and on
	 * release.
	 */
	private boolean pulling;
	private float startY;
	private int touchSlop;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is made here and measures itself in its constructor, so its height is known
		// before onFinishInflate places it.
		header = new PullDownHeader(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, header.getElasticHeight());
		// A margin of minus the header's height keeps the header just out of sight above the list.
		lp.topMargin = -header.getElasticHeight();
		addView(header.getElasticLayout(), 0, lp);

		// The layout must contain a ListView with id list; the next line relies on finding it.
		list = (ListView) findViewById(R.id.list);
		list.setOnScrollListener(this);
		footer = new ListFooterView(View.inflate(getContext(), R.layout.list_load_more, null));
		footer.getLoadMoreView().setOnClickListener(this);
		// The holder shrinks to nothing while the footer is gone.
		FrameLayout holder = new FrameLayout(getContext());
		holder.addView(footer.getFootView());
		// Added as not selectable, so the footer row does not count as a list item click.
		list.addFooterView(holder, null, false);
		// Load-more stays off until the owner calls setMore(true).
		setMore(false);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		this.listener = listener;
	}

	/**
	 * Shows the refreshing state only; the caller loads.
	 */
	public void onRefresh() {
		state = IPullDownElastic.REFRESHING;
		// A margin of 0 shows the whole header, which stays in view until onRefreshComplete.
		setHeaderTop(0);
		header.changeElasticState(state, false);
	}

	public void onRefreshComplete() {
		state = IPullDownElastic.DONE;
		setHeaderTop(-header.getElasticHeight());
		// Passing isUpdate as true makes the header stamp the time of this update.
		header.changeElasticState(state, true);
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.showLoadMore();
	}

	public void setMore(boolean more) {
		this.more = more;
		footer.getFootView().setVisibility(more ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		if (more && !loading && listener != null) {
			loading = true;
			footer.showLoading();
			listener.onLoadMore();
		}
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getElasticLayout().getLayoutParams();
		lp.topMargin = top;
		header.getElasticLayout().setLayoutParams(lp);
	}

	private boolean isListTop() {
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && state != IPullDownElastic.REFRESHING
				&& ev.getY() - startY > touchSlop && isListTop()) {
			// From here on, returning true sends the rest of the gesture to onTouchEvent. This
			// needs a drag downward by more than the touch slop, with the list at its top and not
			// refreshing.
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		int h = header.getElasticHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger's travel.
			int dy = (int) Math.max(0, (ev.getY() - startY) / 2);
			// For example, with a header 100 px high, a 150 px drag gives dy 75 and a margin of
			// -25, still PULL_To_REFRESH; a 240 px drag gives dy 120 and RELEASE_To_REFRESH.
			setHeaderTop(dy - h);
			int next = dy >= h ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH;
			if (next != state) {
				// The second argument is true only when leaving RELEASE_To_REFRESH, which makes
				// the header turn the arrow back down.
				header.changeElasticState(next, state == IPullDownElastic.RELEASE_To_REFRESH);
				state = next;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A release short of the header's height goes to the else branch, which hides the
			// header without calling the listener.
			if (state == IPullDownElastic.RELEASE_To_REFRESH) {
				onRefresh();
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				state = IPullDownElastic.DONE;
				setHeaderTop(-h);
				header.changeElasticState(state, false);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row, so this fires when a scroll stops with the footer in
		// view.
		if (scrollState == SCROLL_STATE_IDLE && list.getLastVisiblePosition() == list.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The pull-down header: an arrow that turns when the pull is far enough, a progress bar while
	 * refreshing, a tip and the time of the last update.
	 */
	static class PullDownHeader implements IPullDownElastic {
		private View layout;
		private ImageView arrow;
		private View progressBar;
		private TextView tips;
		private TextView lastUpdate;
		private Animation upAnim;
		private Animation downAnim;
		/**
		 * Measured once with no size limits; both the hidden margin and the release threshold use
		 * this value.
		 */
		private int height;

		PullDownHeader(Context context) {
			layout = View.inflate(context, R.layout.pull_down_header, null);
			arrow = (ImageView) layout.findViewById(R.id.head_arrowImageView);
			progressBar = layout.findViewById(R.id.head_progressBar);
			tips = (TextView) layout.findViewById(R.id.head_tipsTextView);
			lastUpdate = (TextView) layout.findViewById(R.id.head_lastUpdatedTextView);
			upAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
			downAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
			setTips(context.getString(R.string.app_list_header_refresh_down));
			layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = layout.getMeasuredHeight();
		}

		@Override
		public void changeElasticState(int state, boolean isUpdate) {
			Context context = layout.getContext();
			// Any running arrow turn is stopped before the new state's views are set up.
			clearAnimation();
			if (state == REFRESHING) {
				showArrow(View.GONE);
				showProgressBar(View.VISIBLE);
				setTips(context.getString(R.string.app_list_header_refreshing));
				return;
			}
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			if (state == RELEASE_To_REFRESH) {
				startAnimation(upAnim);
				setTips(context.getString(R.string.app_list_header_refresh_up));
			} else {
				// Back from release to refresh, the arrow turns down again.
				if (state == PULL_To_REFRESH && isUpdate) {
					startAnimation(downAnim);
				}
				setTips(context.getString(R.string.app_list_header_refresh_down));
				if (state == DONE && isUpdate) {
					// The time is stamped only when a refresh completes, in month-day hour:minute
					// form, and the stamp is then shown.
					setLastUpdateText(context.getString(R.string.app_list_header_refresh_last_update)
							+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
					showLastUpdate(View.VISIBLE);
				}
			}
		}

		@Override
		public View getElasticLayout() {
			return layout;
		}

		@Override
		public int getElasticHeight() {
			return height;
		}

		@Override
		public void clearAnimation() {
			arrow.clearAnimation();
		}

		@Override
		public void startAnimation(Animation anim) {
			arrow.startAnimation(anim);
		}

		@Override
		public void showLastUpdate(int visibility) {
			lastUpdate.setVisibility(visibility);
		}

		@Override
		public void showArrow(int visibility) {
			arrow.setVisibility(visibility);
		}

		@Override
		public void showProgressBar(int visibility) {
			progressBar.setVisibility(visibility);
		}

		@Override
		public void setLastUpdateText(String text) {
			lastUpdate.setText(text);
		}

		@Override
		public void setTips(String tips) {
			this.tips.setText(tips);
		}
	}
}
