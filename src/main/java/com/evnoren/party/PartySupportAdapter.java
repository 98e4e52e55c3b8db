/*
 * Lists gifts sent to the user, appending each batch passed to setData. Each row shows the
 * sender's head image and nickname, a vote line built by getVoteLabel from the gift id, and either
 * the stored reply or a thanks button. The thanks button receives the listener from
 * setOnClickListener and carries the entry's action id as its tag, so the listener must be set
 * before rows are bound. getLastListingId returns the listing id of the last appended entry, or
 * null when nothing is held.
 */
package com.evnoren.party;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class PartySupportAdapter extends BaseAdapter {
	/**
	 * HTML template: a colour string and a vote count fill the font tag, and getView renders it
	 * through Html.fromHtml.
	 */
	private final String describe_label = "为你投了<font color='%s'>%d票</font>";
	private List<MMPBMsg.MMDetailGiftInfo> data;
	private LayoutInflater mInflater;
	private String tag;
	

	public PartySupportAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The context's string form tags every image request from this adapter.
		tag = context.toString();
	}
	
	/**
	 * Appends, never replaces; call clear first to replace the content.
	 */
	public void setData(List<MMPBMsg.MMDetailGiftInfo> data) {
		if(this.data == null) {
			this.data = new ArrayList<MMPBMsg.MMDetailGiftInfo>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the list, so the view refreshes only on the next setData or rebinding.
	 */
	public void clear() {
		if(data != null) {
			data.clear();
		}
	}
	
	private View.OnClickListener listener;
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}
	
	public String getLastListingId() {
		if(data == null || data.isEmpty()) {
			return null;
		}
		// The last element is the most recently appended entry.
		MMPBMsg.MMDetailGiftInfo info = (MMPBMsg.MMDetailGiftInfo) getItem(getCount() - 1);
		return info.getListingId();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.support_list_item, null);
			holder = new ViewHolder();
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.nick = (NickTextView) convertView.findViewById(R.id.nick);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.thxBtn = convertView.findViewById(R.id.thxBtn);
			holder.thxContentLayout = convertView.findViewById(R.id.thxContentLayout);
			holder.thxNick = (NickTextView) convertView.findViewById(R.id.thxNick);
			holder.thxRemark = (VoiceView) convertView.findViewById(R.id.thxRemark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMPBMsg.MMDetailGiftInfo info = data.get(position);
		MMPBMsg.MMSimpleUserInfo user = info.getSender();
		String url = HttpUrls.getImageUrl(user.getHeader(), 0);
		ImageHandler.getInstance().setImageResource(url, 0, holder.head, tag, 100,true);
		holder.nick.setText(user.getNickname());
		holder.nick.setSex(user.getGender());
		holder.describe.setText(Html.fromHtml(getVoteLabel(info.getGiftId())));
		// A reused row may carry the previous entry's listener, so it is detached before deciding
		// what to show.
		holder.thxBtn.setOnClickListener(null);
		//如果直接感谢过，不在提示
		if(info.hasReplyContent()) {
			holder.thxBtn.setVisibility(View.GONE);
			holder.thxContentLayout.setVisibility(View.VISIBLE);
			// The reply is labelled with the signed-in user's nickname and gender, and those
			// fields are only filled when isUserEnable is true.
			if(MengApplication.isUserEnable()) {
				holder.thxNick.setText(MengApplication.getSimpleUser().getNickname());
				holder.thxNick.setSex(MengApplication.getSimpleUser().getGender());
				holder.thxRemark.setText("：" + info.getReplyContent());
			}
		} else {
			// The action id in the tag is how the shared listener tells which entry's button was
			// pressed.
			holder.thxBtn.setTag(info.getActionId());
			holder.thxBtn.setOnClickListener(listener);
			holder.thxBtn.setVisibility(View.VISIBLE);
			holder.thxContentLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Maps a gift id to a colour and vote count: id 31 gives "#d56400" and 10, so the line reads
	 * with "10票" in orange. Any id outside 30 to 33 yields black and 0.
	 */
	private String getVoteLabel(int id) {
		String color = "#000000";
		int count = 0;
		if(id == 30) {
			color = "#2c8417";
			count = 1;
		} else if (id == 31) {
			color = "#d56400";
			count = 10;
		} else if (id == 32) {
			color = "#ff3c00";
			count = 30;
		} else if (id == 33) {
			color = "#4e28e2";
			count = 66;
		}
		return String.format(describe_label, color,count);
	}

	class ViewHolder {
		HeadImageView head;
		NickTextView nick;
		TextView describe;
		View thxBtn;
		View thxContentLayout;
		NickTextView thxNick;
		VoiceView thxRemark;
	}
	
}
