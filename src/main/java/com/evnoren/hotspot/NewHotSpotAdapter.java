/*
 * Adapter that fills a list of hotspot feed rows, one protobuf element per row. Each row is
 * inflated once, its views are cached in a holder, and it is then refilled from the element at its
 * position on every bind. Taps on the follow, invite, image, comment, like and chat views come
 * back to this adapter's onClick, which finds the row from the position or object stored in the
 * tapped view's tag. Follow and like taps change the shared list and send a TCP request. Replies
 * are applied only if isAt confirms the same item still sits at that position. Share taps go to an
 * outside listener.
 */
package com.evnoren.hotspot;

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
import com.evnoren.msg.AlbumLikeGenerator;
import com.evnoren.msg.FollowGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.ChatRoomActivity;
import com.evnoren.ui.CommentListActivity;
import com.evnoren.ui.InviteDetailActivity;
import com.evnoren.ui.InviteNewPortrayActivity;
import com.evnoren.ui.PartyHomeActivity;
import com.evnoren.ui.PortrayDetailActivity;
import com.evnoren.utils.ConstellationUtils;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewHotSpotAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Caches the row's child views so a recycled row is refilled without repeating the
	 * findViewById lookups.
	 */
	class ViewHolder {
		NickTextView nick;
		HeadImageView head;
		TextView totalPhoto;
		ImageView cite_btn;
		TextView age;
		TextView constellation;
		TextView local;
		TextView action;
		AlbumImageView image;
		View titleLayout;
		TextView titleName;
		HeadImageView titleHead;
		VoiceView content;
		ImageView invite;
		View share;
		TextView comment;
		TextView like;
		View chat;
	}

	private LayoutInflater mInflater;
	/**
	 * Stays null until the first setData call. Elements are immutable protobuf messages, so every
	 * change rebuilds the element and replaces it at the same index.
	 */
	private List<MMPBMsg.MMNewHotspotRes.element> data;
	/**
	 * Built from the context's string form and passed with every image load to ImageHandler.
	 */
	private String tag;
	private Drawable maleDraw;
	private Drawable femaleDraw;
	private Drawable otherGenderDraw;
	/**
	 * Attached to the share view on each bind, so a listener set later takes effect as rows are
	 * rebound.
	 */
	private View.OnClickListener listener;
	/**
	 * Format patterns: the first takes the user's total item count, the second the album title and
	 * its item count, and the third the sponsor nickname. The last two carry HTML font markup that
	 * Html.fromHtml renders in getView.
	 */
	private final String total_photo_label = "共有%d作品";
	private final String action_label = "更新写真<font color='#ff3b19' size=13px>●</font><font color='#ff3b19'>%s</font>(%d张)";
	private final String title_label = "由<font color='#b800b5'>%s</font>冠名";
	private Drawable likeDraw;
	private Drawable likedDraw;


	/**
	 * Loads the gender and like drawables once here, so getView reuses them instead of fetching
	 * resources for every row.
	 */
	public NewHotSpotAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
		maleDraw = context.getResources().getDrawable(R.drawable.contact_male);
		femaleDraw = context.getResources().getDrawable(
				R.drawable.contact_female);
		otherGenderDraw = context.getResources().getDrawable(R.drawable.unisex);
		likeDraw = context.getResources().getDrawable(
				R.drawable.feed_item_like);
		likedDraw = context.getResources().getDrawable(
				R.drawable.feed_item_liked);
	}

	/**
	 * Empties the list but does not call notifyDataSetChanged, so the caller must refresh the
	 * view, for example through a later setData.
	 */
	public void clear() {
		if (data != null) {
			data.clear();
		}
	}

	/**
	 * Appends rather than replaces: two calls with 10 elements each leave 20 rows, so call clear
	 * first for a fresh load. The adapter keeps its own list, so later changes to the caller's
	 * list are not seen.
	 */
	public void setData(List<MMPBMsg.MMNewHotspotRes.element> data) {
		if (this.data == null) {
			this.data = new ArrayList<MMPBMsg.MMNewHotspotRes.element>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads straight from the list, so a position past the end throws instead of returning
		// null.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart; rows are matched by the element's
		// own item id instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child lookups and click wiring happen only when a new row is inflated. Recycled rows
		// reuse the holder stored in the row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hot_spot_item, null);
			holder = new ViewHolder();
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.nick = (NickTextView) convertView.findViewById(R.id.nick);
			holder.totalPhoto = (TextView) convertView
					.findViewById(R.id.totalPhoto);
			holder.cite_btn = (ImageView) convertView
					.findViewById(R.id.cite_btn);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.constellation);
			holder.local = (TextView) convertView.findViewById(R.id.local);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.image);
			holder.titleLayout = convertView.findViewById(R.id.titleLayout);
			holder.titleName = (TextView) convertView
					.findViewById(R.id.titleName);
			holder.titleHead = (HeadImageView) convertView
					.findViewById(R.id.titleHead);
			holder.content = (VoiceView) convertView.findViewById(R.id.content);
			holder.invite = (ImageView) convertView.findViewById(R.id.invite);
			holder.share = convertView.findViewById(R.id.share);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.like = (TextView) convertView.findViewById(R.id.like);
			holder.chat = convertView.findViewById(R.id.chat);
			// Six views send taps to this adapter's onClick, which tells them apart by view id.
			holder.invite.setOnClickListener(this);
			holder.cite_btn.setOnClickListener(this);
			holder.comment.setOnClickListener(this);
			holder.image.setOnClickListener(this);
			holder.like.setOnClickListener(this);
			holder.chat.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Everything below runs on every bind, because a recycled row may still show values from a
		// different element.
		MMPBMsg.MMNewHotspotRes.element ele = data.get(position);
		holder.head.setImage(ele.getUser().getMmAccount(), ele.getUser()
				.getHeader());
		holder.nick.setText(ele.getUser().getNickname());
		holder.nick.setSex(ele.getUser().getGender());
		holder.totalPhoto.setText(String.format(total_photo_label, ele
				.getUser().getTotalItems()));
		// onClick reads this position back. It must be set on each bind, or a recycled button
		// would act on its old row.
		holder.cite_btn.setTag(position);
		// The follow button appears only when a user is enabled and the row's account differs from
		// the current account. The icon shows the element's current follow flag.
		if (MengApplication.isUserEnable()&&!ele.getUser().getMmAccount()
				.equals(MengApplication.getMMAccount())) {
			holder.cite_btn.setVisibility(View.VISIBLE);
			if (ele.getIsFollow()) {
				holder.cite_btn.setImageResource(R.drawable.party_followed);
			} else {
				holder.cite_btn.setImageResource(R.drawable.party_follow);
			}
		} else {
			holder.cite_btn.setVisibility(View.GONE);
		}
		holder.age.setText(ele.getUser().getAge() + "岁");
		// Gender 0 gets the female icon, 1 the male icon and 2 the unisex icon. Any other value
		// leaves whatever icon the recycled row already had.
		switch (ele.getUser().getGender()) {
		case 0:
			holder.age.setCompoundDrawablesWithIntrinsicBounds(femaleDraw,
					null, null, null);
			break;
		case 1:
			holder.age.setCompoundDrawablesWithIntrinsicBounds(maleDraw, null,
					null, null);
			break;
		case 2:
			holder.age.setCompoundDrawablesWithIntrinsicBounds(otherGenderDraw,
					null, null, null);
			break;
		}
		String horo = ele.getUser().getHoroscope();
		// Appends the character 座 to a horoscope name that lacks it, so the lookup and the label
		// always use the suffixed form.
		if (horo.indexOf("座") == -1) {
			horo = horo + "座";
		}
		Drawable horoleft = convertView.getResources().getDrawable(
				ConstellationUtils.getConstellationRes(horo));
		holder.constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft,
				null, null, null);
		holder.constellation.setText(horo);
		// The city line shows only when the city is set and not blank after trimming; a value of "
		// " hides it.
		if (ele.getUser().hasCity()
				&& ele.getUser().getCity().trim().length() > 0) {
			holder.local.setVisibility(View.VISIBLE);
			holder.local.setText(ele.getUser().getCity());
		} else {
			holder.local.setVisibility(View.GONE);
		}
		holder.action.setText(Html.fromHtml(String.format(action_label,
				ele.getAlbumTitle(), ele.getAlbumItems())));
		// The image tag holds the whole element rather than a position, so the image branch of
		// onClick reads the element straight from it.
		holder.image.setTag(ele);
		holder.image.goneLoading();
		// The old bitmap is cleared before the async load so a recycled row does not show the
		// previous row's picture in the meantime. The value 360 is used for both the URL and the
		// load.
		holder.image.setImageBitmap(null);
		String url = HttpUrls.getImageUrl(ele.getImageInfo(), 360);
		ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag,
				360);
		// The sponsor strip shows only when the element has a titler, with that user's nickname
		// and head image.
		if (ele.hasTitler()) {
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleName.setText(Html.fromHtml(String.format(title_label,
					ele.getTitler().getNickname())));
			holder.titleHead.setImage(ele.getTitler().getMmAccount(), ele
					.getTitler().getHeader());
		} else {
			holder.titleLayout.setVisibility(View.GONE);
		}
		// The description is cleared first, then parsed as a MultiData message. If parsing fails,
		// the view stays visible with the empty text set here.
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
		// Counts of zero show an empty label instead of "0"; the like count below follows the same
		// rule.
		if (ele.getTotalComments() > 0) {
			holder.comment.setText(ele.getTotalComments() + "");
		} else {
			holder.comment.setText("");
		}
		if (ele.getIsLike()) {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(likedDraw, null, null,
					null);
		} else {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(likeDraw, null, null,
					null);
		}
		if (ele.getTotalLikes() > 0) {
			holder.like.setText(ele.getTotalLikes() + "");
		} else {
			holder.like.setText("");
		}
		holder.like.setTag(position);
		holder.invite.setTag(position);
		// Type 0 rows show the invite icon along with like, comment and share. Every other type
		// swaps the icon and hides those three views.
		if(ele.getType()==0){
			holder.invite.setImageResource(R.drawable.hotspot_invite);
			holder.like.setVisibility(View.VISIBLE);
			holder.comment.setVisibility(View.VISIBLE);
			holder.share.setVisibility(View.VISIBLE);
		}else{
			holder.invite.setImageResource(R.drawable.surround_her);
			holder.like.setVisibility(View.GONE);
			holder.comment.setVisibility(View.GONE);
			holder.share.setVisibility(View.GONE);
		}
		holder.share.setTag(ele);
		holder.share.setOnClickListener(listener);
		// The chat branch of onClick reads this user object straight from the tag.
		holder.chat.setTag(ele.getUser());
		return convertView;
	}

	/**
	 * Shows the followed icon at once but writes the follow flag into the list only after a
	 * successful reply. An error code or a transport failure puts the follow icon back. The item
	 * id is captured now so the reply can check that the row was not replaced.
	 */
	private void toFollow(final ImageView toFollow,String mmAccount,final int position) {
		toFollow.setImageResource(R.drawable.party_followed);
		final int itemId = data.get(position).getItemId();
		// The second argument is 0 here and 1 in toNotFollow, which sends the opposite request.
		FollowGenerator gen = new FollowGenerator(mmAccount, 0);
		gen.sendRequest(toFollow.getContext(), new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes) obj;
				if (res.getErrorCode() != 0) {
					toFollow.setImageResource(R.drawable.party_follow);
				} else {
					if (isAt(position, itemId)) {
						MMPBMsg.MMNewHotspotRes.element.Builder builder=data.get(position).toBuilder();
						builder.setIsFollow(true);
						data.set(position, builder.build());
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				toFollow.setImageResource(R.drawable.party_follow);
			}

		});
	}

	/**
	 * Mirror of toFollow: shows the follow icon at once and clears the follow flag only on
	 * success. An error or failure restores the followed icon.
	 */
	private void toNotFollow(final ImageView toFollow,String mmAccount,final int position) {
		toFollow.setImageResource(R.drawable.party_follow);
		final int itemId = data.get(position).getItemId();
		FollowGenerator gen = new FollowGenerator(mmAccount, 1);
		gen.sendRequest(toFollow.getContext(), new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes) obj;
				if (res.getErrorCode() != 0) {
					toFollow.setImageResource(R.drawable.party_followed);
				} else if (isAt(position, itemId)) {
					MMPBMsg.MMNewHotspotRes.element.Builder builder=data.get(position).toBuilder();
					builder.setIsFollow(false);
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

	// The list may have been reloaded while a request was on its way; the row still at this
	// position must be the one that was tapped.
	private boolean isAt(int position, int itemId) {
		// For example, if the list was reloaded to 5 rows while a reply for position 7 was
		// pending, the reply is dropped. If position 2 now holds a different item id, it is
		// dropped as well.
		return position < data.size() && data.get(position).getItemId() == itemId;
	}

	/**
	 * Sets the like flag and adds delta to the stored count, but only if the row still holds the
	 * same item. The like callbacks use it for rollback: a count raised from 4 to 5 drops back to
	 * 4 when delta is -1.
	 */
	private void setLike(int position, int itemId, boolean isLike, int delta) {
		if (isAt(position, itemId)) {
			MMPBMsg.MMNewHotspotRes.element.Builder builder = data.get(position).toBuilder();
			builder.setIsLike(isLike);
			builder.setTotalLikes(data.get(position).getTotalLikes() + delta);
			data.set(position, builder.build());
			notifyDataSetChanged();
		}
	}

	// Updates the like state locally first and reverts it if the server reports an error.
	private void toLike(final TextView likeLabel, String actionId,final int position) {
		// No isAt check is needed here, because onClick has just read this position from the
		// current list. The count goes up by one before any reply arrives.
		MMPBMsg.MMNewHotspotRes.element.Builder builder=data.get(position).toBuilder();
		builder.setIsLike(true);
		builder.setTotalLikes(data.get(position).getTotalLikes()+1);
		final int itemId = data.get(position).getItemId();
		data.set(position, builder.build());
		
		notifyDataSetChanged();
		// The first argument is 0 here and 1 in toNotLike, which sends the opposite request for
		// the same item id.
		AlbumLikeGenerator gen = new AlbumLikeGenerator(0, actionId);
		gen.sendRequest(likeLabel.getContext(), new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMLikeRes res = (MMPBMsg.MMLikeRes) obj;
				// A nonzero error code rolls back the optimistic change without a toast; only
				// transport failures show one.
				if (res.getErrorCode() != 0) {
					setLike(position, itemId, false, -1);
				}
			}

			// A transport failure restores the like state and shows a toast with the code and
			// message.
			@Override
			public void onFailue(int code, String msg) {
				setLike(position, itemId, false, -1);
				Toast.makeText(likeLabel.getContext(), "点赞失败[" + code + "]:" + msg,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Mirror of toLike: clears the flag and lowers the count at once. An error code or transport
	 * failure restores the flag and adds the one back, for example 5 to 4, then back to 5.
	 */
	private void toNotLike(final TextView likeLabel, String actionId,final int position) {
		MMPBMsg.MMNewHotspotRes.element.Builder builder=data.get(position).toBuilder();
		builder.setIsLike(false);
		builder.setTotalLikes(data.get(position).getTotalLikes()-1);
		final int itemId = data.get(position).getItemId();
		data.set(position, builder.build());
		
		notifyDataSetChanged();
		AlbumLikeGenerator gen = new AlbumLikeGenerator(1, actionId);
		gen.sendRequest(likeLabel.getContext(), new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMLikeRes res = (MMPBMsg.MMLikeRes) obj;
				if (res.getErrorCode() != 0) {
					setLike(position, itemId, true, 1);
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				setLike(position, itemId, true, 1);
				Toast.makeText(likeLabel.getContext(), "操作失败[" + code + "]:" + msg,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The tap is routed by view id. Position tags are stored as Integer and parsed back from
		// their string form.
		if (v.getId() == R.id.cite_btn) {
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewHotspotRes.element element = data.get(position);
			if (element.getIsFollow()) {
				toNotFollow((ImageView) v, element.getUser().getMmAccount(),position);
			} else {
				toFollow((ImageView) v, element.getUser().getMmAccount(),position);
			}
		} else if (v.getId() == R.id.invite) {
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewHotspotRes.element element = data.get(position);
			// Type 0 opens the new-portrait invite with the owner user, type 1 opens invite
			// details by action id, and type 2 opens the party home. For type 2 the action id is
			// parsed as an int, so a non-numeric id throws NumberFormatException. Other types do
			// nothing.
			if(element.getType()==0){
				Intent intent = new Intent(v.getContext(),
						InviteNewPortrayActivity.class);
				intent.putExtra("owner", element.getUser());
				v.getContext().startActivity(intent);
			}else if(element.getType()==1){
				Intent intent = new Intent(v.getContext(),
						InviteDetailActivity.class);
				intent.putExtra("actionId", element.getActionId());
				v.getContext().startActivity(intent);
			}else if(element.getType()==2){
				Intent intent = new Intent(v.getContext(),
						PartyHomeActivity.class);
				intent.putExtra("partyId", Integer.parseInt(element.getActionId()));
				v.getContext().startActivity(intent);
			}
		} else if (v.getId() == R.id.image) {
			MMPBMsg.MMNewHotspotRes.element ele = (MMPBMsg.MMNewHotspotRes.element) v.getTag();
			// Same routing as invite, except that type 0 opens the portrait detail screen by
			// action id.
			if(ele.getType()==0){
		        Intent intent = new Intent(v.getContext(),
		        		PortrayDetailActivity.class);
		        intent.putExtra("actionId", ele.getActionId());
		        v.getContext().startActivity(intent);
			}else if(ele.getType()==1){
				Intent intent = new Intent(v.getContext(),
						InviteDetailActivity.class);
				intent.putExtra("actionId", ele.getActionId());
				v.getContext().startActivity(intent);
			}else if(ele.getType()==2){
				Intent intent = new Intent(v.getContext(),
						PartyHomeActivity.class);
				intent.putExtra("partyId", Integer.parseInt(ele.getActionId()));
				v.getContext().startActivity(intent);
			}
		} else if(v.getId() == R.id.comment){
			// Opens the comment list with the element's comment-list id, the owner's account and
			// its image info.
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewHotspotRes.element element = data.get(position);
			Intent intent = new Intent(v.getContext(),
					CommentListActivity.class);
			intent.putExtra("id", element.getCommentListId());
			intent.putExtra("account", element.getUser().getMmAccount());
			intent.putExtra("image", element.getImageInfo());
			v.getContext().startActivity(intent);
		} else if (v.getId() == R.id.like) {
			// Toggles against the current like flag. The item id, converted to a string, is sent
			// as the action id.
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.MMNewHotspotRes.element ele = data.get(position);
			if (ele.getIsLike()) {
				toNotLike((TextView) v, ele.getItemId()+"",position);
			} else {
				toLike((TextView) v, ele.getItemId()+"",position);
			}
		}else if(v.getId() == R.id.chat){
			// Starts a chat with the user object that getView stored in this view's tag.
			MMPBMsg.MMSimpleUserInfo user=(MMPBMsg.MMSimpleUserInfo)v.getTag();
			Intent intent = new Intent(v.getContext(),
					ChatRoomActivity.class);
			intent.putExtra("user", user);
			v.getContext().startActivity(intent);
		}
	}
}
