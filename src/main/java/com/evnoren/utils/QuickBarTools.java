/*
 * Fills the given LinearLayout with 27 items, "#" followed by A to Z, and reports taps on them as
 * letter strings. Each item is inflated from quick_bar_item and carries its letter as both text
 * and view tag. onClick reads the tag back and hands it to the registered OnTagClickListener, and
 * does nothing while none is set.
 */
package com.evnoren.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoren.R;

public class QuickBarTools implements View.OnClickListener {
	private LinearLayout quickBar;
	private OnTagClickListener listener;

	public QuickBarTools(LinearLayout quickBar) {
		this.quickBar = quickBar;
		initTag();
	}

	/**
	 * Each call adds another 27 items; the constructor already calls it once.
	 */
	public void initTag() {
		char first = 'A';
		TextView xingtagView = (TextView) View.inflate(quickBar.getContext(),
				R.layout.quick_bar_item, null);
		xingtagView.setTag("#");
		xingtagView.setText("#");
		xingtagView.setOnClickListener(this);
		quickBar.addView(xingtagView);
		for (int i = 0; i < 26; i++) {
			// Adding i to 'A' walks the alphabet: i = 0 gives "A" and i = 25 gives "Z".
			String tag = String.valueOf((char) (first + i));
			TextView tagView = (TextView) View.inflate(quickBar.getContext(),
					R.layout.quick_bar_item, null);
			tagView.setTag(tag);
			tagView.setText(tag);
			tagView.setOnClickListener(this);
			quickBar.addView(tagView);
		}
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		String tag = v.getTag().toString();
		if (listener != null)
			listener.onTagClick(tag);
	}

	public interface OnTagClickListener {
		/**
		 * @param tag
		 *            字母标识
		 */
		public void onTagClick(String tag);
	}

}
