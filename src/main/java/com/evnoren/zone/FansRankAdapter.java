/*
 * Feeds a list of fans ranked by charm points. setData appends fan_info entries, and getView binds
 * each one to a recycled row showing an avatar, a nickname, a charm line and a medal for the first
 * three places. The owner name given to the constructor fills the %s of charm_label in every row.
 * The adapter is also the click listener for every avatar: getView stores the fan's account in the
 * avatar's tag, and onClick reads it back to open that user's zone.
 */
package com.evnoren.zone;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class FansRankAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private List<MMPBMsg.MMFansListRes.fan_info> data;
	private String tag;
	private static final String charm_label = "总共为%s增加魅力值%d点";
	private int[] rankIcons = new int[] { R.drawable.no_1, R.drawable.no_2,
			R.drawable.no_3 };
	private String nickname;

	public FansRankAdapter(Context context, String name) {
		mInflater = LayoutInflater.from(context);
		// The context's string form is the key passed to ImageHandler for every avatar load from
		// this adapter.
		tag = context.toString();
		nickname = name;
	}

	/**
	 * Appends rather than replaces, so each call grows the list; the list is created on the first
	 * call.
	 */
	public void setData(List<MMPBMsg.MMFansListRes.fan_info> data) {
		if (this.data == null) {
			this.data = new ArrayList<MMPBMsg.MMFansListRes.fan_info>();
		}
		this.data.addAll(data);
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fans_rank_item, null);
			holder = new ViewHolder();
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.describe = (TextView) convertView
					.findViewById(R.id.describe);
			holder.rankIcon = (ImageView) convertView
					.findViewById(R.id.rankIcon);
			// The listener is attached once per inflated row; which fan it opens comes from the
			// tag that is rewritten on each bind.
			holder.head.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MMPBMsg.MMFansListRes.fan_info fan = data.get(position);
		// Rewritten on every bind because rows are recycled; onClick reads this account.
		holder.head.setTag(fan.getUser().getMmAccount());
		// Clears the previous fan's picture, so a recycled row shows nothing until the new avatar
		// loads.
		holder.head.setImageBitmap(null);
		if (fan.getUser().hasHeader()) {
			MMPBMsg.MMImageInfo image = fan.getUser().getHeader();
			String url = HttpUrls.getImageUrl(image, 0);
			ImageHandler.getInstance().setImageResource(url, 0, holder.head,
					tag, 100, true);
		}
		holder.name.setText(fan.getUser().getNickname());
		holder.describe.setText(String.format(charm_label, nickname, fan.getCharming()));
		// rankIcons has three entries, so only positions 0 to 2 index it, and position 0 gets
		// no_1. INVISIBLE keeps the icon's space in the lower rows.
		if (position < 3) {
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setImageResource(rankIcons[position]);
		} else {
			holder.rankIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		HttpImageView head;
		TextView name;
		TextView describe;
		ImageView rankIcon;
	}

	@Override
	public void onClick(View v) {
		// Only avatar clicks are handled; the account from the tag goes to UserZoneActivity as the
		// "actionId" extra.
		if (v.getId() == R.id.head) {
			String account = v.getTag().toString();
			Intent intent = new Intent(v.getContext(), UserZoneActivity.class);
			intent.putExtra("actionId", account);
			v.getContext().startActivity(intent);
		}
	}
}
