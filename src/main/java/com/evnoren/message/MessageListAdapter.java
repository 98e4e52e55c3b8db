package com.evnoren.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg.MMMsgForward;
import com.evnoren.msg.MMPBMsg.MMSimpleUserInfo;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list with one row per chat partner, newest first. It listens for clicks itself so
 * that tapping an avatar opens that user's zone.
 */
public class MessageListAdapter extends BaseAdapter implements OnClickListener {

	private List<MMMsgForward> data;

	private LayoutInflater mInflater;

	private String tag;

	public MessageListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.tag = context.toString();
	}

	public void setData(List<MMMsgForward> msgs) {
		this.data = msgs;
		notifyDataSetChanged();
	}

	/**
	 * Moves the conversation this message belongs to to the top of the list. An existing row
	 * matches when the sender was either side of it. The old row is replaced, so the same partner
	 * never gets a second row.
	 */
	public void addData(MMMsgForward msg) {
		if (data == null) {
			data = new ArrayList<MMMsgForward>();
		}
		int position = -1;
		// The scan never stops early. If several rows match, only the last one is removed.
		for (int i = 0; i < data.size(); i++) {
			MMMsgForward mf = data.get(i);
			if (mf.getFromUser().getMmAccount()
					.equals(msg.getFromUser().getMmAccount())
					|| mf.getToUser().getMmAccount()
							.equals(msg.getFromUser().getMmAccount())) {
				position = i;
			}
		}
		if (position != -1) {
			data.remove(position);
		}
		data.add(0, msg);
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
			convertView = mInflater.inflate(R.layout.message_item, null);
			holder = new ViewHolder();
			holder.content = (VoiceView) convertView
					.findViewById(R.id.content);
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.head.setOnClickListener(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.dot = (ImageView) convertView.findViewById(R.id.dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMMsgForward msg = data.get(position);
		if (msg != null) {
			boolean isMe = false;
			MMSimpleUserInfo user = msg.getFromUser();
			if (msg.hasFromUser()) {
				// When the signed-in user sent the message, the row shows the recipient instead.
				// isMe also picks the content mode for outgoing messages.
				if (MengApplication.isUserEnable() && user.getMmAccount().equals(MengApplication.getMMAccount())) {
					isMe = true;
					
					if (msg.hasToUser()) {
						user = msg.getToUser();
					}
				}
				
				// Recycled rows keep their previous bitmap. Clearing it stops a stale avatar from
				// showing while the new one loads, or when this user has none.
				holder.head.setImageBitmap(null);
				// onClick reads this tag to find whose zone to open.
				holder.head.setTag(user);
				if (user.hasHeader()) {
					String url = HttpUrls.getImageUrl(user.getHeader(), 0);
					ImageHandler.getInstance().setImageResource(url, 0, holder.head, tag, 100, true);
				}

				holder.name.setText(user.getNickname());
			}
			// Cleared first so a recycled view does not keep the previous row's content when this
			// message has no data.
			holder.content.setText("");
			if (msg.hasData()) {
				holder.content.setData(msg.getType(), msg.getData(), isMe ? 3 : 4);
			}
			
			if (msg.hasCreateTime()) {
				holder.time.setText(TimeTools.getFeedTimeLabel(msg.getCreateTime()));
			}
			// The unread dot is keyed by the account of the user shown in the row.
			if (MessageNotifyTools.getInstance().hasNewMessage(user.getMmAccount())){
				holder.dot.setVisibility(View.VISIBLE);
			} else {
				holder.dot.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		VoiceView content;
		TextView name;
		TextView time;
		HttpImageView head;
		ImageView dot;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head:
			// The user stored by getView for this row.
			MMSimpleUserInfo user = (MMSimpleUserInfo) v.getTag();
			Intent i = new Intent(v.getContext(), UserZoneActivity.class);
			i.putExtra("actionId", user.getMmAccount());
			v.getContext().startActivity(i);
			break;
		default:
			break;
		}
	}
}
