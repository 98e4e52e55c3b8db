/*
 * Binds a list of album feed elements to rows, decoding each element's protobuf payload on every
 * bind. Type 0 becomes a photo post with description, image, likes, time and comment previews.
 * Type 1 becomes a gift entry with an optional reply from the owner. Row clicks come back to the
 * adapter's single onClick, which reads the values stored in view tags during getView and either
 * forwards them to the OnCommentClickListener or starts an activity. Likes and new comments are
 * applied locally by rebuilding the element's payload, replacing it in the list and refreshing.
 * setOwner must be called before type 0 rows are bound, since the report check reads the owner's
 * account.
 */
package com.evnoren.portray;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MMPBMsg.CommentInfo;
import com.evnoren.msg.MMPBMsg.CommentPreviewData;
import com.evnoren.msg.MMPBMsg.MMAlbumRes.album_element;
import com.evnoren.msg.MMPBMsg.MMAlbumRes.album_item_info;
import com.evnoren.msg.MMPBMsg.MMAlbumRes.album_present_info;
import com.evnoren.msg.MMPBMsg.MMSimpleUserInfo;
import com.evnoren.msg.MMPBMsg.MMUserInfo;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.ui.ReportActivity;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 写真详情 feed 适配器，根据 feed 类型进行适配
 * type=0 写真内容
 * type=1 礼物
 */
public class PortrayDetailAdapter extends BaseAdapter implements OnClickListener {
	
	/**
	 * Lazily created by the first setData call, so every reader has to handle null until then.
	 */
	private List<album_element> data;
	private OnCommentClickListener listener;
	private LayoutInflater mInflater;
	/**
	 * Loaded once in the constructor and swapped onto the like count depending on the item's liked
	 * flag.
	 */
	private Drawable likeDraw;
	private Drawable likedDraw;
	/**
	 * The context's string form, passed with every image request this adapter makes.
	 */
	private String tag;
	private MMUserInfo owner;
	private MMSimpleUserInfo titler;
	
	/**
	 * Refreshes the list because the like handler is only attached to rows bound while a listener
	 * is set.
	 */
	public void setOnCommentClickListener(OnCommentClickListener _listener) {
		listener = _listener;
		this.notifyDataSetChanged();
	}

	public void setOwner(MMUserInfo owner) {
		this.owner = owner;
		this.notifyDataSetChanged();
	}
	
