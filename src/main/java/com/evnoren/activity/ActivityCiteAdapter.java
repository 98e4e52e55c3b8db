/*
 * Binds a list of ActivityCiteEntity records to the rows of an Android list, with one recycled
 * layout per row. getView inflates a row or reuses one, caches its child views in a ViewHolder
 * stored as the view's tag, and fills the author and titler area. It then picks one of three
 * sub-layouts by entity.type and hands off to bindAlbum, bindInvite or bindParty. Callers grow the
 * list with setData, which appends and notifies, and empty it with clear. Every image is loaded
 * through ImageHandler with the adapter's tag.
 */
package com.evnoren.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class ActivityCiteAdapter extends BaseAdapter {
	/**
	 * Cached child lookups for one row. getView shows only one of albumMode, inviteMode or
	 * partyMode at a time and sets the visibility of all three on each known type.
	 */
	class ViewHolder {
		HeadImageView head;
		TextView action;
		TextView time;

		NickTextView nick;
		HeadImageView titleHead;
		ImageView masterIcon;
		
		//album mode
		LinearLayout albumLayout1;
		LinearLayout albumLayout2;
		
		View albumMode;
		View inviteMode;
		View partyMode;
		
		//party mode
		AlbumImageView partyImg;
		TextView partyLabel;
		VoiceView partyDescribe;
		TextView partyInfo;

		//invite mode
		AlbumImageView exampleImg;
		LinearLayout inviteCommentLayout;
	}

	private List<ActivityCiteEntity> data;
	private LayoutInflater mInflater;
	/**
	 * The hosting Context's toString(), passed as the tag argument of every ImageHandler request
	 * made by this adapter.
	 */
	private String tag;
	/**
	 * HTML templates for the action line: fixed text, then a colored bullet and the action name
	 * substituted at %s. The color differs per row type.
	 */
	private final String album_action_label = "更新写真<font color='#ff3b19' size=13px>●</font><font color='#ff3b19'>%s</font>";
	private final String invite_action_label = "计划拍摄<font color='#4fd986' size=13px>●</font><font color='#4fd986'>%s</font>";
	private final String party_action_label = "参加自拍party<font color='#ff9c00' size=13px>●</font><font color='#ff9c00'>%s</font>";
	/**
	 * Plain text, not HTML: totalVotes 12 and rank 3 fill the two %d slots on separate lines.
	 */
	private final String party_info_label = "票数  %d\n排名  %d";

	public ActivityCiteAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	/**
	 * Empties the list without calling notifyDataSetChanged, so the view updates only once setData
	 * or a notify follows.
	 */
	public void clear() {
		if (data != null)
			data.clear();
	}

	/**
	 * Appends rather than replaces, so two calls with 10 entities each leave 20 rows. The backing
	 * list is created on the first call.
	 */
	public void setData(List<ActivityCiteEntity> ret) {
		if (data == null)
			data = new ArrayList<ActivityCiteEntity>();

		data.addAll(ret);

		notifyDataSetChanged();
	}

	public int getCount() {

		return (data == null) ? 0 : data.size();
	}

	public Object getItem(int position) {

		return (data == null) ? null : data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the listingId of the last appended entity, or null before the first setData.
	 */
	public String getLastListingId() {
		return data == null ? null : data.get(data.size() - 1).listingId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row: inflate one and resolve every child
		// once, so later calls only read the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_cite_item, null);
			holder = new ViewHolder();

			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.nick = (NickTextView) convertView.findViewById(R.id.nick);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.titleHead = (HeadImageView) convertView.findViewById(R.id.titleHead);
			holder.masterIcon = (ImageView) convertView.findViewById(R.id.masterIcon);
			holder.albumMode = convertView.findViewById(R.id.albumMode);
			holder.partyMode = convertView.findViewById(R.id.partyMode);
			holder.inviteMode = convertView.findViewById(R.id.inviteMode);
			holder.albumLayout1 = (LinearLayout) convertView.findViewById(R.id.albumLayout1);
			holder.albumLayout2 = (LinearLayout) convertView.findViewById(R.id.albumLayout2);
			holder.partyImg = (AlbumImageView) convertView.findViewById(R.id.partyImg);
			holder.partyLabel = (TextView) convertView.findViewById(R.id.partyLabel);
			holder.partyDescribe = (VoiceView) convertView.findViewById(R.id.partyDescribe);
			holder.partyInfo = (TextView) convertView.findViewById(R.id.partyInfo);
			holder.exampleImg = (AlbumImageView) convertView.findViewById(R.id.exampleImg);
			holder.inviteCommentLayout = (LinearLayout) convertView.findViewById(R.id.inviteCommentLayout);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActivityCiteEntity entity = data.get(position);
		
		//all type common views
		if (entity.user != null) {
			holder.head.setImage(entity.user.getMmAccount(), entity.user.getHeader());
			holder.nick.setText(entity.user.getNickname());
			holder.nick.setSex(entity.user.getGender());
			
			// A titler counts only if its account is non-blank after trimming. The bitmap is
			// cleared before loading so a recycled row starts blank.
			if(entity.titler != null && entity.titler.getMmAccount() != null
					&& entity.titler.getMmAccount().trim().length() > 0){
				holder.masterIcon.setVisibility(View.VISIBLE);
				holder.titleHead.setVisibility(View.VISIBLE);
				holder.titleHead.setImageBitmap(null);
				holder.titleHead.setImage(entity.titler.getMmAccount(), entity.titler.getHeader());
			}
			else{
				holder.masterIcon.setVisibility(View.GONE);
				// Without a titler the placeholder drawable is shown, except in party rows (type
				// 2), where the title head is hidden altogether.
				if(entity.type != 2)
					holder.titleHead.setVisibility(View.VISIBLE);
				else
					holder.titleHead.setVisibility(View.GONE);
				holder.titleHead.setImageResource(R.drawable.activity_cite_no_title);
				holder.titleHead.setImage(null, null);
			}
		}

		holder.time.setText(TimeTools.getFeedTimeLabel(entity.timestamp));
		
		//0 = album, 1 = invite, 2 = party
		switch(entity.type){
		case 0:
			holder.albumMode.setVisibility(View.VISIBLE);
			holder.inviteMode.setVisibility(View.GONE);
			holder.partyMode.setVisibility(View.GONE);
			
			holder.action.setText(Html.fromHtml(String.format(
					album_action_label, entity.actionName)));
			
			bindAlbum(holder, entity.images);
			
			break;
		case 1:
			holder.albumMode.setVisibility(View.GONE);
			holder.inviteMode.setVisibility(View.VISIBLE);
			holder.partyMode.setVisibility(View.GONE);
			
			holder.action.setText(Html.fromHtml(String.format(
					invite_action_label, entity.actionName)));
			
			bindInvite(holder, entity.invite);
			
			break;
		case 2:
			holder.albumMode.setVisibility(View.GONE);
			holder.inviteMode.setVisibility(View.GONE);
			holder.partyMode.setVisibility(View.VISIBLE);
			
			holder.action.setText(Html.fromHtml(String.format(
					party_action_label, entity.actionName)));
			
			bindParty(holder, entity.party);
			
			break;
		}

		return convertView;
	}

	private void bindParty(ViewHolder holder, ActivityCiteEntity.PartyInfo party) {
		// Requests the party image at size 360, after clearing the bitmap so the recycled view
		// starts blank.
		String imgUrl = HttpUrls.getImageUrl(party.image, 360);
		holder.partyImg.setImageBitmap(null);
		ImageHandler.getInstance().setImageResource(imgUrl, 0, holder.partyImg, tag);
		
		// If a description is present, it is parsed as MultiData and shown in the voice view while
		// the plain label is hidden. A parse error is only printed.
		if(party.describe != null){
			holder.partyDescribe.setVisibility(View.VISIBLE);
			holder.partyLabel.setVisibility(View.GONE);
			try {
				holder.partyDescribe.setData(MMPBMsg.MultiData.parseFrom(party.describe));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		else{
			holder.partyDescribe.setVisibility(View.GONE);
			holder.partyLabel.setVisibility(View.VISIBLE);
		}
		
		holder.partyInfo.setText(String.format(party_info_label, party.totalVotes, party.rank));
		
	}
	
	/**
	 * Fills one invite row: a time label from the item's timestamp, and the parsed describe bytes
	 * in its voice view.
	 */
	private void setInviteItem(View view, ActivityCiteEntity.inviteItem data){
		TextView inviteTime = (TextView) view.findViewById(R.id.inviteTime);
		VoiceView inviteContent = (VoiceView) view.findViewById(R.id.inviteContent);
		inviteTime.setText(TimeTools.getFeedTimeLabel(data.timestamp));
		
		try {
			inviteContent.setData(MMPBMsg.MultiData.parseFrom(data.describe));
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	private void bindInvite(ViewHolder holder, ActivityCiteEntity.inviteInfo invite) {
		// getImageUrl receives 0 here, while the ImageHandler call takes the extra 360 argument.
		String imgUrl = HttpUrls.getImageUrl(invite.example, 0);
		holder.exampleImg.setImageBitmap(null);
		ImageHandler.getInstance().setImageResource(imgUrl, 0, holder.exampleImg, tag,360);
		
		if(invite.items != null && invite.items.size() > 0){
			holder.inviteCommentLayout.setVisibility(View.VISIBLE);
			
			// Child rows are reused across binds, so extra children are hidden, never removed. For
			// example, 4 existing children and 2 items hide children 2 and 3.
			if(holder.inviteCommentLayout.getChildCount() > invite.items.size()){
				for(int i = invite.items.size(); i < holder.inviteCommentLayout.getChildCount(); ++i){
					holder.inviteCommentLayout.getChildAt(i).setVisibility(View.GONE);
				}
			}
			
			// Existing children are shown again and rebound, and only missing ones are inflated
			// and appended. With 4 children and 6 items, two rows are added and the layout keeps 6
			// from then on.
			for (int i = 0; i < invite.items.size(); i++) {
				View itemView = null;
				if(i < holder.inviteCommentLayout.getChildCount()){
					itemView = holder.inviteCommentLayout.getChildAt(i);
					itemView.setVisibility(View.VISIBLE);
				}
				else{
					itemView = mInflater.inflate(R.layout.activity_invite_item, null);
					holder.inviteCommentLayout.addView(itemView);
				}
				setInviteItem(itemView, invite.items.get(i));
			}
		}
		else{
			holder.inviteCommentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows up to six thumbnails in two rows of three, and images after the sixth are not
	 * displayed. Each row layout must hold three AlbumImageView children.
	 */
	private void bindAlbum(ViewHolder holder, List<MMPBMsg.MMImageInfo> images) {
		if (images != null && images.size() > 0) {
			holder.albumLayout1.setVisibility(View.VISIBLE);
			for (int i = 0; i < 3; i++) {
				if (i < images.size()) {
					AlbumImageView img = (AlbumImageView) holder.albumLayout1
							.getChildAt(i);
					img.setVisibility(View.VISIBLE);
					img.setImageBitmap(null);

					String url = HttpUrls.getImageUrl(images.get(i), 360);
					ImageHandler.getInstance().setImageResource(url, 0, img,
							tag);
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining
					// thumbnails stay in their grid positions.
					holder.albumLayout1.getChildAt(i).setVisibility(View.INVISIBLE);
				}
			}
			// The second row appears only for more than three images. With 4 images it shows image
			// 3 in slot 0 and hides slots 1 and 2. With 2 images, slot 2 of the first row is
			// hidden and the second row is GONE.
			if (images.size() > 3) {
				holder.albumLayout2.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					if (i + 3 < images.size()) {
						AlbumImageView img = (AlbumImageView) holder.albumLayout2
								.getChildAt(i);
						img.setVisibility(View.VISIBLE);
						img.setImageBitmap(null);
						String url = HttpUrls.getImageUrl(images.get(i + 3),
								360);
						ImageHandler.getInstance().setImageResource(url, 0,
								img, tag,360);
					} else {
						holder.albumLayout2.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
			} 
			else
			{
				holder.albumLayout2.setVisibility(View.GONE);
			}
		} else {
			holder.albumLayout1.setVisibility(View.GONE);
			holder.albumLayout2.setVisibility(View.GONE);

		}
	}

}
