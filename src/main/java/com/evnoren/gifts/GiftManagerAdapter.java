/*
 * Lists received gifts, one row per MMDetailGiftInfo, showing the sender's avatar, a time label,
 * an HTML label made of sender nickname, gift name, quantity and unit, an optional description, an
 * optional reply and a thanks button. setData(List) appends rows; getIndex and setData(int, …)
 * together replace a single row in place. The thanks button carries its row's info as its tag and
 * forwards clicks to the listener set from outside.
 */
package com.evnoren.gifts;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物管理适配器
 */
public class GiftManagerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MMPBMsg.MMDetailGiftInfo> data;
	/**
	 * The context's string, passed to ImageHandler with every avatar load made for these rows.
	 */
	private String tag;
	/**
	 * Four slots: sender nickname, gift name, quantity (%d) and unit; e.g. nickname "A", name
	 * "rose", 3, unit "朵" renders "A赠送rose3朵" in two colours.
	 */
	private final String gift_label = "<font color='#0c4459'>%s</font>赠送<font color='#f57258'>%s%d%s</font>";
	/**
	 * Two slots: the app user's nickname and the reply text.
	 */
	private final String reply_label = "<font color='#0c4459'>%s</font>回复：%s";
	private View.OnClickListener listener;

	public GiftManagerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	/**
	 * Appends rather than replaces, so passing the same list twice duplicates its rows; the
	 * argument must not be null.
	 */
	public void setData(List<MMPBMsg.MMDetailGiftInfo> data) {
		if (this.data == null) {
			this.data = new ArrayList<MMPBMsg.MMDetailGiftInfo>();
		}
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Requires setData(List) to have run first and index to be in range, e.g. one found with
	 * getIndex.
	 */
	public void setData(int index,MMPBMsg.MMDetailGiftInfo data){
		this.data.set(index, data);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Uses the message's equals; -1 when nothing was loaded or no row matches.
	 */
	public int getIndex(MMPBMsg.MMDetailGiftInfo info){
		return this.data==null?-1:this.data.indexOf(info);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
		// Refreshing rebinds visible rows so their buttons receive the new listener.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.gift_manager_list_item, null);
			holder = new ViewHolder();
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.giftLabel = (TextView) convertView
					.findViewById(R.id.giftLabel);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.thxBtn = convertView.findViewById(R.id.thxBtn);
			holder.replyLayout = convertView.findViewById(R.id.replyLayout);
			holder.replycontent = (TextView) convertView
					.findViewById(R.id.replycontent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMPBMsg.MMDetailGiftInfo info = data.get(position);
		if (info != null) {

			MMPBMsg.MMSimpleUserInfo user = info.getSender();
			// The avatar is requested only when the sender has a header image.
			if (user.hasHeader()) {
				String url = HttpUrls.getImageUrl(user.getHeader(),
						0);
				ImageHandler.getInstance().setImageResource(url,
						0, holder.head, tag, 100, true);
			}
			holder.time.setText(TimeTools.getFeedTimeLabel(info
					.getCreatedTimestamp()));
			// The gift label is set only when GiftTools knows the gift id.
			GiftDataEntity gift = GiftTools.getGift(info.getGiftId());
			if (gift != null) {
				holder.giftLabel.setText(Html.fromHtml(String.format(gift_label,
						user.getNickname(),gift.name, info.getQuantity(),gift.unit)));
			}
			if (info.hasGiftDescribe()) {
				holder.describe.setText(info.getGiftDescribe());
			} else {
				// Cleared because a recycled row may still hold another gift's description.
				holder.describe.setText("");
			}
			// Whitespace-only replies count as none and hide the reply area.
			if (info.hasReplyContent()&&info.getReplyContent().trim().length()>0) {
				holder.replyLayout.setVisibility(View.VISIBLE);
				// When MengApplication reports a user, the reply is prefixed with that user's
				// nickname via reply_label; otherwise the bare text is shown.
				if (MengApplication.isUserEnable()) {
					holder.replycontent.setText(Html.fromHtml(String.format(
							reply_label, MengApplication.getSimpleUser()
									.getNickname(), info.getReplyContent())));
				} else {
					holder.replycontent.setText(info.getReplyContent());
				}
			} else {
				holder.replyLayout.setVisibility(View.GONE);
			}
			// The listener reads the row's info back from the clicked button's tag.
			holder.thxBtn.setTag(info);
			// The thanks button shows only while the updated timestamp is 0.
			if(info.getUpdatedTimestamp()==0){
				holder.thxBtn.setVisibility(View.VISIBLE);
			}else{
				holder.thxBtn.setVisibility(View.GONE);
			}
			if (listener != null) {

				holder.thxBtn.setOnClickListener(listener);
			}
		}
		return convertView;
	}

	class ViewHolder {
		HttpImageView head;
		TextView time;
		TextView giftLabel;
		TextView describe;
		View thxBtn;
		View replyLayout;
		TextView replycontent;
	}
}
