/*
 * Binds a list of activity-feed entries to list rows, with one row layout that holds five
 * alternative sub-layouts and a "more" footer. getView inflates that layout once per recycled row,
 * caching each sub-layout's child views in a holder stored as the sub-layout's own tag. It then
 * sends the entry by parentType (0 or 1) and then by type to a binder. Each binder shows one
 * sub-layout, hides the others, parses the entry's protobuf payload and fills the views. onClick,
 * shared by every clickable child, reads the values the binders stored as view tags to open a user
 * page, play a cached voice file or open an album or invite detail screen.
 */
package com.evnoren.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg.MMActivityFeed.MMAlbumTopInfo;
import com.evnoren.msg.MMPBMsg.MMActivityFeed.MMGiftInfo;
import com.evnoren.msg.MMPBMsg.MMActivityFeed.MMImagesInfo;
import com.evnoren.msg.MMPBMsg.MMActivityFeed.MMMegaphone;
import com.evnoren.msg.MMPBMsg.MMActivityFeed.MMThinkingInviteInfo;
import com.evnoren.msg.MMPBMsg.MMActivityFeed.gift_info;
import com.evnoren.msg.MMPBMsg.MMImageInfo;
import com.evnoren.msg.MMPBMsg.MMSimpleUserInfo;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.ui.InviteDetailActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Built from the Context given to the constructor; used only to inflate the row layout in
	 * getView.
	 */
	private LayoutInflater mInflater;
	/**
	 * Holds the adapter's own copy of the entries. It stays null until setData runs, and getCount
	 * and getItem treat null as an empty list.
	 */
	private List<ActivitysEntity> data;
	/**
	 * Passed as the tag argument to every ImageHandler.setImageResource call made while binding
	 * rows.
	 */
	private String tag;
	
	public ActivityListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the contents with a fresh ArrayList copy, so later changes to the caller's list do
	 * not reach the adapter. A null argument makes addAll throw NullPointerException.
	 */
	public void setData(List<ActivitysEntity> data) {
		this.data = new ArrayList<ActivitysEntity>();
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends to the current list, for example a further page of entries. If setData has never
	 * run, the entries are dropped, but the list is still told to refresh.
	 */
	public void addData(List<ActivitysEntity> data) {
		if (this.data != null) {
			this.data.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list in place without calling notifyDataSetChanged, so the view refreshes only
	 * when a later setData or addData call notifies it.
	 */
	public void clear() {
		if (this.data != null) {
			this.data.clear();
		}
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list, because ArrayList.get
	 * checks its bounds.
	 */
	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell entries apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Uses the view-holder pattern. The lookups by id run only when a row is first inflated, and a
	 * recycled convertView supplies its cached ViewHolder from getTag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on the root of activity_item are
			// not applied against the list.
			convertView = mInflater.inflate(R.layout.activity_item, null);
			holder = new ViewHolder();
			// Each sub-layout has its own holder type, set as that sub-layout's tag. Binders fetch
			// it with item_N.getTag() rather than from the outer ViewHolder.
			holder.item_1= convertView.findViewById(R.id.item_1);
			ViewHolder1 holder1 = new ViewHolder1();
			holder.item_1.setTag(holder1);
			holder1.head = (HttpImageView) holder.item_1.findViewById(R.id.head);
			holder1.name = (TextView) holder.item_1.findViewById(R.id.name);
			holder1.albumName = (VoiceView) holder.item_1.findViewById(R.id.albumName);
			holder1.titler = (TextView) holder.item_1.findViewById(R.id.titler);
			
			holder.item_2= convertView.findViewById(R.id.item_2);
			ViewHolder2 holder2 = new ViewHolder2();
			holder.item_2.setTag(holder2);
			holder2.time = (TextView) holder.item_2.findViewById(R.id.time);
			holder2.describe = (VoiceView) holder.item_2.findViewById(R.id.describe);
			holder2.imageLayout1 = holder.item_2.findViewById(R.id.imageLayout1);
			holder2.imageLayout2 = holder.item_2.findViewById(R.id.imageLayout2);
			holder2.image1 = (AlbumImageView) holder.item_2.findViewById(R.id.image1);
			holder2.image2 = (AlbumImageView) holder.item_2.findViewById(R.id.image2);
			holder2.image3 = (AlbumImageView) holder.item_2.findViewById(R.id.image3);
			holder2.image4 = (AlbumImageView) holder.item_2.findViewById(R.id.image4);
			holder2.image5 = (AlbumImageView) holder.item_2.findViewById(R.id.image5);
			holder2.image6 = (AlbumImageView) holder.item_2.findViewById(R.id.image6);
	
			holder.item_3= convertView.findViewById(R.id.item_3);
			ViewHolder3 holder3 = new ViewHolder3();
			holder.item_3.setTag(holder3);
			// The sub-layouts reuse ids such as time and head. Each lookup is scoped to its own
			// item_N view so that it finds that sub-layout's child and not the first match in the
			// row.
			holder3.time = (TextView) holder.item_3.findViewById(R.id.time);
			holder3.gifthead = (HttpImageView) holder.item_3.findViewById(R.id.gifthead);
			holder3.giftLabel = (TextView) holder.item_3.findViewById(R.id.giftLabel);
			holder3.giftLeavewords = (TextView) holder.item_3.findViewById(R.id.giftLeavewords);
			holder3.giftReplyLayout = holder.item_3.findViewById(R.id.giftReplyLayout);
			holder3.giftreplyhead = (HttpImageView) holder.item_3.findViewById(R.id.giftreplyhead);
			holder3.replyContent = (TextView) holder.item_3.findViewById(R.id.replyContent);
			
			holder.item_4 = convertView.findViewById(R.id.item_4);
			ViewHolder4 holder4 = new ViewHolder4();
			holder.item_4.setTag(holder4);
			holder4.time = (TextView) holder.item_4.findViewById(R.id.time);
			holder4.head = (HttpImageView) holder.item_4.findViewById(R.id.head);
			holder4.titlerLabel = (TextView) holder.item_4.findViewById(R.id.titlerLabel);
			holder4.giftLabel = (TextView) holder.item_4.findViewById(R.id.giftLabel);
			holder4.giftVoice = (ImageView) holder.item_4.findViewById(R.id.giftVoice);
			
			holder.item_5= convertView.findViewById(R.id.item_5);
			ViewHolder5 holder5 = new ViewHolder5();
			holder.item_5.setTag(holder5);
			holder5.time = (TextView) holder.item_5.findViewById(R.id.time);
			holder5.image = (HttpImageView) holder.item_5.findViewById(R.id.image);
			holder5.head = (HttpImageView) holder.item_5.findViewById(R.id.head);
			holder5.giftLabel = (TextView) holder.item_5.findViewById(R.id.giftLabel);
			
			holder.item_more= convertView.findViewById(R.id.item_more);
			// The footer's click listener is attached only here, at inflation. A recycled row
			// keeps it, and the binders for type 1000 only change its tags and visibility.
			holder.item_more.setOnClickListener(this);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads data directly rather than through getItem. This is only reached when getCount was
		// non-zero, so data is not null here.
		ActivitysEntity feed = data.get(position);
		// Only parentType 0 (album) and 1 (thinking) are bound. For any other value no binder
		// runs, so a recycled row keeps whatever the last bind set.
		if(feed.parentType == 0){
			bindViewAlbum(holder, feed);
		}else if(feed.parentType == 1){
			bindViewThinking(holder, feed);
		}
		
		return convertView;
	}

	/**
	 * Chooses the album binder by feed.type: 1 for the header row, 2 for the image grid, 3 for a
	 * gift, 4 for a megaphone message, and 1000 for the "more" footer. Any other type leaves the
	 * row unchanged.
	 */
	private void bindViewAlbum(ViewHolder holder,ActivitysEntity feed){
		switch (feed.type) {
			case 1:
				bindViewAlbum1(holder, feed);
				break;
			case 2:
				bindViewAlbum2(holder, feed);
				break;
			case 3:
				bindViewAlbum3(holder, feed);
				break;
			case 4:
				bindViewAlbum4(holder, feed);
				break;
			case 1000:
				holder.item_1.setVisibility(View.GONE);
				holder.item_2.setVisibility(View.GONE);
				holder.item_3.setVisibility(View.GONE);
				holder.item_4.setVisibility(View.GONE);
				holder.item_5.setVisibility(View.GONE);
				
				// The footer carries two tags: the untagged slot holds the action id, and
				// R.id.tag_value holds "album". onClick reads both to pick PortrayDetailActivity.
				holder.item_more.setTag(feed.action_id);
				holder.item_more.setTag(R.id.tag_value,"album");
				holder.item_more.setVisibility(View.VISIBLE);
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Same dispatch for thinking entries, with one extra type. Types 4 and 5 both use the
	 * megaphone layout, and 1000 marks the footer with "thinking" so that onClick opens
	 * InviteDetailActivity.
	 */
	private void bindViewThinking(ViewHolder holder,ActivitysEntity feed){
		
		switch (feed.type) {
			case 1:
				bindViewThinking1(holder, feed);
				break;
			case 2:
				bindViewThinking2(holder, feed);
				break;
			case 3:
				bindViewThinking3(holder, feed);
				break;
			case 4:
				bindViewThinking4(holder, feed);
				break;
			case 5:
				bindViewThinking5(holder, feed);
				break;
			case 1000:
				holder.item_1.setVisibility(View.GONE);
				holder.item_2.setVisibility(View.GONE);
				holder.item_3.setVisibility(View.GONE);
				holder.item_4.setVisibility(View.GONE);
				holder.item_5.setVisibility(View.GONE);
				
				holder.item_more.setTag(feed.action_id);
				holder.item_more.setTag(R.id.tag_value,"thinking");
				holder.item_more.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * HTML format templates for String.format. The %s is wrapped in a coloured font tag, which
	 * Html.fromHtml turns into a styled span.
	 */
	private final String album_name_label = "正在拍摄“<font color='#0c4459'>%s</font>”";
	private final String album_titler_label = "本写真由<font color='#b800b5'>%s</font>冠名";
	/**
	 * Fills the header sub-layout for an album entry: action name, avatar, nickname and an
	 * optional titler line parsed from the payload.
	 */
	private void bindViewAlbum1(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.VISIBLE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.GONE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder1 holder1 = (ViewHolder1) holder.item_1.getTag();
		holder1.albumName.setText(Html.fromHtml(String.format(album_name_label, feed.action_name)));
		// The avatar's tag is the user's account; onClick passes it to UserZoneActivity when any
		// view with id head is tapped.
		holder1.head.setTag(feed.user.getMmAccount());
		holder1.head.setOnClickListener(this);
		if(feed.user.hasHeader()){
			MMImageInfo image = feed.user.getHeader();
			String url = HttpUrls.getImageUrl(image, 0);
			ImageHandler.getInstance().setImageResource(url, 0, holder1.head, tag, 100, true, false, false);
		}
		holder1.name.setText(feed.user.getNickname());
		
		// The titler line depends on the optional MMAlbumTopInfo payload. With no payload, or a
		// payload that fails to parse, titler keeps the visibility it had from the last row bound
		// into this view.
		if( feed.data != null){
			MMAlbumTopInfo topInfo;
			try {
				topInfo = MMAlbumTopInfo.parseFrom(feed.data);
				if(topInfo.hasTitler()){
					holder1.titler.setText(Html.fromHtml(String.format(album_titler_label, topInfo.getTitler().getNickname())));
					holder1.titler.setVisibility(View.VISIBLE);
				}else{
					holder1.titler.setVisibility(View.GONE);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Fills the image-grid sub-layout from an MMImagesInfo payload: time label, optional
	 * multi-part description and up to six thumbnails.
	 */
	private void bindViewAlbum2(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.VISIBLE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.GONE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder2 holder2 = (ViewHolder2) holder.item_2.getTag();
		
		MMImagesInfo info;
		try {
			info = MMImagesInfo.parseFrom(feed.data);
			holder2.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
			if(info.hasDescribe() && info.getDescribe().trim().length() > 0){
				// The description string is itself a serialized MultiData message. Its UTF-8 bytes
				// are parsed again, and a parse failure there jumps to the catch and skips the
				// image grid.
				MultiData multi = MultiData.parseFrom(ByteString.copyFromUtf8(info.getDescribe()));
				holder2.describe.setData(multi);
			}else{
				holder2.describe.setVisibility(View.GONE);
			}
			if(info.getImagesCount() > 0){
				// One to three images use only the first row of three views. Four or more use both
				// rows, and the six-view loop bounds the count, so images beyond the sixth are not
				// shown. Example: 4 images show image1 to image4 and make image5 and image6
				// INVISIBLE.
				if(info.getImagesCount() <= 3){
					holder2.imageLayout1.setVisibility(View.VISIBLE);
					holder2.imageLayout2.setVisibility(View.GONE);
					
					AlbumImageView[] images = new AlbumImageView[]{holder2.image1,holder2.image2,holder2.image3};
					for (int i = 0; i < images.length; i++) {
						// Clearing the bitmap first stops a recycled view from briefly showing the
						// previous row's picture while the new one loads.
						images[i].setImageBitmap(null);
						if(i < info.getImagesCount()){
							images[i].setVisibility(View.VISIBLE);
							String url = HttpUrls.getImageUrl(info.getImages(i), 360);
							ImageHandler.getInstance().setImageResource(url, 0, images[i], this.tag, 360);
						}else{
							// INVISIBLE rather than GONE keeps the empty slots' space, so the
							// visible thumbnails keep their column positions.
							images[i].setVisibility(View.INVISIBLE);
						}
					}
				}else{
					holder2.imageLayout1.setVisibility(View.VISIBLE);
					holder2.imageLayout2.setVisibility(View.VISIBLE);
					
					AlbumImageView[] images = new AlbumImageView[]{holder2.image1,holder2.image2,holder2.image3,holder2.image4,holder2.image5,holder2.image6};
					for (int i = 0; i < images.length; i++) {
						images[i].setImageBitmap(null);
						if(i < info.getImagesCount()){
							images[i].setVisibility(View.VISIBLE);
							String url = HttpUrls.getImageUrl(info.getImages(i), 360);
							// The URL still asks for the 360 size, but the last argument here is
							// 100, not the 360 used for three or fewer images.
							ImageHandler.getInstance().setImageResource(url, 0, images[i], this.tag, 100);
						}else{
							images[i].setVisibility(View.INVISIBLE);
						}
					}
				}
			}else{
				holder2.imageLayout1.setVisibility(View.GONE);
				holder2.imageLayout2.setVisibility(View.GONE);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * The send template takes four arguments in order: sender nickname, gift name, quantity as %d,
	 * and unit. For example, quantity 3 gives the gift name, then 3, then the unit, inside one
	 * coloured span.
	 */
	private final String gift_send_label="<font color='#689bae'>%s</font>赠送<font color='#f57258'>%s%d%s</font>";
	private final String gift_reply_label="回复<font color='#689bae'>%s</font>：%s";
	/**
	 * Fills the gift sub-layout from an MMGiftInfo payload: sender avatar and label, the
	 * leave-words line and an optional reply block.
	 */
	private void bindViewAlbum3(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.VISIBLE);
		holder.item_4.setVisibility(View.GONE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder3 holder3 = (ViewHolder3) holder.item_3.getTag();
		
		MMGiftInfo info;
		try { 
			info = MMGiftInfo.parseFrom(feed.data);
			holder3.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
			MMSimpleUserInfo sender = info.getSender();
			holder3.gifthead.setTag(sender.getMmAccount());
			holder3.gifthead.setOnClickListener(this);
			if(sender.hasHeader()){
				String url = HttpUrls.getImageUrl(sender.getHeader(), 0);
				ImageHandler.getInstance().setImageResource(url, 0, holder3.gifthead, this.tag, 100, true);
			}
			if(info.hasGift()){
				gift_info gift = info.getGift();
				// The gift id is resolved through GiftTools. If it is not found, giftLabel keeps
				// its previous text.
				GiftDataEntity giftEntity = GiftTools.getGift(gift.getGiftId());
				if(giftEntity != null){
					holder3.giftLabel.setText(Html.fromHtml(String.format(gift_send_label, sender.getNickname(),giftEntity.name,gift.getQuantity(),giftEntity.unit)));
				}
			}
			if(info.hasGiftDescribe()){
				holder3.giftLeavewords.setText(info.getGiftDescribe());
			}else{
				// Cleared explicitly because the TextView may be recycled from another gift row.
				holder3.giftLeavewords.setText("");
			}
			if(info.hasReplyContent()){//金主回复图片地址,金主回复描述
				holder3.giftReplyLayout.setVisibility(View.VISIBLE);
				// The reply avatar is the feed owner's header, not the sender's. The reply text
				// still names the sender through gift_reply_label.
				String url = HttpUrls.getImageUrl(feed.user.getHeader(), 0);
				
				holder3.giftreplyhead.setTag(feed.user.getMmAccount());
				holder3.giftreplyhead.setOnClickListener(this);
				ImageHandler.getInstance().setImageResource(url, 0, holder3.giftreplyhead, this.tag, 100, true);
				holder3.replyContent.setText(Html.fromHtml(String.format(gift_reply_label, sender.getNickname(),info.getReplyContent())));
			}else{
				holder3.giftReplyLayout.setVisibility(View.GONE);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills the megaphone sub-layout from an MMMegaphone payload whose data field holds a nested
	 * MultiData. Type 1 shows it as text, type 2 treats it as the file name of a voice clip, and
	 * any other type leaves both views as they were.
	 */
	private void bindViewAlbum4(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.VISIBLE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		ViewHolder4 holder4 = (ViewHolder4) holder.item_4.getTag();
		MMMegaphone info;
		try {
		info = MMMegaphone.parseFrom(feed.data);
		
		holder4.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
		// A parse failure in this nested message jumps to the catch, so the avatar below is not
		// bound either.
		MultiData multi = MultiData.parseFrom(info.getData());
		if(multi.getType() == 1){
			holder4.giftLabel.setVisibility(View.VISIBLE);
			holder4.giftVoice.setVisibility(View.GONE);
			holder4.giftLabel.setText(multi.getData().toStringUtf8());
		}else if(multi.getType() == 2){
			holder4.giftLabel.setVisibility(View.GONE);
			holder4.giftVoice.setVisibility(View.VISIBLE);
			String filename = multi.getData().toStringUtf8();
			// Only names without a ".." segment are mapped to a cache path, which keeps the
			// resolved path from stepping into a parent directory. Otherwise the voice button is
			// hidden.
			if(isRelativeCacheName(filename)){
				String path = FileUtils.getCachePath(filename);
				File file = new File(path);
				if(!file.exists()){
					String playUrl = "http://files.example"+filename;
					// Starts a download only when the cached file is absent. The path is stored as
					// the button's tag before the download finishes, and onClick later hands that
					// path to VoicePlayer.
					ImageHandler.getInstance().downloadFile(playUrl,path , null);
				}
				holder4.giftVoice.setTag(path);
				holder4.giftVoice.setOnClickListener(this);
			}else{
				holder4.giftVoice.setVisibility(View.GONE);
			}
		}
		
		
		String url = HttpUrls.getImageUrl(feed.user.getHeader(), 0);
		holder4.head.setTag(feed.user.getMmAccount());
		holder4.head.setOnClickListener(this);
		ImageHandler.getInstance().setImageResource(url, 0, holder4.head, this.tag, 100, true);
		
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Same layout as album_name_label but with different fixed text, used by the thinking header
	 * row.
	 */
	private final String thinking_name_label="正在考虑“<font color='#0c4459'>%s</font>”";
	/**
	 * Same header binding as bindViewAlbum1, but with no payload to parse. The titler line is
	 * always hidden.
	 */
	private void bindViewThinking1(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.VISIBLE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.GONE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder1 holder1 = (ViewHolder1) holder.item_1.getTag();
		holder1.albumName.setText(Html.fromHtml(String.format(thinking_name_label, feed.action_name)));
		holder1.head.setTag(feed.user.getMmAccount());
		holder1.head.setOnClickListener(this);
		
		if(feed.user.hasHeader()){
			MMImageInfo image = feed.user.getHeader();
			String url = HttpUrls.getImageUrl(image, 0);
			ImageHandler.getInstance().setImageResource(url, 0, holder1.head, tag, 100, true);
		}
		holder1.name.setText(feed.user.getNickname());
		holder1.titler.setVisibility(View.GONE);
		
	}
	
	private final String invite_titler_label = "本次拍摄由<font color='#b800b5'>%s</font>冠名";
	private final String gift_invite_label = "赠送<font color='#7276bc'>“%s”%d%s</font>";
	/**
	 * Fills the fifth sub-layout from an MMThinkingInviteInfo payload: a sample image, and, when
	 * an invitor is present, their avatar, a titler line and an optional gift line.
	 */
	private void bindViewThinking2(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.GONE);
		holder.item_5.setVisibility(View.VISIBLE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder5 holder5 = (ViewHolder5) holder.item_5.getTag();
		MMThinkingInviteInfo info;
		try {
			info = MMThinkingInviteInfo.parseFrom(feed.data);
			holder5.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
			// The sample image URL is requested at size 100 and loaded through the shortest
			// setImageResource overload.
			String url = HttpUrls.getImageUrl(info.getExampleImg(), 100);
			
			ImageHandler.getInstance().setImageResource(url, 0, holder5.image, this.tag);
			
			if(info.hasInvitor()){
				MMSimpleUserInfo invitor = info.getInvitor();
				holder5.head.setTag(invitor.getMmAccount());
				holder5.head.setOnClickListener(this);
				if(invitor.hasHeader()){
					String head = HttpUrls.getImageUrl(invitor.getHeader(), 0);
					ImageHandler.getInstance().setImageResource(head, 0, holder5.head, tag, 100, true);
				}
				// setText first replaces any earlier text. The gift line is then appended after a
				// newline, so the label holds one or two lines.
				holder5.giftLabel.setText(Html.fromHtml(String.format(invite_titler_label, invitor.getNickname())));
				if(info.hasGift()){
					gift_info gift = info.getGift();
					GiftDataEntity giftEntity = GiftTools.getGift(gift.getGiftId());
					
					if(giftEntity != null){
						holder5.giftLabel.append("\n");
						holder5.giftLabel.append(Html.fromHtml(String.format(gift_invite_label, giftEntity.name,gift.getQuantity(),giftEntity.unit)));
					}
				}
			}
			
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same gift binding as bindViewAlbum3, except that the reply avatar gets no click listener and
	 * no account tag.
	 */
	private void bindViewThinking3(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.VISIBLE);
		holder.item_4.setVisibility(View.GONE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder3 holder3 = (ViewHolder3) holder.item_3.getTag();
		
		MMGiftInfo info;
		try {
			info = MMGiftInfo.parseFrom(feed.data);
			holder3.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
			MMSimpleUserInfo sender = info.getSender();
			holder3.gifthead.setTag(sender.getMmAccount());
			holder3.gifthead.setOnClickListener(this);
			if(sender.hasHeader()){
				String url = HttpUrls.getImageUrl(sender.getHeader(), 0);
				ImageHandler.getInstance().setImageResource(url, 0, holder3.gifthead, this.tag, 100, true);
			}
			if(info.hasGift()){
				gift_info gift = info.getGift();
				GiftDataEntity giftEntity = GiftTools.getGift(gift.getGiftId());
				if(giftEntity != null){
					holder3.giftLabel.setText(Html.fromHtml(String.format(gift_send_label, sender.getNickname(),giftEntity.name,gift.getQuantity(),giftEntity.unit)));
				}
			}
			if(info.hasGiftDescribe()){
				holder3.giftLeavewords.setText(info.getGiftDescribe());
			}else{
				holder3.giftLeavewords.setText("");
			}
			if(info.hasReplyContent()){//金主回复图片地址,金主回复描述
				holder3.giftReplyLayout.setVisibility(View.VISIBLE);
				String url = HttpUrls.getImageUrl(feed.user.getHeader(), 0);
				// Removing the listener matters because this view may come from an album gift row
				// that attached one.
				holder3.giftreplyhead.setOnClickListener(null);
				ImageHandler.getInstance().setImageResource(url, 0, holder3.giftreplyhead, this.tag, 100, true);
				holder3.replyContent.setText(Html.fromHtml(String.format(gift_reply_label, sender.getNickname(),info.getReplyContent())));
			}else{
				holder3.giftReplyLayout.setVisibility(View.GONE);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Identical megaphone binding to bindViewAlbum4, used for thinking type 4.
	 */
	private void bindViewThinking4(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.VISIBLE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder4 holder4 = (ViewHolder4) holder.item_4.getTag();
		MMMegaphone info;
		try {
			info = MMMegaphone.parseFrom(feed.data);
			
			holder4.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
			MultiData multi = MultiData.parseFrom(info.getData());
			if(multi.getType() == 1){
				holder4.giftLabel.setVisibility(View.VISIBLE);
				holder4.giftVoice.setVisibility(View.GONE);
				holder4.giftLabel.setText(multi.getData().toStringUtf8());
			}else if(multi.getType() == 2){
				holder4.giftLabel.setVisibility(View.GONE);
				holder4.giftVoice.setVisibility(View.VISIBLE);
				String filename = multi.getData().toStringUtf8();
				if(isRelativeCacheName(filename)){
					String path = FileUtils.getCachePath(filename);
					File file = new File(path);
					if(!file.exists()){
						String playUrl = "http://files.example"+filename;
						ImageHandler.getInstance().downloadFile(playUrl,path , null);
					}
					holder4.giftVoice.setTag(path);
					holder4.giftVoice.setOnClickListener(this);
				}else{
					holder4.giftVoice.setVisibility(View.GONE);
				}
			}
			
			
			holder4.head.setTag(feed.user.getMmAccount());
			holder4.head.setOnClickListener(this);
			String url = HttpUrls.getImageUrl(feed.user.getHeader(), 0);
			ImageHandler.getInstance().setImageResource(url, 0, holder4.head, this.tag, 100, true);
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Identical megaphone binding, used for thinking type 5. Both thinking types share the item_4
	 * layout.
	 */
	private void bindViewThinking5(ViewHolder holder,ActivitysEntity feed){
		holder.item_1.setVisibility(View.GONE);
		holder.item_2.setVisibility(View.GONE);
		holder.item_3.setVisibility(View.GONE);
		holder.item_4.setVisibility(View.VISIBLE);
		holder.item_5.setVisibility(View.GONE);
		holder.item_more.setVisibility(View.GONE);
		
		ViewHolder4 holder4 = (ViewHolder4) holder.item_4.getTag();
		MMMegaphone info;
		try {
			info = MMMegaphone.parseFrom(feed.data);
			
			holder4.time.setText(TimeTools.getFeedTimeLabel(info.getCreatedTimestamp()));
			MultiData multi = MultiData.parseFrom(info.getData());
			if(multi.getType() == 1){
				holder4.giftLabel.setVisibility(View.VISIBLE);
				holder4.giftVoice.setVisibility(View.GONE);
				holder4.giftLabel.setText(multi.getData().toStringUtf8());
			}else if(multi.getType() == 2){
				holder4.giftLabel.setVisibility(View.GONE);
				holder4.giftVoice.setVisibility(View.VISIBLE);
				String filename = multi.getData().toStringUtf8();
				if(isRelativeCacheName(filename)){
					String path = FileUtils.getCachePath(filename);
					File file = new File(path);
					if(!file.exists()){
						String playUrl = "http://files.example"+filename;
						ImageHandler.getInstance().downloadFile(playUrl,path , null);
					}
					holder4.giftVoice.setTag(path);
					holder4.giftVoice.setOnClickListener(this);
				}else{
					holder4.giftVoice.setVisibility(View.GONE);
				}
			}
			
			String url = HttpUrls.getImageUrl(feed.user.getHeader(), 0);
			holder4.head.setTag(feed.user.getMmAccount());
			holder4.head.setOnClickListener(this);
			ImageHandler.getInstance().setImageResource(url, 0, holder4.head, this.tag, 100, true);
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits on both forward and back slashes and rejects any segment that equals "..". Null
	 * returns false. For example, "voice/a.mp3" passes, while "a/../b" and "a\..\b" fail.
	 */
	private static boolean isRelativeCacheName(String filename) {
		if (filename == null) {
			return false;
		}
		for (String part : filename.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Avatar views hold a user account in their tag, and it is sent as the "actionId" extra to
		// UserZoneActivity.
		if(v.getId() == R.id.head || v.getId() == R.id.gifthead || v.getId() == R.id.giftreplyhead){
			String account = v.getTag().toString();
			Intent it = new Intent(v.getContext(),UserZoneActivity.class);
			it.putExtra("actionId", account);
			v.getContext().startActivity(it);
		}else if(v.getId() == R.id.giftVoice){
			String path = v.getTag().toString();
			VoicePlayer.playLocalMp3(v, path);
		}else{
			// Reached by the "more" footer. The footer's two tags were set by the type 1000
			// branches, and a type value other than "album" or "thinking" does nothing.
			String actionId = v.getTag().toString();
			String type = v.getTag(R.id.tag_value).toString();
			if(type.equals("album")){
				Intent it = new Intent(v.getContext(),PortrayDetailActivity.class);
				it.putExtra("actionId", actionId);
				v.getContext().startActivity(it);
			}else if(type.equals("thinking")){
				Intent it = new Intent(v.getContext(),InviteDetailActivity.class);
				it.putExtra("actionId", actionId);
				v.getContext().startActivity(it);
			}
			
		}
	}
	
	
	/**
	 * Caches the five alternative sub-layouts and the footer of one row. Exactly one of them is
	 * visible after a bind of a known type.
	 */
	class ViewHolder {
		View item_1;
		View item_2;
		View item_3;
		View item_4;
		View item_5;
		View item_more;
	}

	/**
	 * Views of the header sub-layout, shared by album type 1 and thinking type 1.
	 */
	class ViewHolder1 {
		HttpImageView head;
		TextView name;
		VoiceView albumName;
		TextView titler;
	}
	
	/**
	 * Views of the image grid: two rows of three thumbnails, each row inside its own layout so it
	 * can be hidden as a whole.
	 */
	class ViewHolder2 {
		TextView time;
		VoiceView describe;
		View imageLayout1;
		View imageLayout2;
		AlbumImageView image1;
		AlbumImageView image2;
		AlbumImageView image3;
		AlbumImageView image4;
		AlbumImageView image5;
		AlbumImageView image6;
		
	}
	
	/**
	 * Views of the gift sub-layout, shared by album type 3 and thinking type 3.
	 */
	class ViewHolder3 {
		TextView time;
		HttpImageView gifthead;
		TextView giftLabel;
		TextView giftLeavewords;
		View giftReplyLayout;
		HttpImageView giftreplyhead;
		TextView replyContent;
	}
	
	/**
	 * Views of the megaphone sub-layout. The text label and the voice button are shown one at a
	 * time, depending on the MultiData type.
	 */
	class ViewHolder4 {
		TextView time;
		HttpImageView head;
		TextView titlerLabel;
		TextView giftLabel;
		ImageView giftVoice;
	}
	
	/**
	 * Views of the invite sub-layout, used only by thinking type 2.
	 */
	class ViewHolder5 {
		TextView time;
		HttpImageView image;
		HttpImageView head;
		TextView giftLabel;
	}
	
}