	public void setTitler(MMSimpleUserInfo titler) {
		this.titler = titler;
		this.notifyDataSetChanged();
	}

	
	public PortrayDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
		likeDraw = context.getResources().getDrawable(
				R.drawable.like_list_icon);
		likedDraw = context.getResources().getDrawable(
				R.drawable.liked_list_icon);
	}

	/**
	 * Appends to the existing items rather than replacing them, so paging calls add rows at the
	 * end.
	 */
	public void setData(List<album_element> _data) {
		if (data == null) {
			data = new ArrayList<album_element>();
		}
		data.addAll(_data);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying; the caller has to refresh or add data afterwards.
	 */
	public void clearData() {
		if (data != null) {
			data.clear();
		}
	}

	/**
	 * Finds the element by equality, returning -1 when no data has been loaded or no match exists.
	 */
	public int getIndex(album_element info) {
		if (data != null) {
			return data.indexOf(info);
		}
		return -1;
	}

	/**
	 * Decodes the type 0 payload, puts the comment at index 0 of the preview list, then re-encodes
	 * the payload and replaces the element so the next bind shows it first. Other types are left
	 * unchanged but still trigger a refresh.
	 */
	public void addComment(int position, CommentInfo comment) {
		if (data != null) {
			album_element ele = data.get(position);
			if (ele.getType() == 0) {
				album_item_info item = null;
				try {
					item = album_item_info.parseFrom(ele.getEncodedData());
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				// The protobuf messages are immutable, so the comment, the item and the element
				// are each rebuilt through builders, innermost first.
				CommentPreviewData.Builder commentsBuilder = item.getComment().toBuilder();
				commentsBuilder.addComments(0, comment);
				album_item_info.Builder itemBuilder = item.toBuilder();
				itemBuilder.setComment(commentsBuilder.build());
				item = itemBuilder.build();
				album_element.Builder elementBuilder = ele.toBuilder();
				elementBuilder.setEncodedData(item.toByteString());
				data.set(position, elementBuilder.build());
			}
			notifyDataSetChanged();
		}
	}

	public void setData(int index, album_element info) {
		if (data != null) {
			data.set(index, info);
			notifyDataSetChanged();
		}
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
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; the same layout holds both
	 * the post and gift modes.
	 */
	class ViewHolder {
		View feed_mode;
		View gift_mode;
		VoiceView describe;
		AlbumImageView image;
		TextView laudCount;
		TextView time;
		LinearLayout commentsLayout;
		View toComment;
		View toShare;
		
		HttpImageView gift_head;
		TextView giftlabel;
		VoiceView giftremark;
		
		View giftCommentLayout;
		View gif_line;
		HttpImageView gift_comment_head;
		VoiceView gift_comment_content;
		
		TextView inviter;
		
		View toReport;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and hook the report button to this adapter; other click
		// handlers are set on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.portray_detail_item_feed,
					null);
			holder = new ViewHolder();
			holder.feed_mode = convertView.findViewById(R.id.feed_mode);
			holder.gift_mode = convertView.findViewById(R.id.gift_mode);
			
			holder.describe = (VoiceView) convertView.findViewById(R.id.describe);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.image);
			holder.laudCount = (TextView) convertView.findViewById(R.id.laudCount);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.commentsLayout);
			holder.toComment = convertView.findViewById(R.id.toComment);
			holder.toShare = convertView.findViewById(R.id.toShare);
			
			holder.gift_head = (HttpImageView) convertView.findViewById(R.id.gift_head);
			holder.giftlabel = (TextView) convertView.findViewById(R.id.giftlabel);
			holder.giftremark = (VoiceView) convertView.findViewById(R.id.giftremark);
			holder.giftCommentLayout = convertView.findViewById(R.id.giftCommentLayout);
			holder.gif_line = convertView.findViewById(R.id.gif_line);
			holder.gift_comment_head = (HttpImageView) convertView.findViewById(R.id.gift_comment_head);
			holder.gift_comment_content = (VoiceView) convertView.findViewById(R.id.gift_comment_content);
			
			holder.inviter = (TextView) convertView.findViewById(R.id.inviter);
			
			holder.toReport = convertView.findViewById(R.id.toReport);
			holder.toReport.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled across types, so each branch below resets the text, images and
		// visibility it uses.
		album_element feed = data.get(position);
		if(feed.getType() == 0){//分享
			album_item_info item = null;
			try {
				item = album_item_info.parseFrom(feed.getEncodedData());
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			// The sponsor line appears only when a titler is set, filled into titlerLabel.
			holder.inviter.setText("");
			if(titler != null){
				holder.inviter.setVisibility(View.VISIBLE);
				holder.inviter.setText(Html.fromHtml(String.format(titlerLabel, titler.getNickname())));
			} else {
				holder.inviter.setVisibility(View.GONE);
			}
			holder.feed_mode.setVisibility(View.VISIBLE);
			holder.gift_mode.setVisibility(View.GONE);
			
			// Clears whatever the recycled VoiceView showed before a new description is parsed
			// into it.
			holder.describe.clear();
			if(item.hasDesc()){
				holder.describe.setVisibility(View.VISIBLE);
				try {
					MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(item.getDesc());
					holder.describe.setData(multi);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			} else {
				holder.describe.setVisibility(View.GONE);
			}
			// Clears the recycled bitmap first so an item without an image never shows the
			// previous row's picture.
			holder.image.setImageBitmap(null);
			if (item.hasImage()) {
				// Builds the image URL with size argument 360.
				String url = HttpUrls.getImageUrl(item.getImage(),
						360);
				ImageHandler.getInstance().setImageResource(
						url,0, holder.image, tag);
			}
			
			int laudCount = item.getTotalLikes();
			holder.laudCount.setText(laudCount + "");
			if (item.getIsLike()) {
				holder.laudCount.setCompoundDrawablesWithIntrinsicBounds(
						likedDraw, null, null, null);
			} else {
				holder.laudCount.setCompoundDrawablesWithIntrinsicBounds(
						likeDraw, null, null, null);
			}
			// The keyed tag holds the row position and the plain tag holds the action id; onClick
			// reads both back.
			holder.laudCount.setTag(R.id.tag_value, position);
			holder.laudCount.setTag(item.getActionId());
			if (listener != null) {
				holder.laudCount.setOnClickListener(this);
			}
			holder.time.setText(TimeTools.getFeedTimeLabel(item
					.getCreateTimestamp()));

			holder.commentsLayout.removeAllViews();
			holder.commentsLayout.setTag(item.getActionId());
			holder.commentsLayout.setTag(R.id.tag_value, item.getComment().getCommentListId());
			
			holder.toReport.setTag(item);
			// Report is offered only when a user is enabled and the viewer's account differs from
			// the owner's. INVISIBLE keeps the button's space in the layout.
			if(MengApplication.isUserEnable() && !MengApplication.getMMAccount().equals(owner.getMmAccount())){
				holder.toReport.setVisibility(View.VISIBLE);
			} else {
				holder.toReport.setVisibility(View.INVISIBLE);
			}
			
			holder.toShare.setTag(item.getActionId());
			holder.toShare.setTag(R.id.tag_value, position);
			holder.toShare.setOnClickListener(this);
			
			holder.toComment.setTag(item);
			holder.toComment.setOnClickListener(this);
			
			
			// Every comment in the preview list gets its own inflated VoiceView, with the names
			// prefixed as styled text.
			if (item.getComment().getCommentsCount() > 0) {
				for (int i = 0; i < item.getComment().getCommentsCount(); i++) {
					CommentInfo commentInfo = item.getComment().getComments(i);
					VoiceView commentView = (VoiceView) mInflater.inflate(
							R.layout.portray_comment_item, null);
					SpannableStringBuilder builder = new SpannableStringBuilder();
					
					if(commentInfo.hasFromUser()){
						// Names are drawn in the default color, or in the titler color when the
						// account matches the titler.
						String color = "#0c4459";
						if(titler != null && commentInfo.getFromUser().getMmAccount().equals(titler.getMmAccount())) {
							color = "#a83ecf";
						}
						builder.append(commentInfo.getFromUser().getNickname());
						builder.setSpan(createCommentNameColorSpan(color), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} 
					if(commentInfo.hasToUser()){
						// For example, from "A" to "B" gives "A 回复 B：". A's span covers 0 to 1,
						// the six-character " 回复 " separator follows, and B's span starts at index
						// 5.
						builder.append(" 回复 ");
						int start = builder.length();
						
						String color = "#0c4459";
						if(titler != null && commentInfo.getToUser().getMmAccount().equals(titler.getMmAccount())) {
							color = "#a83ecf";
						}
						builder.append(commentInfo.getToUser().getNickname());
						builder.setSpan(createCommentNameColorSpan(color), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						
					}
					builder.append("：");
					
					MultiData commentData;
					try {
						commentData = MMPBMsg.MultiData.parseFrom(commentInfo.getBytes());
						commentView.setData(commentData);

						// The prefix is set only after the body parses, so a comment that fails to
						// parse gets an empty view.
						commentView.setBeforeText(builder);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					
					holder.commentsLayout.addView(commentView);
				}

				// A "view all" link is added when the total exceeds 3. It carries the item and is
				// routed like the comment button.
				if (item.getTotalComments() > 3) {
					TextView more = (TextView) View.inflate(
							holder.commentsLayout.getContext(),
							R.layout.portray_more_comment, null);
					more.setText("查看全部评论(" + item.getTotalComments() + ")");
					more.setTag(item);
					more.setOnClickListener(this);
					holder.commentsLayout.addView(more);
				}
			}
			
		} else if(feed.getType() == 1){//礼物
			holder.feed_mode.setVisibility(View.GONE);
			holder.gift_mode.setVisibility(View.VISIBLE);
			
			holder.gift_head.setImageBitmap(null);
			album_present_info item = null;
			try {
				item = album_present_info.parseFrom(feed.getEncodedData());
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			// The giver's account tag lets onClick open that user's zone page.
			holder.gift_head.setTag(item.getFromUser().getMmAccount());
			holder.gift_head.setOnClickListener(this);
			if (item.hasFromUser()&& item.getFromUser().hasHeader() ) {
				String url = HttpUrls.getImageUrl(item.getFromUser().getHeader(), 0);
				ImageHandler.getInstance().setImageResource(
						url, 0, holder.gift_head, tag, 100,
						true);
			} 
			
			holder.giftlabel.setText("");
			if(item.hasPresentId()){
				// The label appears only when the gift id resolves to local gift data. For
				// example, giver "A", 3 of a gift with unit "朵" gives "A赠送" followed by the name,
				// "3" and "朵".
				GiftDataEntity gift = GiftTools.getGift(item.getPresentId());
				if(gift != null){
					holder.giftlabel.setText(Html.fromHtml(String.format(giftLabel, item.getFromUser().getNickname(), gift.name,item.getPresentTotal(),gift.unit)));
				}
			}
			
			if(item.hasLeaveWords()){
				holder.giftremark.setText(item.getLeaveWords());
			} else {
				holder.giftremark.setText("");
			}
			
			if(item.hasReplyData()){
				holder.gif_line.setVisibility(View.VISIBLE);
				holder.giftCommentLayout.setVisibility(View.VISIBLE);
				holder.gift_comment_head.setImageBitmap(null);
				holder.gift_comment_content.setText("");
				// The reply avatar and its click target come from the owner, not from the gift
				// payload.
				if(owner != null && owner.hasHeader() && owner.getHeader().hasImageUrl()){
					holder.gift_comment_head.setTag(owner.getMmAccount());
					holder.gift_comment_head.setOnClickListener(this);
					String url = HttpUrls.getImageUrl(owner.getHeader(), 0);
					ImageHandler.getInstance().setImageResource(
							url, 0, holder.gift_comment_head, tag, 100,
							true);
				}

				try {
					MultiData multiData = MultiData.parseFrom(item.getReplyData().toByteArray());
					// Only type 1 reply data is rendered as text. Blank text hides the reply area.
					// Other types leave the area visible with empty content.
					if(multiData.getType() == 1){
						if(multiData.getData().toStringUtf8().trim().length()>0){
							holder.gift_comment_content.setText(Html.fromHtml(String.format(gift_publish_label, owner.getNickname(), item.getFromUser().getNickname(),multiData.getData().toStringUtf8())));
						} else {
							holder.giftCommentLayout.setVisibility(View.GONE);
							holder.gif_line.setVisibility(View.GONE);
						}
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			} else {
				holder.giftCommentLayout.setVisibility(View.GONE);
				holder.gif_line.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Parses a "#rrggbb" string into a text color span for a name inside a comment prefix.
	 */
	private ForegroundColorSpan createCommentNameColorSpan(String color){
		return new ForegroundColorSpan(Color.parseColor(color));
	}

	/**
	 * Dispatches by view id. Each branch relies on the tags set for that view in getView.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toComment) {
			album_item_info item = (album_item_info) v.getTag();
			if (listener != null) {
				listener.onCommentLayoutClick( item);
			}
		} else if (v.getId() == R.id.laudCount) {
			int position = Integer.parseInt(v.getTag(R.id.tag_value)
					.toString());
			String actionId = v.getTag().toString();
			album_element feed = data.get(position);
			album_item_info item = null;
			try {
				item = album_item_info.parseFrom(feed
						.getEncodedData());
				album_item_info.Builder album_item = item.toBuilder();
				// Flips the flag and moves the count one step in the matching direction. For
				// example, 5 likes and not liked becomes 6 and liked; 5 and liked becomes 4.
				album_item.setIsLike(!item.getIsLike());
				int like = item.getTotalLikes() + 1;
				if (item.getIsLike()) {
					like = item.getTotalLikes() - 1;
				}
				album_item.setTotalLikes(like);
				
				album_element.Builder ab = feed.toBuilder();
				ab.setEncodedData(album_item.build().toByteString());
				data.set(position, ab.build());
				notifyDataSetChanged();
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			// The flag passed here is read from item, which was decoded before the toggle, so it
			// holds the prior state.
			if (listener != null) {
				listener.onLikeClick(
						actionId,
						Integer.parseInt(v
								.getTag(R.id.tag_value).toString()),
						item.getIsLike());
			}
		} else if (v.getId() == R.id.toShare) {
			int position = Integer.parseInt(v.getTag(R.id.tag_value)
					.toString());
			String actionId = v.getTag().toString();
			if (listener != null) {
				listener.onShareClick(actionId, position);
			}
		} else if (v.getId() == R.id.moreComment) {
			album_item_info item = (album_item_info) v.getTag();
			if (listener != null) {
				listener.onCommentLayoutClick(item);
			}
		}else if(v.getId() == R.id.gift_head || v.getId() == R.id.gift_comment_head){
			if(v.getTag() != null){
				String account = v.getTag().toString();
				// The account stored in the avatar tag is sent under the "actionId" extra.
				Intent intent =  new Intent(v.getContext(), UserZoneActivity.class);
				intent.putExtra("actionId", account);
				v.getContext().startActivity(intent);
			}
		}else if(v.getId() == R.id.toReport){
			// Passes the item's image and action id to the report screen.
			album_item_info item = (album_item_info) v.getTag();
			Intent intent = new Intent(v.getContext(), ReportActivity.class);
			intent.putExtra("image", item.getImage());
			intent.putExtra("actionId", item.getActionId());
			v.getContext().startActivity(intent);
		}
	}

	/**
	 * Callbacks for post actions. The position arguments are adapter row indexes taken from view
	 * tags.
	 */
	public interface OnCommentClickListener {
		public void onCommentClick(String actionId, int position);

		public void onCommentLayoutClick( album_item_info item);

		public void onLikeClick(String actionId, int position, boolean isLike);

		public void onShareClick(String actionId, int position);
	}
	
	/**
	 * HTML template filled with the giver's nickname, gift name, count and unit.
	 */
	private final String giftLabel = "<font color='#0c4459'>%s</font>赠送<font color='#f57258'>%s%d%s</font>";
	/**
	 * HTML template filled with the owner's nickname, the giver's nickname and the reply text.
	 */
	private final String gift_publish_label = "<font color='#0c4459'>%s</font>回复<font color='#0c4459'>%s</font>：%s";
	private String titlerLabel = "本写真由<font color='#fa83ec'>%s</font>冠名";
}
