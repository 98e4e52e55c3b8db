/*
 * Shows the gifts sent with one invite, one row per sender, with avatar, gift line, leave word,
 * time, and either a reply or a thank button. The adapter keeps its own copy of the rows, plus the
 * author and titler users that change how rows look, and every setter calls notifyDataSetChanged
 * so visible rows are rebuilt. Avatar taps are handled here by opening the sender's user zone.
 * Taps on a row's thank button go to the listener given through setOnClickListener, with the row's
 * invite item as the button's tag.
 */
package com.evnoren.invite;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class InviteDetailAdapter extends BaseAdapter implements View.OnClickListener {

	private List<MMPBMsg.InviteDetailData.invite_info> data;
	private LayoutInflater mInflater;
	/**
	 * Gifts from this user use the pink-name template giftTitlerInfoLabel; while it is null, every
	 * row uses giftInfoLabel.
	 */
	private MMPBMsg.MMSimpleUserInfo titler;
	/**
	 * This user's nickname prefixes replies, and only this user, when logged in, sees the thank
	 * button.
	 */
	private MMPBMsg.MMSimpleUserInfo author;
	private String tag;
	private String giftInfoLabel = "本次邀请由<font color='#0c4459'>%s</font>赠送<font color='#f57258'>%s%d%s</font>";
	private String giftTitlerInfoLabel = "本次邀请由<font color='#fa83ec'>%s</font>赠送<font color='#f57258'>%s%d%s</font>";
	/**
	 * Receives thank-button clicks; it is null until setOnClickListener is called.
	 */
	private View.OnClickListener listener;

	public InviteDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	public void setAuthor(MMPBMsg.MMSimpleUserInfo author) {
		this.author = author;
		this.notifyDataSetChanged();
	}

	public void setTitler(MMPBMsg.MMSimpleUserInfo titler) {
		this.titler = titler;
		this.notifyDataSetChanged();
	}

	/**
	 * Copies the given items into an ArrayList owned by the adapter, so the caller's list is never
	 * modified here. The argument must be non-null because addAll is called on it.
	 */
	public void setData(List<MMPBMsg.InviteDetailData.invite_info> data) {
		if (this.data != null)
			this.data.clear();
		else
			this.data = new ArrayList<MMPBMsg.InviteDetailData.invite_info>();
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces one row in place; requires an earlier setData call and an index from 0 to
	 * getCount()-1.
	 */
	public void setData(int index, MMPBMsg.InviteDetailData.invite_info data) {
		this.data.set(index, data);
		this.notifyDataSetChanged();
	}

	/**
	 * Redraws so that rows already bound attach the new listener to their thank buttons.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		listener = onClickListener;
		this.notifyDataSetChanged();
	}

	/**
	 * Finds the item through the list's equals; returns -1 when it is absent or before setData.
	 */
	public int getIndex(MMPBMsg.InviteDetailData.invite_info info) {
		return data == null ? -1 : data.indexOf(info);
	}

	public int getIndex(MMPBMsg.MMDetailGiftInfo info) {
		return data == null ? -1 : data.indexOf(info);
	}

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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.invite_detail_item, null);
			ViewHolder holder = new ViewHolder();
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.giftInfo = (TextView) convertView.findViewById(R.id.giftInfo);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.replyDivider = convertView.findViewById(R.id.replyDivider);
			holder.giftReply = (TextView) convertView.findViewById(R.id.giftReply);
			holder.thxGift = convertView.findViewById(R.id.thxGift);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MMPBMsg.InviteDetailData.invite_info invite = data.get(position);
		// A null entry leaves the recycled row as it was.
		if (invite != null) {
			// Clears any image a recycled row still shows; the default avatar and the network load
			// follow only when the sender has a header.
			holder.head.setImageBitmap(null);
			holder.head.setTag(invite.getFromUser().getMmAccount());
			holder.head.setOnClickListener(this);
			if (invite.getFromUser().hasHeader()) {
				String url = HttpUrls.getImageUrl(invite.getFromUser().getHeader(), 0);
				holder.head.setImageResource(R.drawable.defult_heads_);
				ImageHandler.getInstance().setImageResource(url, 0, holder.head, tag, 100, true, false);
			}
			// Cleared first because the gift line is optional and the row may be recycled.
			holder.giftInfo.setText("");
			if (invite.hasFromGiftId()) {
				GiftDataEntity gift = GiftTools.getGift(invite.getFromGiftId());
				String giftDesc;
				// Picks the template by sender. With titler account X, a row from X gets
				// giftTitlerInfoLabel, and a row from any other sender gets giftInfoLabel.
				if (titler != null && invite.getFromUser().getMmAccount().equals(titler.getMmAccount()))
					giftDesc = String.format(giftTitlerInfoLabel, invite.getFromUser().getNickname(), gift.name,
							invite.getFromGiftTotal(), gift.unit);
				else
					giftDesc = String.format(giftInfoLabel, invite.getFromUser().getNickname(), gift.name,
							invite.getFromGiftTotal(), gift.unit);
				holder.giftInfo.setText(Html.fromHtml(giftDesc));
			}

			// The thank button carries its invite so the external listener knows which row was
			// tapped.
			holder.thxGift.setTag(invite);
			holder.thxGift.setOnClickListener(listener);
			// A reply counts only when it is not blank after trimming, and it then replaces the
			// thank button.
			if (invite.hasReply() && invite.getReply().trim().length() > 0) {
				holder.thxGift.setVisibility(View.GONE);
				holder.replyDivider.setVisibility(View.VISIBLE);
				holder.giftReply.setVisibility(View.VISIBLE);

				// Builds the author nickname in dark blue, then 回复：, then the reply text. The span
				// covers only the nickname because it is set before the label is appended and is
				// exclusive at both ends.
				SpannableStringBuilder builder = new SpannableStringBuilder();
				if (author != null) {
					builder.append(author.getNickname());
					ForegroundColorSpan color = new ForegroundColorSpan(0xff0c4459);
					builder.setSpan(color, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append("回复：");
				}
				builder.append(invite.getReply());
				holder.giftReply.setText(builder);
			} else {
				// Without a reply, the thank button shows only when a user is logged in and that
				// user is the author; every other viewer sees no button.
				holder.replyDivider.setVisibility(View.GONE);
				holder.giftReply.setVisibility(View.GONE);
				if (author != null && MengApplication.isUserEnable()
						&& author.getMmAccount().equals(MengApplication.getMMAccount()))
					holder.thxGift.setVisibility(View.VISIBLE);
				else
					holder.thxGift.setVisibility(View.GONE);
			}
			holder.describe.setText(invite.getFromLeaveWord());
			holder.time.setText(TimeTools.getFeedTimeLabel(invite.getCreateTimestamp()));
		}
		return convertView;
	}

	class ViewHolder {
		HttpImageView head;
		TextView giftInfo, describe, giftReply, time;
		View thxGift, replyDivider;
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
