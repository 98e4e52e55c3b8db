/*
 * Turns a user's activity history into list rows. Each HistoryListData gets a relative time label,
 * an HTML sentence chosen by its type, and either a picture or a level badge. setData appends
 * entries, and getView rebinds recycled rows: it first resets the image and level views, then a
 * switch on getType() decides what to show and which of getParam1 to getParam5 fill the template.
 * Types 1 to 10 have branches; any other type leaves the row's sentence as it was.
 */
package com.evnoren.zone;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class UserStepAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MMPBMsg.HistoryListData> data;
	private String tag;
	/**
	 * These templates contain HTML font tags; getView passes the formatted text through
	 * Html.fromHtml so the tags render as colored spans.
	 */
	private final String new_album_label = "更新了写真集：<font color='#689bae'>%s</font>。";
	private final String invite_album_label = "应邀更新了写真集：<font color='#689bae'>%s</font>。";
	private final String thinking_album_label = "考虑拍摄写真集：<font color='#689bae'>%s</font>。";
	private final String like_uesr_label = "对<font color='#0c4459'>%s</font>的作品点赞。";
	private final String follow_uesr_label = "关注了<font color='#0c4459'>%s</font>。";
	/**
	 * Takes five values in order: user name, album title, gift name, a %d count and the gift unit.
	 */
	private final String send_gift_label = "在<font color='#0c4459'>%s</font>的写真集“%s”中赠送了礼物：<font color='#7276bc'>%s%d%s</font>";
	private final String charm_up_label = "魅力值升级了！达到了魅力<font color='#00f'>%d级</font>";
	private final String money_up_label = "财富值升级了！达到了财富<font color='#00f'>%d级</font>";
	private final String attend_party_label = "参加了自拍party：%s";
	private final String party_vote_label = "为<font color='#0c4459'>%s</font>的参赛作品投票";

	public UserStepAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	/**
	 * Appends to the existing list instead of replacing it, and creates the list on first use.
	 */
	public void setData(List<MMPBMsg.HistoryListData> data) {
		if (this.data == null) {
			this.data = new ArrayList<MMPBMsg.HistoryListData>();
		}
		this.data.addAll(data);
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zone_step_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.describe = (TextView) convertView
					.findViewById(R.id.describe);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.image);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMPBMsg.HistoryListData history = data.get(position);
		holder.time.setText(TimeTools.getFeedTimeLabel(history
				.getCreateTimestamp()));
		// Stays null when the entry has no image; every image-loading branch below checks for
		// that.
		String url = null;
		if (history.hasImage()) {
			url = HttpUrls.getImageUrl(history.getImage(), 360);
		}
		// Rows are recycled, so these resets undo what an earlier type left behind. For example, a
		// level-up row hides the image and shows the level text.
		holder.image.setVisibility(View.VISIBLE);
		holder.image.goneLoading();
		holder.image.setDefaultBg();
		holder.level.setVisibility(View.GONE);
		holder.image.setImageBitmap(null);
		switch (history.getType()) {
		case 1:
			// Types 1 to 3 request the 360 URL and then append "_360" to it; the three branches
			// differ only in their template.
			if (url != null) {
				url += "_360";
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, tag, 100);
			}
			holder.describe.setText(Html.fromHtml(String.format(
					new_album_label, history.getParam1())));
			break;
		case 2:
			if (url != null) {
				url += "_360";
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, tag, 100);
			}
			holder.describe.setText(Html.fromHtml(String.format(
					invite_album_label, history.getParam1())));
			break;
		case 3:
			if (url != null) {
				url += "_360";
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, tag, 100);
			}
			holder.describe.setText(Html.fromHtml(String.format(
					thinking_album_label, history.getParam1())));
			break;
		case 4:
			if (url != null) {
				// 0xFFFFFF has a zero alpha byte, so this sets a fully transparent background.
				holder.image.setBackgroundColor(0xFFFFFF);
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, tag, 100);
			}
			holder.describe.setText(Html.fromHtml(String.format(like_uesr_label,
					history.getParam1())));
			break;
		case 5:
			// getParam3 selects the gift. When GiftTools finds none, neither the image nor the
			// sentence is set, so the row keeps the default background and the text from its
			// previous use.
			GiftDataEntity gift = GiftTools.getGift(history.getParam3());
			if (gift != null) {
				holder.image.setBackgroundResource(0);
				holder.image.setImageResource(gift.getImageRes());
				holder.describe
						.setText(Html.fromHtml(String.format(send_gift_label,
								history.getParam1(), history.getParam4(),
								gift.name, history.getParam5(), gift.unit)));
			}
			break;
		case 6:
			if (url != null) {
				holder.image.setBackgroundResource(0);
				// Passes the adapter's own toString() as the key, instead of the context-based tag
				// used by the other branches.
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, toString());
			}
			holder.describe.setText(Html.fromHtml(String.format(
					party_vote_label, history.getParam1())));
			break;
		case 7:
			if (url != null) {
				holder.image.setBackgroundResource(0);
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, toString());
			}
			holder.describe.setText(Html.fromHtml(String.format(
					attend_party_label, history.getParam1())));
			break;
		case 8:
			if (url != null) {
				// The same zero-alpha color as type 4, so the background is transparent behind the
				// loaded image.
				holder.image.setBackgroundColor(0xFFFFFF);
				ImageHandler.getInstance().setImageResource(url, 0,
						holder.image, tag, 100, true, false);
			}
			holder.describe.setText(Html.fromHtml(String.format(
					follow_uesr_label, history.getParam1())));
			break;
		case 9:
			// Level-up types hide the picture and show "LV" plus getParam3; the same number fills
			// the %d of the template.
			holder.image.setVisibility(View.GONE);
			holder.level.setVisibility(View.VISIBLE);
			holder.level.setText("LV"+history.getParam3());
			holder.describe.setText(Html.fromHtml(String.format(
					charm_up_label, history.getParam3())));
			break;
		case 10:
			holder.image.setVisibility(View.GONE);
			holder.level.setVisibility(View.VISIBLE);
			holder.level.setText("LV"+history.getParam3());
			holder.describe.setText(Html.fromHtml(String.format(
					money_up_label, history.getParam3())));
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView describe;
		AlbumImageView image;
		TextView level;
	}
}
