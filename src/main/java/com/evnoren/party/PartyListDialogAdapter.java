/*
 * Keeps parties as serialized PartyListData bytes and parses one on each getView. Each recycled
 * zone_self_party_item row is filled with the party's image, name, vote count and rank. setData
 * replaces the list, and a null list shows no rows.
 */
package com.evnoren.party;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.List;

/**
 * The own parties in PartyListDialog, one serialized PartyListData per row, shown like the party
 * cards of a zone: image, name, votes and rank.
 */
public class PartyListDialogAdapter extends BaseAdapter {
	private List<ByteString> data;
	private LayoutInflater mInflater;
	private String tag;

	public PartyListDialogAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
		// The activity's toString() is the screen tag that ImageHandler groups these loads under.
		tag = activity.toString();
	}

	public void setData(List<ByteString> data) {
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
			convertView = mInflater.inflate(R.layout.zone_self_party_item, null);
		}
		try {
			// Parsing runs on every bind, not once in setData. A parse failure is only logged, and
			// the row keeps whatever a recycled view last showed.
			MMPBMsg.PartyListData party = MMPBMsg.PartyListData.parseFrom(data.get(position));
			// Below, the votes become text through + "" because setText(int) would read the number
			// as a string resource id; a ranking of 3 shows as 第3名.
			HttpImageView image = (HttpImageView) convertView.findViewById(R.id.party_image);
			ImageHandler.getInstance().setImageResource(HttpUrls.getImageUrl(party.getImage(), 360), 0, image, tag);
			((TextView) convertView.findViewById(R.id.party_name)).setText(party.getName());
			((TextView) convertView.findViewById(R.id.party_like)).setText(party.getTotalVotes() + "");
			((TextView) convertView.findViewById(R.id.party_rank)).setText(String.format("第%s名", party.getRanking()));
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
