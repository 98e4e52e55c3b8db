/*
 * Binds a list of pending invite entries to rows that show the sender's avatar, time, gift line,
 * leave word, and the charm and diamond gains. setData hands in the list and triggers a redraw,
 * and getView fills recycled rows through a ViewHolder cached on each row's tag. The adapter also
 * listens for avatar taps and opens the sender's user zone, using the account stored on the
 * avatar's tag.
 */
package com.evnoren.invite;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.List;

public class InInviteDetailAdapter extends BaseAdapter implements View.OnClickListener {
	private List<MMPBMsg.PendingInviteDetailRes.invite_info> data;
	private LayoutInflater mInflater;
	/**
	 * Hosting context's string, passed with every image request this adapter makes.
	 */
	private String tag;
	/**
	 * HTML template filled with the sender nickname, gift name, gift count and gift unit. For
	 * example, nickname A, gift Rose, count 3 and unit 朵 render after Html.fromHtml as A in dark
	 * blue, then 赠送, then “Rose”3朵 in orange.
	 */
	private String gift_label = "<font color='#0c4459'>%s</font>赠送<font color='#f57258'>“%s”%d%s</font>";

	public InInviteDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	/**
	 * Keeps the caller's list as given, without copying it, so changes the caller makes to that
	 * list affect this adapter.
	 */
	public void setData(List<MMPBMsg.PendingInviteDetailRes.invite_info> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	/**
	 * A null list counts as empty, so getView is only reached once setData has supplied a non-null
	 * list.
	 */
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their child views are cached in a ViewHolder on the tag, so
		// recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.in_invite_detail_item, null);
			ViewHolder holder = new ViewHolder();
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.giftLabel = (TextView) convertView.findViewById(R.id.giftLabel);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.charm = (TextView) convertView.findViewById(R.id.charm);
			holder.diamonds = (TextView) convertView.findViewById(R.id.diamonds);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MMPBMsg.PendingInviteDetailRes.invite_info info = data.get(position);
		// Resets to the default avatar first, because a recycled row may still show the previous
		// sender's picture until the network image arrives.
		holder.head.setImageResource(R.drawable.defult_heads_);
		// onClick reads the account stored here to open the sender's zone.
		holder.head.setTag(info.getFromUser().getMmAccount());
		holder.head.setOnClickListener(this);
		if (info.getFromUser().hasHeader()) {
			String url = HttpUrls.getImageUrl(info.getFromUser().getHeader(), 0);
			ImageHandler.getInstance().setImageResource(url, 0, holder.head, tag, 100, true, false);
		}
		holder.time.setText(TimeTools.getFeedTimeLabel(info.getCreateTimestamp()));

		// The gift line is filled only when the gift id resolves to a known gift.
		GiftDataEntity gift = GiftTools.getGift(info.getFromGiftId());
		if (gift != null)
			holder.giftLabel.setText(Html.fromHtml(String.format(gift_label, info.getFromUser().getNickname(),
					gift.name, info.getFromGiftTotal(), gift.unit)));
		// Cleared before the optional leave word so a recycled row does not keep an earlier
		// message.
		holder.describe.setText("");
		if (info.hasFromLeaveWord())
			holder.describe.setText(info.getFromLeaveWord());
		// Gains are shown as plain text; for example, a charming value of 5 shows 魅力 +5.
		holder.charm.setText("魅力 +" + info.getCharming());
		holder.diamonds.setText("钻石 +" + info.getDiamonds());
		return convertView;
	}

	class ViewHolder {
		HttpImageView head;
		TextView giftLabel, describe, charm, diamonds, time;
	}

	@Override
	public void onClick(View v) {
		// Only the avatar view is handled, and its tag holds the sender account that is passed as
		// actionId.
		if (v.getId() == R.id.head) {
			String account = v.getTag().toString();
			Intent intent = new Intent(v.getContext(), UserZoneActivity.class);
			intent.putExtra("actionId", account);
			v.getContext().startActivity(intent);
		}
	}

}
