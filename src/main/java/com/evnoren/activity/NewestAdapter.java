/*
 * Shows a feed of newest-activity elements in a list. Each element carries a type code and
 * protobuf-encoded content, which getView decodes as an album (0), invitation (1) or party (2) and
 * hands to a matching bind method that fills a shared, recycled row layout. The adapter is also
 * the click listener for the follow, invite, comment, image and like controls; bind methods store
 * row positions or message objects as view tags, and onClick reads them back to open a screen or
 * send a like or follow request. Like and follow results rebuild the element with new content
 * bytes, put it back in the list and trigger a rebind.
 */
package com.evnoren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.msg.AlbumLikeGenerator;
import com.evnoren.msg.FollowGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.CommentListActivity;
import com.evnoren.ui.InviteDetailActivity;
import com.evnoren.ui.InviteNewPortrayActivity;
import com.evnoren.ui.PartyHomeActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.utils.ConstellationUtils;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.LogUtils;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewestAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * HTML templates that go through String.format and then Html.fromHtml; the album one takes a
	 * title string and a photo count (%s then %d), while the invite and party ones take only a
	 * title string.
	 */
	private final String album_action_label = "更新写真<font color='#ff3b19' size=13px>●</font><font color='#ff3b19'>%s</font>(%d张)";
	private final String invite_action_label = "计划拍摄<font color='#4fd986' size=13px>●</font><font color='#4fd986'>%s</font>";
	private final String party_action_label = "参加party<font color='#ff9c00' size=13px>●</font><font color='#ff9c00'>%s</font>：这是我的作品，请大家帮忙投票！";

	/**
	 * Plain text, not HTML; filled with the user's total item count in bindAlbum.
	 */
	private final String total_photo_label = "共有%d作品";
	private final String title_label = "由<font color='#b800b5'>%s</font>冠名";
	/**
	 * Arguments must come in the order gift name, quantity, unit, as bindInvite passes them; the
	 * %d means the quantity must be an integer type.
	 */
	private final String gift_label = "赠送<font color='#5400ff'>%s%d%s</font>发起邀请";
	/**
	 * Stays null until the first setData, and getCount and getItem treat null as empty. Protobuf
	 * messages are immutable, so like and follow updates replace entries with data.set instead of
	 * changing them.
	 */
	private List<MMPBMsg.MMNewActivitiesRes.element> data;
	private LayoutInflater mInflater;
	/**
	 * Holds context.toString(), passed as the fourth argument to ImageHandler.setImageResource on
	 * every image load this adapter makes.
	 */
	private String tag;
	/**
	 * Loaded once in the constructor and shared by all rows; gender icons go to the left of the
	 * age text, like icons to the left of the like count.
	 */
	private Drawable maleDraw;
	private Drawable femaleDraw;
	private Drawable otherGenderDraw;
	private Drawable likeDraw;
	private Drawable likedDraw;
	/**
	 * Set only on each row's share view, during binding, so a listener set after rows are bound
	 * reaches them only when they are bound again.
	 */
	private View.OnClickListener listener;
	public NewestAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
		maleDraw = context.getResources().getDrawable(R.drawable.contact_male);
		femaleDraw = context.getResources().getDrawable(R.drawable.contact_female);
		otherGenderDraw = context.getResources().getDrawable(R.drawable.unisex);
		likeDraw = context.getResources().getDrawable(R.drawable.like_list_icon);
		likedDraw = context.getResources().getDrawable(R.drawable.liked_list_icon);
	}

	/**
	 * Empties the list in place without notifyDataSetChanged, so getCount drops to 0 at once but
	 * the list view is not told until something else refreshes it, such as setData.
	 */
	public void clear(){
		if(data != null){
			data.clear();
		}
	}

	/**
	 * Appends rather than replaces: two calls with 20 and then 10 elements give 30 rows. A null
	 * argument makes ArrayList.addAll throw NullPointerException.
	 */
	public void setData(List<MMPBMsg.MMNewActivitiesRes.element> data){
		if(this.data == null){
			this.data = new ArrayList<MMPBMsg.MMNewActivitiesRes.element>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null?null:data.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns the listing id of the last stored element, or null before the first setData or after
	 * clear.
	 */
	public String getLastListingId(){
		return data == null || data.isEmpty() ? null:data.get(getCount() - 1).getListingId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder;
		// A new row is inflated once, its child views are cached in a ViewHolder stored as the
		// row's tag, and the adapter is registered for five controls; a recycled row skips all of
		// this and only rebinds. Inflating with a null parent drops the layout params of the
		// item's root element.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.moving_newest_item, null);
			holder = new ViewHolder();
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.nick = (NickTextView) convertView.findViewById(R.id.nick);
			holder.totalPhoto = (TextView) convertView.findViewById(R.id.totalPhoto);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.constellation = (TextView) convertView.findViewById(R.id.constellation);
			holder.local = (TextView) convertView.findViewById(R.id.local);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.albumContentMode = convertView.findViewById(R.id.albumContentMode);
			holder.inviteMode = convertView.findViewById(R.id.inviteMode);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.image);
			holder.titleLayout = convertView.findViewById(R.id.titleLayout);
			holder.titleName = (TextView) convertView.findViewById(R.id.titleName);
			holder.titleHead = (HeadImageView) convertView.findViewById(R.id.titleHead);
			holder.content = (VoiceView) convertView.findViewById(R.id.content);
			holder.exampleImg = (AlbumImageView) convertView.findViewById(R.id.exampleImg);
			holder.inviteName = (NickTextView) convertView.findViewById(R.id.inviteName);
			holder.inviteGiftLabel = (TextView) convertView.findViewById(R.id.inviteGiftLabel);
			holder.inviteDescribe = (VoiceView) convertView.findViewById(R.id.inviteDescribe);
			holder.invite = (ImageView) convertView.findViewById(R.id.invite);
			holder.share = convertView.findViewById(R.id.share);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.like = (TextView) convertView.findViewById(R.id.like);
			holder.cite_btn = (ImageView) convertView.findViewById(R.id.cite_btn);
			holder.cite_btn.setOnClickListener(this);
			holder.invite.setOnClickListener(this);
			holder.comment.setOnClickListener(this);
			holder.image.setOnClickListener(this);
			holder.like.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		MMPBMsg.MMNewActivitiesRes.element e = data.get(position);
		// Each case sets the visibility of both mode sections and of like, comment and share
		// before binding, because a recycled row may have shown another type. A type outside 0 to
		// 2, or content that fails to parse, leaves the row's fields as the previous element left
		// them.
		switch(e.getType()){
			case 0:{
				holder.albumContentMode.setVisibility(View.VISIBLE);
				holder.inviteMode.setVisibility(View.GONE);
				holder.like.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.VISIBLE);
				holder.share.setVisibility(View.VISIBLE);
				holder.invite.setImageResource(R.drawable.hotspot_invite);
				try {
					bindAlbum(e.getActionId(), MMPBMsg.MMNewActivitiesRes.album.parseFrom(e.getContent()), holder,convertView,position);
				} catch (InvalidProtocolBufferException ex) {
					ex.printStackTrace();
				}
				break;
			}
			case 1:{
				holder.albumContentMode.setVisibility(View.GONE);
				holder.inviteMode.setVisibility(View.VISIBLE);
				holder.invite.setImageResource(R.drawable.surround_her);
				holder.like.setVisibility(View.GONE);
				holder.comment.setVisibility(View.GONE);
				holder.share.setVisibility(View.GONE);
				try {
					bindInvite(e.getActionId(),MMPBMsg.MMNewActivitiesRes.invitation.parseFrom(e.getContent()),holder,convertView,position);
				} catch (InvalidProtocolBufferException ex) {
                    ex.printStackTrace();
				}
				break;
			}
			case 2:{
				holder.albumContentMode.setVisibility(View.VISIBLE);
				holder.inviteMode.setVisibility(View.GONE);
				holder.like.setVisibility(View.GONE);
				holder.comment.setVisibility(View.VISIBLE);
				holder.share.setVisibility(View.VISIBLE);
				holder.invite.setImageResource(R.drawable.surround_her);
				try {
					bindParty(e.getActionId(),MMPBMsg.MMNewActivitiesRes.party.parseFrom(e.getContent()),holder,convertView,position);
				} catch (InvalidProtocolBufferException ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
		return convertView;
	}

	/**
	 * Party rows reuse the album section but hide the photo total and title layout. The image is
	 * tagged with the position, and the invite button with the action id, the party message under
	 * tag_scaletype and type 2 under tag_value, all read back in onClick.
	 */
	private void bindParty(String action_id,MMPBMsg.MMNewActivitiesRes.party ele,ViewHolder holder, View convertView, int position){
		holder.head.setImage(ele.getUser().getMmAccount(),ele.getUser().getHeader());
		holder.nick.setText(ele.getUser().getNickname());
		holder.nick.setSex(ele.getUser().getGender());
		holder.totalPhoto.setVisibility(View.GONE);
		holder.age.setText(ele.getUser().getAge() + "岁");
		// gender: 0 female, 1 male, 2 other
		switch(ele.getUser().getGender()) {
			case 0:holder.age.setCompoundDrawablesWithIntrinsicBounds(femaleDraw,null,null,null);break;
			case 1:holder.age.setCompoundDrawablesWithIntrinsicBounds(maleDraw,null,null,null);break;
			case 2:holder.age.setCompoundDrawablesWithIntrinsicBounds(otherGenderDraw,null,null,null);break;
		}

		// ConstellationUtils maps the horoscope text to a drawable resource id shown to the left
		// of that text.
		Drawable horoleft = convertView.getResources().getDrawable(ConstellationUtils.getConstellationRes(ele.getUser().getHoroscope()));
		holder.constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft,null,null,null);
		holder.constellation.setText(ele.getUser().getHoroscope());
		// The city label shows only for a present, non-blank city; a city of "  " trims to length
		// 0 and hides it.
		if(ele.getUser().hasCity() && ele.getUser().getCity().trim().length() > 0){
			holder.local.setVisibility(View.VISIBLE);
			holder.local.setText(ele.getUser().getCity());
		}else {
			holder.local.setVisibility(View.GONE);
		}
		holder.action.setText(Html.fromHtml(String.format(party_action_label, ele.getPartyTitle())));
		holder.image.setTag(position);
		String url = HttpUrls.getImageUrl(ele.getImageInfo(), 360);
		ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag, 360);
		holder.titleLayout.setVisibility(View.GONE);
		// Cleared first so that a recycled row does not keep the previous description if the new
		// one fails to parse.
		holder.content.setText("");
		if(ele.hasDesc()){
			holder.content.setVisibility(View.VISIBLE);
			try {
				holder.content.setData(MMPBMsg.MultiData.parseFrom(ele.getDesc()));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}else{
			holder.content.setVisibility(View.GONE);
		}

		// The default tag holds the action id that onClick parses into the party id; the two keyed
		// tags hold the decoded party and the type code.
		holder.invite.setTag(action_id);
		holder.invite.setTag(R.id.tag_scaletype, ele);
		holder.invite.setTag(R.id.tag_value,2);

		// The share tag holds the whole element, not the decoded message, for the outside listener
		// to use.
		holder.share.setTag(data.get(position));
		holder.share.setOnClickListener(listener);
		holder.comment.setTag(position);
		// A zero count shows blank rather than "0".
		if(ele.getTotalComments() > 0){
			holder.comment.setText(ele.getTotalComments() + "");
		}else{
			holder.comment.setText("");
		}
		holder.cite_btn.setTag(position);
		// The follow button shows only when MengApplication reports an enabled user and the row's
		// author is not the current account; its icon follows isFollow.
		if(MengApplication.isUserEnable() && !ele.getUser().getMmAccount().equals(MengApplication.getMMAccount())) {
			holder.cite_btn.setVisibility(View.VISIBLE);
			if (ele.getIsFollow()) {
				holder.cite_btn.setImageResource(R.drawable.party_followed);
			} else {
				holder.cite_btn.setImageResource(R.drawable.party_follow);
			}
		}else{
			holder.cite_btn.setVisibility(View.GONE);
		}
	}
    /**
     * Invitation rows use the invite section instead of the album one, so the image and comment
     * tags are not set here; getView hides comment and like for this type. The invite button
     * carries the action id and type 1, which onClick sends to InviteDetailActivity.
     */
    private void bindInvite(String action_id,MMPBMsg.MMNewActivitiesRes.invitation ele,ViewHolder holder, View convertView, int position){
        holder.head.setImage(ele.getUser().getMmAccount(), ele.getUser().getHeader());
        holder.nick.setText(ele.getUser().getNickname());
        holder.nick.setSex(ele.getUser().getGender());
        holder.totalPhoto.setVisibility(View.GONE);
        holder.age.setText(ele.getUser().getAge() + "岁");
        switch(ele.getUser().getGender()) {
            case 0:holder.age.setCompoundDrawablesWithIntrinsicBounds(femaleDraw,null,null,null);break;
            case 1:holder.age.setCompoundDrawablesWithIntrinsicBounds(maleDraw,null,null,null);break;
            case 2:holder.age.setCompoundDrawablesWithIntrinsicBounds(otherGenderDraw,null,null,null);break;
        }

        Drawable horoleft = convertView.getResources().getDrawable(ConstellationUtils.getConstellationRes(ele.getUser().getHoroscope()));
        holder.constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft,null,null,null);
        holder.constellation.setText(ele.getUser().getHoroscope());
        if(ele.getUser().hasCity() && ele.getUser().getCity().trim().length() > 0){
            holder.local.setVisibility(View.VISIBLE);
            holder.local.setText(ele.getUser().getCity());
        }else {
            holder.local.setVisibility(View.GONE);
        }
        holder.action.setText(Html.fromHtml(String.format(invite_action_label, ele.getAlbumTitle())));

        String url = HttpUrls.getImageUrl(ele.getImageInfo(), 100);
        // Clears the old bitmap so a recycled row does not show the previous example image while
        // the new one, requested at size 100, is loading.
        holder.exampleImg.setImageBitmap(null);
        ImageHandler.getInstance().setImageResource(url, 0, holder.exampleImg, tag, 100);

        holder.inviteName.setText(ele.getTitler().getNickname());
        holder.inviteName.setSex(ele.getTitler().getGender());
        // GiftTools looks up the gift by id; with no match the label is left empty instead of
        // formatting with missing name and unit.
        GiftDataEntity gift = GiftTools.getGift(ele.getGiftId());
        if(gift != null) {
            holder.inviteGiftLabel.setText(Html.fromHtml(String.format(gift_label, gift.name,ele.getQuantity(),gift.unit)));
        }else {
            holder.inviteGiftLabel.setText("");
        }
        // This view is only cleared when there is no description, never hidden, unlike the album
        // and party description views.
        holder.inviteDescribe.setText("");
        if(ele.hasDesc()){
            try {
                holder.inviteDescribe.setData(MMPBMsg.MultiData.parseFrom(ele.getDesc()));
            } catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
            }
        }
		holder.cite_btn.setTag(position);
		if(MengApplication.isUserEnable() && !ele.getUser().getMmAccount().equals(MengApplication.getMMAccount())) {
			holder.cite_btn.setVisibility(View.VISIBLE);
			if (ele.getIsFollow()) {
				holder.cite_btn.setImageResource(R.drawable.party_followed);
			} else {
				holder.cite_btn.setImageResource(R.drawable.party_follow);
			}
		}else{
			holder.cite_btn.setVisibility(View.GONE);
		}
        holder.share.setTag(data.get(position));
        holder.share.setOnClickListener(listener);
        holder.invite.setTag(action_id);
        holder.invite.setTag(R.id.tag_value,1);
    }
	/**
	 * Album rows show the photo total, an optional title sponsor, and the like state and count.
	 * The invite button carries the decoded album itself as its default tag with type 0, which
	 * onClick casts back to read the album's user.
	 */
	private void bindAlbum(String action_id, MMPBMsg.MMNewActivitiesRes.album ele,ViewHolder holder, View convertView,int position){
        holder.head.setImage(ele.getUser().getMmAccount(),ele.getUser().getHeader());
        holder.nick.setText(ele.getUser().getNickname());
        holder.nick.setSex(ele.getUser().getGender());
        holder.totalPhoto.setVisibility(View.VISIBLE);
        // A total of 12 fills the template's %d with 12.
        holder.totalPhoto.setText(String.format(total_photo_label, ele.getUser().getTotalItems()));
        holder.age.setText(ele.getUser().getAge() + "岁");
		switch(ele.getUser().getGender()) {
            case 0:holder.age.setCompoundDrawablesWithIntrinsicBounds(femaleDraw,null,null,null);break;
            case 1:holder.age.setCompoundDrawablesWithIntrinsicBounds(maleDraw,null,null,null);break;
            case 2:holder.age.setCompoundDrawablesWithIntrinsicBounds(otherGenderDraw,null,null,null);break;
        }

		holder.cite_btn.setTag(position);
		if(MengApplication.isUserEnable() && !ele.getUser().getMmAccount().equals(MengApplication.getMMAccount())) {
			holder.cite_btn.setVisibility(View.VISIBLE);
			if (ele.getIsFollow()) {
				holder.cite_btn.setImageResource(R.drawable.party_followed);
			} else {
				holder.cite_btn.setImageResource(R.drawable.party_follow);
			}
		}else{
			holder.cite_btn.setVisibility(View.GONE);
		}
        Drawable horoleft = convertView.getResources().getDrawable(ConstellationUtils.getConstellationRes(ele.getUser().getHoroscope()));
        holder.constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft,null,null,null);
        holder.constellation.setText(ele.getUser().getHoroscope());
        if(ele.getUser().hasCity() && ele.getUser().getCity().trim().length() > 0){
            holder.local.setVisibility(View.VISIBLE);
            holder.local.setText(ele.getUser().getCity());
        }else {
            holder.local.setVisibility(View.GONE);
        }

		// Title and item count fill album_action_label's %s and %d; a title containing HTML markup
		// would be rendered as markup by Html.fromHtml.
		holder.action.setText(Html.fromHtml(String.format(album_action_label,ele.getAlbumTitle(),ele.getAlbumItems())));
		holder.image.setTag(position);
		// Cleared first, as in bindInvite, so the previous row's picture is not shown while the
		// 360 image is requested.
		holder.image.setImageBitmap(null);
		String url = HttpUrls.getImageUrl(ele.getImageInfo(), 360);
		ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag, 360);
		// The sponsor layout appears only when the album has a titler, showing that user's
		// nickname and head image.
		if(ele.hasTitler()){
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleName.setText(Html.fromHtml(String.format(title_label, ele.getTitler().getNickname())));
			holder.titleHead.setImage(ele.getTitler().getMmAccount(),ele.getTitler().getHeader());
		}else{
			holder.titleLayout.setVisibility(View.GONE);
		}

		holder.content.setText("");
		if(ele.hasDesc()){
			holder.content.setVisibility(View.VISIBLE);
			try {
				holder.content.setData(MMPBMsg.MultiData.parseFrom(ele.getDesc()));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}else{
			holder.content.setVisibility(View.GONE);
		}
		holder.comment.setTag(position);
		if(ele.getTotalComments() > 0){
			holder.comment.setText(ele.getTotalComments() + "");
		}else{
			holder.comment.setText("");
		}
		// Icon and count come from the stored album, so after applyLike rewrites the element, the
		// rebind shows the new state. A count of zero or less shows blank.
		if(ele.getIsLike()){
			holder.like.setCompoundDrawablesWithIntrinsicBounds(likedDraw, null, null, null);
		}else{
			holder.like.setCompoundDrawablesWithIntrinsicBounds(likeDraw, null, null, null);
		}
		if(ele.getTotalLikes() > 0){
			holder.like.setText(ele.getTotalLikes()+"");
		}else{
			holder.like.setText("");
		}
		// Position tag read by onClick to find the element and choose like or unlike.
		holder.like.setTag(position);

		// onClick casts this default tag to an album and passes its user to
		// InviteNewPortrayActivity, so it must stay the decoded album for type 0.
		holder.invite.setTag(ele);
		holder.invite.setTag(R.id.tag_value,0);

		holder.share.setTag(data.get(position));
		holder.share.setOnClickListener(listener);
	}

	/**
	 * Sends an AlbumLikeGenerator request for the album item; a non-zero error code or a failure
	 * undoes the local change with applyLike(false, -1). With 5 likes and not liked, the row shows
	 * 6 liked, and a rejection brings it back to 5 not liked.
	 */
	private void toLike(final TextView likeLabel,String actionId,final int position){
		// update the list right away, roll back if the server rejects the like
		applyLike(position, true, 1);
		// The first constructor argument is 0 here and 1 in toNotLike, the only difference between
		// the two requests.
		AlbumLikeGenerator gen =  new AlbumLikeGenerator(0,actionId);
		gen.sendRequest(likeLabel.getContext(),new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMLikeRes res = (MMPBMsg.MMLikeRes)obj;
				LogUtils.debug("like error code:"+res.getErrorCode());
				if(res.getErrorCode() != 0){
					applyLike(position, false, -1);
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				applyLike(position, false, -1);
				// The failure toast shows the code and message from the callback in brackets after
				// a fixed prefix.
				Toast.makeText(likeLabel.getContext(),"点赞失败["+code+"]:"+msg,Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Mirror of toLike: removes the like locally with delta -1, and on a non-zero error code or
	 * failure adds it back with delta +1.
	 */
	private void toNotLike(final TextView likeLabel,String actionId,final int position){
		// update the list right away, roll back if the server rejects the unlike
		applyLike(position, false, -1);
		AlbumLikeGenerator gen =  new AlbumLikeGenerator(1,actionId);
		gen.sendRequest(likeLabel.getContext(),new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMLikeRes res = (MMPBMsg.MMLikeRes)obj;
				if(res.getErrorCode() != 0){

					applyLike(position, true, 1);
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				applyLike(position, true, 1);
				Toast.makeText(likeLabel.getContext(),"操作失败["+code+"]:"+msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Decodes the element's content as an album, sets isLike, adds delta to totalLikes, re-encodes
	 * it into a new element that replaces the old one at position, and refreshes the list. It
	 * handles only album content, matching the like view being visible only on type 0 rows. On a
	 * parse failure the entry stays unchanged and no refresh happens. A count of 0 with delta -1
	 * becomes -1, which bindAlbum shows as blank.
	 */
	private void applyLike(int position, boolean isLike, int delta){
		MMPBMsg.MMNewActivitiesRes.element ele = data.get(position);
		MMPBMsg.MMNewActivitiesRes.element.Builder builder = ele.toBuilder();
		try {
			MMPBMsg.MMNewActivitiesRes.album albumMsg = MMPBMsg.MMNewActivitiesRes.album.parseFrom(ele.getContent());
			MMPBMsg.MMNewActivitiesRes.album.Builder albumBuilder = albumMsg.toBuilder();
			albumBuilder.setIsLike(isLike);
			albumBuilder.setTotalLikes(albumMsg.getTotalLikes() + delta);
			builder.setContent(albumBuilder.build().toByteString());
			data.set(position, builder.build());
			notifyDataSetChanged();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Switches the icon at once, but updates the stored isFollow only after a success with error
	 * code 0; a non-zero code or a failure puts the old icon back. Until the reply arrives, a
	 * rebind of this row draws the icon from the still-unchanged stored value.
	 */
	private void toFollow(final ImageView toFollow, String mmAccount,final int position){
		toFollow.setImageResource(R.drawable.party_followed);
		// FollowGenerator takes the account and 0 to follow; toNotFollow passes 1 to unfollow.
		FollowGenerator gen =  new FollowGenerator(mmAccount,0);
		gen.sendRequest(toFollow.getContext(),new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes)obj;
				if(res.getErrorCode() != 0){
					toFollow.setImageResource(R.drawable.party_follow);
				}else{
					MMPBMsg.MMNewActivitiesRes.element e = data.get(position);
					MMPBMsg.MMNewActivitiesRes.element.Builder builder = e.toBuilder();
					// Each type is decoded with its own message class, since only the inner
					// message carries isFollow; on a parse failure the builder keeps the old
					// content.
					switch(e.getType()){
						case 0:{
							try {
								MMPBMsg.MMNewActivitiesRes.album a = MMPBMsg.MMNewActivitiesRes.album.parseFrom(e.getContent());
								MMPBMsg.MMNewActivitiesRes.album.Builder ab = a.toBuilder();
								ab.setIsFollow(true);
								builder.setContent(ab.build().toByteString());
								data.set(position, builder.build());
							} catch (InvalidProtocolBufferException ex) {
								ex.printStackTrace();
							}
							break;
						}
						case 1:{
							try {
								MMPBMsg.MMNewActivitiesRes.invitation a = MMPBMsg.MMNewActivitiesRes.invitation.parseFrom(e.getContent());
								MMPBMsg.MMNewActivitiesRes.invitation.Builder ab = a.toBuilder();
								ab.setIsFollow(true);
								builder.setContent(ab.build().toByteString());
								data.set(position, builder.build());
							} catch (InvalidProtocolBufferException ex) {
								ex.printStackTrace();
							}
							break;
						}
						case 2:{
							try {
								MMPBMsg.MMNewActivitiesRes.party a = MMPBMsg.MMNewActivitiesRes.party.parseFrom(e.getContent());
								MMPBMsg.MMNewActivitiesRes.party.Builder ab = a.toBuilder();
								ab.setIsFollow(true);
								builder.setContent(ab.build().toByteString());
								data.set(position, builder.build());
							} catch (InvalidProtocolBufferException ex) {
								ex.printStackTrace();
							}
							break;
						}
					}
					data.set(position, builder.build());
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				toFollow.setImageResource(R.drawable.party_follow);
			}
		});
	}

	/**
	 * Mirror of toFollow: shows the unfollowed icon at once, sets the stored isFollow to false
	 * only on success with error code 0, and restores the followed icon otherwise.
	 */
	private void toNotFollow(final ImageView toFollow, String mmAccount,final int position){
		toFollow.setImageResource(R.drawable.party_follow);
		FollowGenerator gen =  new FollowGenerator(mmAccount,1);
		gen.sendRequest(toFollow.getContext(),new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes)obj;
				if(res.getErrorCode() != 0){
					toFollow.setImageResource(R.drawable.party_followed);
				}else{
					MMPBMsg.MMNewActivitiesRes.element e = data.get(position);
					MMPBMsg.MMNewActivitiesRes.element.Builder builder = e.toBuilder();
					switch(e.getType()){
						case 0:{
							try {
								MMPBMsg.MMNewActivitiesRes.album a = MMPBMsg.MMNewActivitiesRes.album.parseFrom(e.getContent());
								MMPBMsg.MMNewActivitiesRes.album.Builder ab = a.toBuilder();
								ab.setIsFollow(false);
								builder.setContent(ab.build().toByteString());
								data.set(position, builder.build());
							} catch (InvalidProtocolBufferException ex) {
								ex.printStackTrace();
							}
							break;
						}
						case 1:{
							try {
								MMPBMsg.MMNewActivitiesRes.invitation a = MMPBMsg.MMNewActivitiesRes.invitation.parseFrom(e.getContent());
								MMPBMsg.MMNewActivitiesRes.invitation.Builder ab = a.toBuilder();
								ab.setIsFollow(false);
								builder.setContent(ab.build().toByteString());
								data.set(position, builder.build());
							} catch (InvalidProtocolBufferException ex) {
								ex.printStackTrace();
							}
							break;
						}
						case 2:{
							try {
								MMPBMsg.MMNewActivitiesRes.party a = MMPBMsg.MMNewActivitiesRes.party.parseFrom(e.getContent());
								MMPBMsg.MMNewActivitiesRes.party.Builder ab = a.toBuilder();
								ab.setIsFollow(false);
								builder.setContent(ab.build().toByteString());
								data.set(position, builder.build());
							} catch (InvalidProtocolBufferException ex) {
								ex.printStackTrace();
							}
							break;
						}
					}
					data.set(position, builder.build());
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				toFollow.setImageResource(R.drawable.party_followed);
			}
		});
	}

	/**
	 * Dispatches on the clicked view's id; each branch depends on the tags the bind methods set,
	 * so tag contents and their types must stay in step with those methods.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.invite) {
			// tag_value holds the Integer type code 0, 1 or 2 set during binding; it is turned
			// back into an int through its string form.
			int type = Integer.parseInt(v.getTag(R.id.tag_value).toString());
			if(type == 0) {
				MMPBMsg.MMNewActivitiesRes.album album = (MMPBMsg.MMNewActivitiesRes.album) v.getTag();
				Intent intent = new Intent(v.getContext(), InviteNewPortrayActivity.class);
				intent.putExtra("owner", album.getUser());
				v.getContext().startActivity(intent);
			}else if(type == 1){
				String actionid = v.getTag().toString();
				Intent intent = new Intent(v.getContext(),InviteDetailActivity.class);
				intent.putExtra("actionId",actionid);
				v.getContext().startActivity(intent);
			}else if(type == 2){
				MMPBMsg.MMNewActivitiesRes.party ele = (MMPBMsg.MMNewActivitiesRes.party)v.getTag(R.id.tag_scaletype);
				// The default tag here is the party row's action id string; a non-numeric value
				// makes parseInt throw NumberFormatException.
				int partyId = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent(v.getContext(), PartyHomeActivity.class);
				intent.putExtra("partyId",partyId);
				intent.putExtra("currentAccount",ele.getUser().getMmAccount());
				v.getContext().startActivity(intent);
			}
		}else if(v.getId() == R.id.image) {
			// Only bindAlbum and bindParty put the position on this view. Album and invitation
			// rows open a detail screen by action id, and party rows decode the content to pass
			// the owner's account with the party id.
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewActivitiesRes.element ele = data.get(position);
			if(ele.getType() == 0){
				Intent intent = new Intent(v.getContext(), PortrayDetailActivity.class);
				intent.putExtra("actionId", ele.getActionId());
				v.getContext().startActivity(intent);
			}else if(ele.getType() == 1){
				Intent intent = new Intent(v.getContext(),InviteDetailActivity.class);
				intent.putExtra("actionId",ele.getActionId());
				v.getContext().startActivity(intent);
			}else if(ele.getType() == 2){
				MMPBMsg.MMNewActivitiesRes.party partyMsg = null;
				try {
					partyMsg = MMPBMsg.MMNewActivitiesRes.party.parseFrom(ele.getContent());
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(v.getContext(), PartyHomeActivity.class);
				intent.putExtra("currentAccount",partyMsg.getUser().getMmAccount());
				intent.putExtra("partyId",Integer.parseInt(ele.getActionId()));
				v.getContext().startActivity(intent);
			}
		}else if(v.getId() == R.id.comment){
			// Extras id, account and image come from the message decoded for the row's type; if
			// decoding fails or the type is unknown, the comment list still starts, without them.
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewActivitiesRes.element element = data.get(position);
			Intent intent = new Intent(v.getContext(), CommentListActivity.class);
			switch(element.getType()) {
				case 0: {
					try {
						MMPBMsg.MMNewActivitiesRes.album ele = MMPBMsg.MMNewActivitiesRes.album.parseFrom(element.getContent());
						intent.putExtra("id", ele.getCommentListId());
						intent.putExtra("account", ele.getUser().getMmAccount());
						intent.putExtra("image", ele.getImageInfo());
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					break;
				}
				case 1: {
					try {
						MMPBMsg.MMNewActivitiesRes.invitation ele = MMPBMsg.MMNewActivitiesRes.invitation.parseFrom(element.getContent());
						intent.putExtra("id", ele.getCommentListId());
						intent.putExtra("account", ele.getUser().getMmAccount());
						intent.putExtra("image", ele.getImageInfo());
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					break;
				}
				case 2: {
					try {
						MMPBMsg.MMNewActivitiesRes.party ele = MMPBMsg.MMNewActivitiesRes.party.parseFrom(element.getContent());
						intent.putExtra("id", ele.getCommentListId());
						intent.putExtra("account", ele.getUser().getMmAccount());
						intent.putExtra("image", ele.getImageInfo());
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			v.getContext().startActivity(intent);
		}else if(v.getId() == R.id.like){
			int position = Integer.parseInt(v.getTag().toString());
			// Content is decoded only as an album, since the like view is shown only on album
			// rows.
			MMPBMsg.MMNewActivitiesRes.element ele = data.get(position);
			try {
				MMPBMsg.MMNewActivitiesRes.album a = MMPBMsg.MMNewActivitiesRes.album.parseFrom(ele.getContent());
				if(a.getIsLike()){
					toNotLike((TextView)v, a.getItemId()+"", position);
				}else{
					toLike((TextView)v, a.getItemId()+"",position);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}else if(v.getId() == R.id.cite_btn){
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewActivitiesRes.element e = data.get(position);
			// These defaults stay in place for an unknown type or a parse failure, in which case
			// toFollow is called with an empty account.
			boolean isFollow = false;
			String account="";
			switch(e.getType()) {
				case 0:{
					try {
						MMPBMsg.MMNewActivitiesRes.album a = MMPBMsg.MMNewActivitiesRes.album.parseFrom(e.getContent());
						isFollow = a.getIsFollow();
						account = a.getUser().getMmAccount();
					} catch (InvalidProtocolBufferException ex) {
						ex.printStackTrace();
					}
					break;
				}
				case 1: {
					try {
						MMPBMsg.MMNewActivitiesRes.invitation inv = MMPBMsg.MMNewActivitiesRes.invitation.parseFrom(e.getContent());
						isFollow = inv.getIsFollow();
						account = inv.getUser().getMmAccount();
					} catch (InvalidProtocolBufferException ex) {
						ex.printStackTrace();
					}
					break;
				}
				case 2: {
					try {
						MMPBMsg.MMNewActivitiesRes.party p = MMPBMsg.MMNewActivitiesRes.party.parseFrom(e.getContent());
						isFollow = p.getIsFollow();
						account = p.getUser().getMmAccount();
					} catch (InvalidProtocolBufferException ex) {
						ex.printStackTrace();
					}
					break;
				}
			}
			if(isFollow){
				toNotFollow((ImageView) v,account, position);
			}else{
				toFollow((ImageView) v,account, position);
			}
		}
	}

	/**
	 * Cache of one row's child views, filled once when the row is inflated and kept as its tag so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder{
		HeadImageView head;
		NickTextView nick;
		TextView totalPhoto;
		TextView age;
		TextView constellation;
		TextView local;
		TextView action;
		View albumContentMode;
		View inviteMode;
		AlbumImageView image;
		View titleLayout;
		TextView titleName;
		HeadImageView titleHead;
		VoiceView content;
		AlbumImageView exampleImg;
		NickTextView inviteName;
		TextView inviteGiftLabel;
		VoiceView inviteDescribe;
		ImageView invite;
		View share;
		TextView comment;
		TextView like;
		ImageView cite_btn;
	}
}
