/*
 * List adapter for a user's invitation entries, where type decides whether each serialized item
 * parses as ThinkingListData or InviteListData. setData replaces the list, and setType and
 * setAccount also refresh it, so a caller switching between the two kinds can change all three.
 * Both kinds show the image, title, creation time, a titler or inviter line with the gift name,
 * quantity and unit, and a message. Only the type 0 branch shows charm and diamond gains, and only
 * to the account owner.
 */
package com.evnoren.portray;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.List;

public class UserThinkingAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<ByteString> data;
	/**
	 * HTML template: the nickname %s, then gift name %s, quantity %d and unit %s in one colored
	 * span; for example name "rose", quantity 3 and unit "pcs" render as rose3pcs.
	 */
	private final String gift_label = "本次邀请由<font color='#fa83ec'>%s</font>冠名\n赠送<font color='#f57258'>%s%d%s</font>";
	private String account;
	/**
	 * 0: items are ThinkingListData, 1: items are InviteListData
	 */
	private int type;
	/**
	 * The context's string form tags this adapter's image loads in ImageHandler.
	 */
	private String tag;
	
	public UserThinkingAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}
	
	public void setData(List<ByteString> data){
		// Keeps the caller's list reference, unlike the album adapter, which appends into its own
		// list.
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}
	
	
	public void setAccount(String account) {
		this.account = account;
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
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.thinking_album_list_item, null);
			holder = new ViewHolder();
			holder.image = (HttpImageView)convertView.findViewById(R.id.image);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.inviteInfo = (TextView)convertView.findViewById(R.id.inviteInfo);
			holder.description = (VoiceView)convertView.findViewById(R.id.description);
			holder.charm = (TextView)convertView.findViewById(R.id.charm);
			holder.diamonds = (TextView)convertView.findViewById(R.id.diamonds);
			holder.gainLabel = convertView.findViewById(R.id.gainLabel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Any type other than 0 or 1 leaves each row as it was inflated or recycled.
		if(type == 0){
			MMPBMsg.ThinkingListData thinking = null;
			try {
				thinking = MMPBMsg.ThinkingListData.parseFrom(data.get(position));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			if(thinking != null){
				// The old bitmap is cleared first so an entry without an image does not show a
				// recycled row's picture.
				holder.image.setImageBitmap(null);
				if(thinking.hasImage()){
					String url = HttpUrls.getImageUrl(thinking.getImage(), 360);
					ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag,360);
				}
				holder.name.setText(thinking.getAlbumTitle());
				holder.time.setText(TimeTools.getFeedTimeLabel(thinking.getCreatedTimestamp()));
				// Gift name and unit come from a local lookup by the entry's gift id.
				GiftDataEntity gift = GiftTools.getGift(thinking.getGiftId());
				holder.inviteInfo.setText(Html.fromHtml(String.format(gift_label, thinking.getTitler().getNickname(),gift.name,thinking.getGiftQuantity(),gift.unit)));
				// Cleared first so a recycled row without a message shows no old text.
				holder.description.setText("");
				if(thinking.hasMessage()){
					holder.description.setText(thinking.getMessage());
				}
				// The null check keeps the gains hidden until setAccount has been called, and they
				// show only for the logged-in user's own list.
				if(MengApplication.isUserEnable() && account != null && account.equals(MengApplication.getMMAccount())){
					holder.charm.setVisibility(View.VISIBLE);
					holder.diamonds.setVisibility(View.VISIBLE);
					holder.gainLabel.setVisibility(View.VISIBLE);
					holder.charm.setText("魅力 +"+thinking.getTotalCharming());
					holder.diamonds.setText("钻石 +"+thinking.getTotalDiamonds());
				}else{
					holder.charm.setVisibility(View.GONE);
					holder.diamonds.setVisibility(View.GONE);
					holder.gainLabel.setVisibility(View.GONE);
				}
			}
		}else if(type == 1){
			MMPBMsg.InviteListData thinking = null;
			try {
				thinking = MMPBMsg.InviteListData.parseFrom(data.get(position));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			if(thinking != null){
				holder.image.setImageBitmap(null);
				if(thinking.hasImage()){
					String url = HttpUrls.getImageUrl(thinking.getImage(), 360);
					ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag,360);
				}
				holder.name.setText(thinking.getAlbumName());
				holder.time.setText(TimeTools.getFeedTimeLabel(thinking.getCreatedTimestamp()));
				GiftDataEntity gift = GiftTools.getGift(thinking.getGiftId());
				// Same layout as type 0, but the nickname comes from the inviter rather than the
				// titler.
				holder.inviteInfo.setText(Html.fromHtml(String.format(gift_label, thinking.getInvitor().getNickname(),gift.name,thinking.getGiftQuantity(),gift.unit)));
				holder.description.setText("");
				if(thinking.hasMessage()){
					// The invite message is a ByteString and is decoded as UTF-8 before display.
					holder.description.setText(thinking.getMessage().toStringUtf8());
				}
			}
		}
		return convertView;
	}

	class ViewHolder{
		HttpImageView image;
		TextView name;
		TextView time;
		TextView inviteInfo;
		VoiceView description;
		TextView charm;
		TextView diamonds;
		View gainLabel;
	}
	
}
