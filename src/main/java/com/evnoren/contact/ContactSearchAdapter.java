/*
 * Shows user search results: each row has an avatar, nickname, gender icon, an age/horoscope/city
 * line, a chat button and a follow toggle. Chat clicks go to the listener supplied through
 * setOnClickListener, with the row's user set as the chat button's tag. Follow clicks reach
 * onClick. It flips the row's follow flag in data at once and sends a follow or unfollow request
 * through FollowGenerator. If the reply has a non-zero error code or the request fails, the button
 * icon is switched back and restoreEntry puts back the row as it was before the click.
 */
package com.evnoren.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.FollowGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private String tag;

	private List<MMPBMsg.MMUserList> data;
	private View.OnClickListener listener;

	// indexed by gender; the third slot has no icon
	private int[] genderRes = new int[] { R.drawable.contact_female, R.drawable.contact_male, 0 };
	/**
	 * Filled in order with the user's age, horoscope and city.
	 */
	private String info_label = "%d岁  %s  %s";

	public ContactSearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	public void setData(List<MMPBMsg.MMUserList> data) {
		// The rows are copied into a list owned by this adapter, so onClick and restoreEntry
		// replace entries without touching the caller's list. A null argument throws from addAll.
		this.data = new ArrayList<MMPBMsg.MMUserList>();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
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
			convertView = mInflater.inflate(R.layout.contact_search_item, null);
			holder = new ViewHolder();
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			holder.account.setVisibility(View.GONE);

			holder.genderIcon = (ImageView) convertView.findViewById(R.id.genderIcon);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.chat = (ImageView) convertView.findViewById(R.id.chat);
			holder.cite = (ImageView) convertView.findViewById(R.id.cite);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MMPBMsg.MMUserList contact = data.get(position);
		if (contact.getUser().hasHeader()) {
			String url = HttpUrls.getImageUrl(contact.getUser().getHeader(), 0);
			ImageHandler.getInstance().setImageResource(url, 0, holder.head, tag, 100, true);
		}

		holder.name.setText(contact.getUser().getNickname());

		// The gender value indexes genderRes directly: 0 gives the female icon, 1 the male icon, 2
		// resource 0. Any value outside 0–2 throws ArrayIndexOutOfBoundsException.
		holder.genderIcon.setImageResource(genderRes[contact.getUser().getGender()]);
		if (contact.getIsFollow()) {
			holder.cite.setImageResource(R.drawable.contact_cited_btn);
		} else {
			holder.cite.setImageResource(R.drawable.contact_cite_btn);
		}
		// The follow button carries the row itself as its plain tag and the row's position under
		// R.id.tag_value. onClick, toFollow and toNotFollow all read both tags back.
		holder.cite.setTag(contact);
		holder.cite.setTag(R.id.tag_value, position);
		// The listener is reset on every bind because recycled views may be showing a different
		// row.
		holder.cite.setOnClickListener(this);

		holder.info.setText(String.format(info_label, contact.getUser().getAge(), contact.getUser()
				.getHoroscope(), contact.getUser().getCity()));

		holder.chat.setTag(contact.getUser());
		holder.chat.setOnClickListener(listener);

		return convertView;
	}

	class ViewHolder {
		HttpImageView head;
		TextView name;
		TextView account;

		ImageView genderIcon;
		TextView info;

		ImageView chat;
		ImageView cite;
	}

	/**
	 * Shows the followed icon at once, then sends a request with mode 0. The row and position are
	 * captured here, from the button's tags, before onClick's notifyDataSetChanged lets getView
	 * re-tag the button. On a non-zero error code or a failed request, the unfollowed icon is
	 * restored and restoreEntry puts back the captured row.
	 */
	private void toFollow(final ImageView toFollow, String mmAccount) {
		final MMPBMsg.MMUserList original = (MMPBMsg.MMUserList) toFollow.getTag();
		final int index = Integer.parseInt(toFollow.getTag(R.id.tag_value).toString());
		toFollow.setImageResource(R.drawable.contact_cited_btn);

		FollowGenerator gen = new FollowGenerator(mmAccount, 0);
		gen.sendRequest(toFollow.getContext(), new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes) obj;
				if (res.getErrorCode() != 0) {
					toFollow.setImageResource(R.drawable.contact_cite_btn);
					restoreEntry(original, index);
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				toFollow.setImageResource(R.drawable.contact_cite_btn);
				restoreEntry(original, index);
			}
		});
	}

	/**
	 * Mirror of toFollow: shows the unfollowed icon at once, sends mode 1, and on a non-zero error
	 * code or failure restores the followed icon and the pre-click row.
	 */
	private void toNotFollow(final ImageView toFollow, String mmAccount) {
		final MMPBMsg.MMUserList original = (MMPBMsg.MMUserList) toFollow.getTag();
		final int index = Integer.parseInt(toFollow.getTag(R.id.tag_value).toString());
		toFollow.setImageResource(R.drawable.contact_cite_btn);

		FollowGenerator gen = new FollowGenerator(mmAccount, 1);
		gen.sendRequest(toFollow.getContext(), new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes) obj;
				if (res.getErrorCode() != 0) {
					toFollow.setImageResource(R.drawable.contact_cited_btn);
					restoreEntry(original, index);
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				toFollow.setImageResource(R.drawable.contact_cited_btn);
				restoreEntry(original, index);
			}
		});
	}

	/**
	 * Puts the pre-click row back only if the position still exists and holds the same account. A
	 * reply that arrives after setData has swapped in new results therefore cannot overwrite a
	 * different user. For example, index 3 when data now has 2 rows does nothing.
	 */
	private void restoreEntry(MMPBMsg.MMUserList original, int index) {
		if (data != null && index < data.size()
				&& data.get(index).getUser().getMmAccount().equals(original.getUser().getMmAccount())) {
			data.set(index, original);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only cite buttons get this listener, so the view is cast to ImageView and its tags are read
	 * as a row and a position.
	 */
	@Override
	public void onClick(View v) {
		MMPBMsg.MMUserList contact = (MMPBMsg.MMUserList) v.getTag();
		int index = Integer.parseInt(v.getTag(R.id.tag_value).toString());

		boolean isFollow = contact.getIsFollow();
		if (isFollow) {
			toNotFollow((ImageView) v, contact.getUser().getMmAccount());
		} else {
			toFollow((ImageView) v, contact.getUser().getMmAccount());
		}

		// The flipped copy replaces the row right away, so the list shows the new follow state
		// before the server answers. A later revert restores the original object captured in
		// toFollow or toNotFollow.
		MMPBMsg.MMUserList.Builder builder = contact.toBuilder();
		builder.setIsFollow(!isFollow);

		data.set(index, builder.build());
		notifyDataSetChanged();
	}
}
