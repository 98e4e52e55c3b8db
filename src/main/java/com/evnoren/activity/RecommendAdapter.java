/*
 * Binds a list of user infos to grid cells; each setData replaces the list, and a null list shows
 * no cells. Each head image is loaded through ImageHandler under this screen's tag.
 */
package com.evnoren.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.List;

/**
 * Grid of recommended users: head and nickname. Each setData replaces the users shown.
 */
public class RecommendAdapter extends BaseAdapter {
	private List<MMPBMsg.MMSimpleUserInfo> data;
	private LayoutInflater mInflater;
	private String tag;

	public RecommendAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// For a BaseActivity context this equals its getTag(), so the image loads belong to that
		// screen and are dropped by its onDestroy.
		tag = context.toString();
	}

	public void setData(List<MMPBMsg.MMSimpleUserInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_user_item, null);
		}
		// getView is only asked for positions below getCount, so data is non-null here.
		MMPBMsg.MMSimpleUserInfo user = data.get(position);
		HttpImageView head = (HttpImageView) convertView.findViewById(R.id.head);
		// A recycled cell may still show the previous user's head, so it is cleared first; a user
		// without a header then shows an empty image.
		head.setImageBitmap(null);
		if (user.hasHeader()) {
			ImageHandler.getInstance().setImageResource(HttpUrls.getImageUrl(user.getHeader(), 0), 0, head, tag, 360);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNickname());
		return convertView;
	}
}
