/*
 * Feeds a waterfall picture wall from one MMHotspotRes: its waterfall entries become items, plus
 * an optional top item and an optional party banner. setData replaces the whole response and
 * redraws. Items and the top item are tagged with their listing id as a String, and isContainTag
 * searches item tags that way.
 */
package com.evnoren.hotspot;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.picturewall.FallAdapter;
import com.evnoren.picturewall.FallItemLayout;
import com.evnoren.picturewall.FallLayout;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.List;

public class HotSpotAdapter extends FallAdapter {
	private String tag;
	private MMPBMsg.MMHotspotRes res;
	/**
	 * Views filled from the first three party images, in this order.
	 */
	private int[] partyImgs = { R.id.party_image_1, R.id.party_image_2,
			R.id.party_image_3 };

	public HotSpotAdapter(Context context) {
		super(context);
		this.tag = context.toString();
	}

	public void setData(MMPBMsg.MMHotspotRes res) {
		this.res = res;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return res == null ? 0 : res.getWaterfallCount();
	}

	@Override
	public Object getItem(int position) {
		return res == null ? null : res.getWaterfall(position);
	}

	@Override
	public Object getItemTag(int position) {
		// Converted to String, so any tag compared with it must also be a String.
		return res == null ? null : res.getWaterfall(position).getListingId()
				+ "";
	}

	@Override
	public View getView(FallLayout parent, int position) {
		// Inflates a fresh item on every call; res must already be set.
		FallItemLayout item = (FallItemLayout) mInflater.inflate(
				R.layout.wall_item, null);
		item.setMoving(res.getWaterfall(position));
		return item;
	}

	@Override
	public View getTopView(View topView) {
		if (res != null && res.hasTop()) {
			FallItemLayout top = null;
			if (topView == null) {
				top = (FallItemLayout) mInflater.inflate(R.layout.wall_item,
						null);
			} else {
				top = (FallItemLayout) topView;
			}
			// The plain tag holds the listing id like other items; tag_value "top" marks this view
			// as the top entry.
			top.setTag(res.getTop().getListingId() + "");
			top.setTag(R.id.tag_value, "top");
			top.setMoving(res.getTop());
			return top;
		}
		return null;
	}

	@Override
	public View getPartyView(View partyView) {
		if(res!=null&&res.hasPartyTop()){
			if(partyView==null){
				partyView = mInflater.inflate(R.layout.picture_wall_party_view,null);
			}
			MMPBMsg.MMHotspotRes.party_top_element element = res.getPartyTop();
			// The party's action id is kept on the view under tag_value.
			partyView.setTag(R.id.tag_value, element.getActionId());
			List<MMPBMsg.MMImageInfo> infos = element.getImageInfoList();
			// Images are filled only when at least three exist: five fill the first three, while
			// two leave whatever the views already showed.
			if (infos.size() >= partyImgs.length) {
				for (int i = 0; i < partyImgs.length; i++) {
					MMPBMsg.MMImageInfo info = infos.get(i);
					HttpImageView imgView = (HttpImageView) partyView.findViewById(partyImgs[i]);
					String url = HttpUrls.getImageUrl(info,360);
					ImageHandler.getInstance().setImageResource(url,0, imgView, tag);
				}
			}
			TextView parytLabel = (TextView)partyView.findViewById(R.id.partyLabel);
			// a reused view still holds the previous description
			parytLabel.setText("");
			// Segments are joined in order into the cleared label.
			if(element.hasDesc()&&element.getDesc().getSegmentsCount()>0){
				for (int i = 0; i < element.getDesc().getSegmentsCount(); i++) {
					MMPBMsg.MMTextPack.TextSegment segment = element.getDesc().getSegments(i);
					parytLabel.append(segment.getContent());
				}
			}
			return partyView;
		}
		return null;
	}

	@Override
	public boolean isContainTag(Object tag) {
		boolean flag = false;
		if (getCount() > 0) {
			for (int i = 0; i < getCount(); i++) {
				if (getItemTag(i).equals(tag)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

}
