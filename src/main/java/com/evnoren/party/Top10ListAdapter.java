/*
 * Binds a list of party entries, each row showing the owner's profile, the entry image, a
 * description, and vote and comment counts. The adapter is its own click handler for the follow
 * and vote buttons, while share and comment-count clicks go to the listener from
 * setOnClickListener. A follow toggle swaps the icon at once, sends the request, puts the icon
 * back on error, and on success replaces the entry in data with a rebuilt copy. The vote button
 * either opens the vote dialog or the supporter list, as chosen at bind time from login state,
 * ownership and status. setShowRank picks rank icons for the top three or a text place label for
 * every row.
 */
package com.evnoren.party;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.FollowGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.ui.PartySupportListActivity;
import com.evnoren.utils.ConstellationUtils;
import com.evnoren.utils.VoteDialogTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HeadImageView;
import com.evnoren.views.NickTextView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Top10ListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Icons for places 1 to 3, indexed directly by list position when showRank is set.
	 */
	private int[] ranks = {R.drawable.party_no_1,R.drawable.party_no_2_l,R.drawable.party_no_3_l};
	private List<MMPBMsg.AttendedInfo> data;
	private LayoutInflater mInflater;
	private Drawable maleDraw;
	private Drawable femaleDraw;
	private Drawable otherGenderDraw;
	private String tag;
	private boolean showRank;
	private VoteDialogTools voteTools;
	private View.OnClickListener clicklistener;
	/**
	 * A value of 2 binds the vote button disabled with the vote-over image for other users'
	 * entries.
	 */
	private int status;

	public Top10ListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
		maleDraw = context.getResources().getDrawable(
				R.drawable.male);
		femaleDraw = context.getResources().getDrawable(
				R.drawable.female);
		otherGenderDraw = context.getResources().getDrawable(
				R.drawable.unisex);
		// A single dialog helper is reused for every vote click.
		voteTools = new VoteDialogTools(context);
	}
	
	/**
	 * Notifies so rows rebind their vote buttons with the new status.
	 */
	public void setStatus(int status) {
		this.status = status;
		notifyDataSetChanged();
	}
	
	/**
	 * No notify here, so the change shows only on the next rebinding.
	 */
	public void setShowRank(boolean showRank) {
		this.showRank = showRank;
	}
	
	/**
	 * Appends to what is held; clear does not notify, so a clear followed by setData refreshes
	 * once.
	 */
	public void setData(List<MMPBMsg.AttendedInfo> data) {
		if(this.data == null) {
			this.data = new ArrayList<MMPBMsg.AttendedInfo>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Notifies because share and comment-count buttons receive this listener only while rows are
	 * bound.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clicklistener = clickListener;
		notifyDataSetChanged();
	}
	
	public void clear() {
		if(data != null) {
			data.clear();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.party_top_10_item, null);
			holder = new ViewHolder();
			holder.head = (HeadImageView) convertView.findViewById(R.id.head);
			holder.name = (NickTextView) convertView.findViewById(R.id.name);
			holder.cite_btn = (ImageView) convertView.findViewById(R.id.cite_btn);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.constellation = (TextView) convertView.findViewById(R.id.constellation);
			holder.local = (TextView) convertView.findViewById(R.id.local);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.image);
			holder.rank_icon = (ImageView) convertView.findViewById(R.id.rank_icon);
			holder.content = (VoiceView) convertView.findViewById(R.id.content);
			holder.vote = (ImageView) convertView.findViewById(R.id.vote);
			holder.voteCount = (TextView) convertView.findViewById(R.id.voteCount);
			holder.shareBtn = (ImageView) convertView.findViewById(R.id.shareBtn);
			holder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
			holder.rankLabel = (TextView) convertView.findViewById(R.id.rankLabel);
			// These two are set once at inflation because onClick below handles both by view id;
			// their tags are refreshed at each bind.
			holder.cite_btn.setOnClickListener(this);
			holder.vote.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MMPBMsg.AttendedInfo attend = data.get(position);
		holder.head.setImage(attend.getOwner().getMmAccount(),attend.getOwner().getHeader());
		String url = HttpUrls.getImageUrl(attend.getInfo(), 360);
		// Clears the previous entry's picture on a reused row before the new image request.
		holder.image.setImageBitmap(null);
		ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag);
		holder.name.setText(attend.getOwner().getNickname());
		holder.name.setSex(attend.getOwner().getGender());
		holder.age.setText(attend.getOwner().getAge() + "岁");
		if(attend.getOwner().hasCity() && attend.getOwner().getCity().trim().length() > 0) {
			holder.local.setVisibility(View.VISIBLE);
			holder.local.setText(attend.getOwner().getCity());
		} else {
			holder.local.setVisibility(View.GONE);
		}
		// Gender 0, 1 and 2 pick the female, male and unisex icons; any other value leaves
		// whatever icon the reused view had.
		switch (attend.getOwner().getGender()) {
		case 0:
			holder.age
					.setCompoundDrawablesWithIntrinsicBounds(
							femaleDraw,
							null, null, null);
			break;
		case 1:
			holder.age
					.setCompoundDrawablesWithIntrinsicBounds(
							maleDraw, null, null,
							null);
			break;
		case 2:
			holder.age
					.setCompoundDrawablesWithIntrinsicBounds(
							otherGenderDraw,
							null, null,
							null);
			break;
		}
		// ConstellationUtils maps the horoscope string to a drawable resource id, which is loaded
		// fresh for each bind.
		Drawable horoleft = convertView.getContext().getResources().getDrawable(ConstellationUtils.getConstellationRes(attend.getOwner().getHoroscope()));
		holder.constellation.setCompoundDrawablesWithIntrinsicBounds(horoleft, null, null, null);
		holder.constellation.setText(attend.getOwner().getHoroscope());
		if(attend.getOwner().hasCity() && attend.getOwner().getCity().trim().length() > 0) {
			holder.local.setVisibility(View.VISIBLE);
			holder.local.setText(attend.getOwner().getCity());
		} else {
			holder.local.setVisibility(View.GONE);
		}
		if(showRank) {
			holder.rankLabel.setVisibility(View.GONE);
			// Only positions 0 to 2 have an entry in ranks; later rows hide the icon.
			if(position < 3) {
				holder.rank_icon.setVisibility(View.VISIBLE);
				holder.rank_icon.setImageResource(ranks[position]);
			} else {
				holder.rank_icon.setVisibility(View.GONE);
			}
		} else {
			holder.rank_icon.setVisibility(View.GONE);
			holder.rankLabel.setVisibility(View.VISIBLE);
			// Without showRank the place comes from the entry's own rank, e.g. rank 12 shows
			// "第12名".
			holder.rankLabel.setText(String.format("第%d名", attend.getRank()));
		}
		
		// Clears old content first; if parsing the description fails, the view stays visible but
		// empty.
		holder.content.clear();
		if(attend.hasDesc()) {
			holder.content.setVisibility(View.VISIBLE);
			try {
				holder.content.setData(MMPBMsg.MultiData.parseFrom(attend.getDesc()));
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		} else {
			holder.content.setVisibility(View.GONE);
		}
		holder.shareBtn.setTag(attend);
		holder.shareBtn.setOnClickListener(clicklistener);
		holder.commentCount.setText(attend.getTotalComments()+"");
		holder.commentCount.setTag(attend);
		holder.commentCount.setOnClickListener(clicklistener);
		holder.voteCount.setText(attend.getTotalVotes() +"票");
		// Stored as an Integer and read back in onClick through toString and parseInt.
		holder.cite_btn.setTag(position);
		// The follow button shows only to a signed-in viewer looking at someone else's entry.
		if(MengApplication.isUserEnable()
				&& !attend.getOwner().getMmAccount().equals(MengApplication.getMMAccount())) {
			holder.cite_btn.setVisibility(View.VISIBLE);
			if(attend.getIsFollow()) {
				holder.cite_btn.setImageResource(R.drawable.party_followed);
			} else {
				holder.cite_btn.setImageResource(R.drawable.party_follow);
			}
		} else {
			holder.cite_btn.setVisibility(View.GONE);
		}
		// The plain tag holds the detail id and the tag_value key holds the click mode: 0 opens
		// the vote dialog, 1 the supporter list.
		holder.vote.setTag(attend.getPartyDetailId());
		
		// Signed-out viewers and the entry's owner get the supporter-list mode, still enabled.
		if(!MengApplication.isUserEnable()
				|| attend.getOwner().getMmAccount().equals(MengApplication.getMMAccount())) {
			holder.vote.setTag(R.id.tag_value,1);
			holder.vote.setEnabled(true);
			holder.vote.setImageResource(R.drawable.supporter);
		} else {
			// With status 2 the button is disabled and no mode is written.
			if(status == 2) {
				holder.vote.setEnabled(false);
				holder.vote.setImageResource(R.drawable.party_vote_over);
			} else {

				holder.vote.setEnabled(true);
				holder.vote.setTag(R.id.tag_value,0);
				holder.vote.setImageResource(R.drawable.party_vote);
			}
		}

		return convertView;
	}
	
	/**
	 * Sets the followed icon before the reply arrives; the callback reverts it on an error code or
	 * failure, or stores isFollow in data and rebinds on success.
	 */
	private void toFollow(final ImageView toFollow,String mmAccount,final int position) {
		toFollow.setImageResource(R.drawable.party_followed);
		// Differs from toNotFollow only in this second argument (0 here, 1 there) and in which
		// icon and flag each outcome sets.
		FollowGenerator gen = new FollowGenerator(mmAccount,0);
		gen.sendRequest(toFollow.getContext(), new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes) obj;
				if(res.getErrorCode() != 0) {
					toFollow.setImageResource(R.drawable.party_follow);
				} else {
					// AttendedInfo is an immutable protobuf message, so the flag changes through a
					// builder copy that replaces the element at the captured position.
					MMPBMsg.AttendedInfo.Builder builder = data.get(position).toBuilder();
					builder.setIsFollow(true);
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
	 * Mirror of toFollow: shows the unfollowed icon at once and restores the followed icon if the
	 * request fails.
	 */
	private void toNotFollow(final ImageView toFollow,String mmAccount,final int position) {
		toFollow.setImageResource(R.drawable.party_follow);
		FollowGenerator gen = new FollowGenerator(mmAccount,1);
		gen.sendRequest(toFollow.getContext(), new TcpCallback() {
			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMFollowRes res = (MMPBMsg.MMFollowRes) obj;
				if(res.getErrorCode() != 0) {
					toFollow.setImageResource(R.drawable.party_followed);
				} else {
					MMPBMsg.AttendedInfo.Builder builder = data.get(position).toBuilder();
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
	
	class ViewHolder {
		HeadImageView head;
		NickTextView name;
		ImageView cite_btn;
		TextView age;
		TextView local;
		TextView constellation;
		TextView rankLabel;
		VoiceView content;
		AlbumImageView image;
		ImageView rank_icon;
		TextView voteCount;
		ImageView vote;
		ImageView shareBtn;
		TextView commentCount;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.cite_btn) {
			// Position comes from the tag set at bind, so the entry read here matches the row that
			// was tapped.
			int position = Integer.parseInt(v.getTag().toString());
			MMPBMsg.AttendedInfo attend = data.get(position);
			if(attend.getIsFollow()) {
				toNotFollow((ImageView)v, attend.getOwner().getMmAccount(),position);
			} else {
				toFollow((ImageView)v, attend.getOwner().getMmAccount(),position);
			}
		} else if (v.getId() == R.id.vote) {
			// Example: a signed-in user's click on another user's entry has mode 0 and opens the
			// vote dialog for that entry's detail id; on their own entry mode 1 starts
			// PartySupportListActivity with it as "actionId".
			int type = Integer.parseInt(v.getTag(R.id.tag_value).toString());
			String actionId = v.getTag().toString();
			if(type == 0) {
				voteTools.show(actionId);
			} else {
				Intent intent = new Intent(v.getContext(),PartySupportListActivity.class);
				intent.putExtra("actionId", actionId);
				v.getContext().startActivity(intent);
			}
		}
	}
}
