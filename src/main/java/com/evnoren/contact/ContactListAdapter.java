/*
 * Binds a list of ContactEntity rows to a list view, where each row shows either a divider
 * carrying the row's tag or a contact's avatar, nickname and signature. Both kinds share one
 * inflated layout, and getView shows one part and hides the other. getView stores the contact's
 * user on the avatar view. Clicking the avatar reads that user back and opens UserZoneActivity
 * with the user's account as the actionId extra. Until setData is called, getCount returns zero
 * and no rows appear.
 */
package com.evnoren.contact;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements View.OnClickListener {
	private String tag;
	private LayoutInflater mInflater;

	private List<ContactEntity> data;

	public ContactListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The context's string form becomes the tag passed with every ImageHandler request this
		// adapter makes.
		tag = context.toString();
	}

	public void setData(List<ContactEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Returns the index of the first non-divider row whose tag equals the argument, or -1 for a
	 * null argument or no match. For example, rows [divider "A", contact "A"] with "A" give 1.
	 * Every row checked needs a non-null tag, since equals is called on it.
	 */
	public int getTagPosition(String tag) {
		if (tag != null) {
			for (int i = 0; i < getCount(); i++) {
				ContactEntity c = data.get(i);
				if (c.tag.equals(tag) && !c.isDivider) {
					return i;
				}
			}
		}

		return -1;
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
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.divider = (TextView) convertView.findViewById(R.id.divider);
			holder.content = convertView.findViewById(R.id.content);
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			// The listener is attached once, when the view is inflated, and stays with the view as
			// it is recycled for other rows.
			holder.head.setOnClickListener(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.feel = (TextView) convertView.findViewById(R.id.feel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactEntity contact = data.get(position);
		if (contact != null) {
			if (contact.isDivider) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);

				holder.divider.setText(contact.tag);
			} else {
				holder.divider.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);

				MMPBMsg.MMContact c = contact.contact;
				if (c.hasUser()) {
					// onClick reads this tag back, so it must be the MMSimpleUserInfo itself.
					holder.head.setTag(c.getUser());

					MMPBMsg.MMSimpleUserInfo user = c.getUser();
					if (user.hasHeader()) {
						MMPBMsg.MMImageInfo image = user.getHeader();
						String url = HttpUrls.getImageUrl(image, 0);
						ImageHandler.getInstance().setImageResource(url, 0, holder.head, tag, 100, true);
					}

					holder.name.setText(user.getNickname());
				}
				holder.feel.setText(c.getSignature());
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView divider;
		View content;

		HttpImageView head;
		TextView name;
		TextView feel;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head) {
			// The tag set in getView is cast straight back to a user, so only avatar views from
			// this adapter may reach this branch.
			MMPBMsg.MMSimpleUserInfo user = (MMPBMsg.MMSimpleUserInfo) v.getTag();
			Intent intent = new Intent(v.getContext(), UserZoneActivity.class);
			intent.putExtra("actionId", user.getMmAccount());
			v.getContext().startActivity(intent);
		}
	}
}
