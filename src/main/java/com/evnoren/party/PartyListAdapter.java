/*
 * Feeds a list whose every row shows two entries side by side. setData groups the entries of an
 * MMPartyRes into two-slot pairs, one pair per row, and notifies the list. getView inflates or
 * reuses a row, fills each half from its pair slot and starts an image load for it. A half with no
 * entry is hidden but keeps its space. Ranking badges appear only on the first row (places 1 and
 * 2) and the left half of the second row (place 3). Until setData runs, getCount reports zero
 * rows.
 */
package com.evnoren.party;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class PartyListAdapter extends BaseAdapter {

	/**
	 * One array per row; slot 1 stays null for the last row when the entry count is odd.
	 */
	private List<MMPBMsg.AttendedInfo[]> showData;
	private LayoutInflater mInflater;

	public PartyListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the content instead of appending, and a null response leaves an empty list.
	 */
	public void setData(MMPBMsg.MMPartyRes res) {
		if(showData == null) {
			showData = new ArrayList<MMPBMsg.AttendedInfo []>();
		}
		showData.clear();
		if(res != null) {
			// The row count is the entry count halved and rounded up: 5 entries give 2, then 3
			// rows, the last one holding entry 4 and null.
			int count = res.getInfosCount() / 2;
			if(res.getInfosCount() % 2 != 0) {
				count ++;
			}
			for(int i = 0; i < count; i++) {
				MMPBMsg.AttendedInfo[] pair = new MMPBMsg.AttendedInfo[2];
				// The pair is added before it is filled; the list holds the same array, so the
				// filling below still shows up in it.
				showData.add(pair);
				pair[0] = res.getInfos(i * 2);
				if(i * 2 + 1 < res.getInfosCount()) {
					pair[1] = res.getInfos(i * 2 + 1);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts rows, not entries.
		return showData == null ? 0 : showData.size();
	}

	@Override
	public Object getItem(int position) {
		if(showData == null) {
			return null;
		}
		// Reads position as a flat entry index: position 3 gives row 1, column 1.
		int index = position / 2;
		int column = position % 2;
		Object[] objs = showData.get(index);
		return objs[column];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are reused; the holder caches child lookups in the view's tag so findViewById
		// runs only on first inflation.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.party_list_item, null);
			holder = new ViewHolder();
			holder.item1 = convertView.findViewById(R.id.item1);
			holder.item2 = convertView.findViewById(R.id.item2);
			holder.image1 = (HttpImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (HttpImageView) convertView.findViewById(R.id.image2);
			holder.comment1 = (TextView) convertView.findViewById(R.id.comment1);
			holder.comment2 = (TextView) convertView.findViewById(R.id.comment2);
			holder.like1 = (TextView) convertView.findViewById(R.id.like1);
			holder.like2 = (TextView) convertView.findViewById(R.id.like2);
			holder.rankingIcon1 = (ImageView) convertView.findViewById(R.id.rankingIcon1);
			holder.rankingIcon2 = (ImageView) convertView.findViewById(R.id.rankingIcon2);
			holder.rankingLabel1 = (TextView) convertView.findViewById(R.id.rankingLabel1);
			holder.rankingLabel2 = (TextView) convertView.findViewById(R.id.rankingLabel2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Here position indexes a row of pairs directly.
		MMPBMsg.AttendedInfo[] pair = showData.get(position);
		if(pair[0] != null) {
			MMPBMsg.AttendedInfo attend = pair[0];
			holder.item1.setVisibility(View.VISIBLE);
			holder.item1.setEnabled(true);
			// Drops any bitmap left from the row this view last showed, before the new image
			// request.
			holder.image1.setImageBitmap(null);
			ImageHandler.getInstance().setImageResource(attend.getInfo().getImageUrl(),0, holder.image1,holder.image1.getContext().toString(),MengApplication.screen_width / 2);
			// Row 0 carries places 1 and 2 and row 1's left half carries place 3, so rank order
			// runs left to right, top to bottom.
			if(position == 0) {
				holder.rankingIcon1.setVisibility(View.VISIBLE);
				holder.rankingLabel1.setVisibility(View.VISIBLE);
				holder.rankingIcon1.setImageResource(R.drawable.no_1);
				holder.rankingLabel1.setText("第1名");
			} else if (position == 1) {
				holder.rankingIcon1.setVisibility(View.VISIBLE);
				holder.rankingLabel1.setVisibility(View.VISIBLE);
				holder.rankingIcon1.setImageResource(R.drawable.no_3);
				holder.rankingLabel1.setText("第3名");
			} else {
				// Badges must be hidden explicitly, since a reused view may still show one from
				// row 0 or 1.
				holder.rankingIcon1.setVisibility(View.GONE);
				holder.rankingLabel1.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty half's space, so the left entry does not
			// stretch across the row.
			holder.item1.setVisibility(View.INVISIBLE);
			holder.item1.setEnabled(false);
		}
		
		if(pair[1] != null) {
			MMPBMsg.AttendedInfo attend = pair[1];
			holder.item2.setVisibility(View.VISIBLE);
			holder.item2.setEnabled(true);
			holder.image2.setImageBitmap(null);
			ImageHandler.getInstance().setImageResource(attend.getInfo().getImageUrl(),0, holder.image2,holder.image2.getContext().toString(),360);
			// Only row 0 shows a right-hand badge; the right half of row 1 is place 4 and gets
			// none.
			if(position == 0) {
				holder.rankingIcon2.setVisibility(View.VISIBLE);
				holder.rankingLabel2.setVisibility(View.VISIBLE);
				holder.rankingIcon2.setImageResource(R.drawable.no_2);
				holder.rankingLabel2.setText("第2名");
			} else {
				holder.rankingIcon2.setVisibility(View.GONE);
				holder.rankingLabel2.setVisibility(View.GONE);
			}
		} else {
			holder.item2.setVisibility(View.INVISIBLE);
			holder.item2.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one two-entry row, stored as the row view's tag.
	 */
	class ViewHolder {
		View item1,item2;
		HttpImageView image1,image2;
		TextView comment1,like1,comment2,like2;
		ImageView rankingIcon1,rankingIcon2;
		TextView rankingLabel1,rankingLabel2;
	}
}
