/*
 * Shows the message blacklist as rows, each with a user's head image, nickname and gender, plus a
 * delete icon. The list is read from MessageBlackListTools when the adapter is built. Tapping a
 * row's delete icon removes that account through the same tools object, then re-reads the whole
 * list and refreshes the view.
 */
package com.evnoren.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.MessageBlackListTools;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;

import java.util.List;

public class BlackListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<MMPBMsg.MMSimpleUserInfo> data;
	private LayoutInflater mInflater;
	private MessageBlackListTools tools;

	public BlackListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tools = new MessageBlackListTools(context);
		// May be null; getCount and getItem treat null as an empty list.
		data = tools.getBlacks();
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null == data ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.black_list_item, null);
			holder = new ViewHolder();
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.nick = (NickTextView) convertView.findViewById(R.id.nick);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
			// One listener serves every delete icon; the account to remove travels on the icon's
			// tag, which is set again on each bind below.
			holder.delete.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMPBMsg.MMSimpleUserInfo user = data.get(position);
		holder.head.setImage(user.getMmAccount(), user.getHeader());
		holder.nick.setText(user.getNickname());
		holder.nick.setSex(user.getGender());
		holder.delete.setTag(user.getMmAccount());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete) {
			String account = v.getTag().toString();
			tools.deleteBlack(account);
			// The list is re-read rather than edited locally, so the rows match what the tools
			// report after the delete.
			data = tools.getBlacks();
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		HeadImageView head;
		NickTextView nick;
		ImageView delete;
	}
}
