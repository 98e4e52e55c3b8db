/*
 * List adapter for a user's albums, where each item is a serialized AlubmListData that is parsed
 * again on every getView. setData appends to the existing list rather than replacing it, so a
 * paging caller adds each page and calls clearData to start over. Each row shows the image, name,
 * update time and counts, plus an optional titler line and description. The charm and diamond
 * gains appear only when the account from setAccount matches the logged-in account.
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
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.TimeTools;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.VoiceView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.util.ArrayList;
import java.util.List;

public class UserPortrayListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<ByteString> data;
	/**
	 * Filled in order with total photos, total comments and total likes, one per line.
	 */
	private final String count_label = "作品数量：%d\n评论数量：%d\n收到的赞：%d";
	/**
	 * HTML template; the %s owner name is rendered in the given color through Html.fromHtml.
	 */
	private final String titlerLabel = "目前由<font color='#fa83ec'>%s</font>冠名";
	private String account;
	private String tag;
	public UserPortrayListAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		// The context's string form tags this adapter's image loads in ImageHandler.
		tag = context.toString();
	}
	
	/**
	 * Empties the list without notifying, so the visible rows change only on the next setData or
	 * notify call.
	 */
	public void clearData(){
		if(data != null){
			data.clear();
		}
	}
	
	public void setData(List<ByteString> data) {
		if(this.data == null){
			this.data = new ArrayList<ByteString>();
		}
		// Appends rather than replaces; two pages of 20 items give 40 rows, and repeated items are
		// not filtered.
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void setAccount(String account) {
		this.account = account;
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
			convertView = mInflater.inflate(R.layout.album_list_item, null);
			holder = new ViewHolder();
			holder.image = (AlbumImageView)convertView.findViewById(R.id.image);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.countInfo = (TextView)convertView.findViewById(R.id.countInfo);
			holder.description = (VoiceView)convertView.findViewById(R.id.description);
			holder.charm = (TextView)convertView.findViewById(R.id.charm);
			holder.diamonds = (TextView)convertView.findViewById(R.id.diamonds);
			holder.titler = (TextView)convertView.findViewById(R.id.titler);
			holder.gainLabel = convertView.findViewById(R.id.gainLabel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MMPBMsg.AlubmListData album = null;
		try {
			// When the bytes fail to parse, album stays null and the recycled view keeps its
			// previous row's content.
			album = MMPBMsg.AlubmListData.parseFrom(data.get(position));
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		if(album != null){
			holder.time.setText(TimeTools.getFeedTimeLabel(album.getUpdatedTimestamp()));
			// The old bitmap is cleared first so an album without an image does not show a
			// recycled row's picture.
			holder.image.setImageBitmap(null);
			if(album.hasImage()){
				String url = HttpUrls.getImageUrl(album.getImage(), 360);
				ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag);
			}
			// An owner name that is only whitespace counts as absent and hides the titler line.
			if(album.hasOwnerName() && album.getOwnerName().trim().length() > 0){
				holder.titler.setVisibility(View.VISIBLE);
				holder.titler.setText(Html.fromHtml(String.format(titlerLabel, album.getOwnerName())));
			}else{
				holder.titler.setVisibility(View.GONE);
			}
			holder.name.setText(album.getAlbumName());
			holder.countInfo.setText(String.format(count_label, album.getTotalPhotos(),album.getAlbumTotalComments(),album.getAlbumTotalLikes()));
			// Hidden by default and shown only after the description parses, so a failed parse
			// leaves it hidden.
			holder.description.setVisibility(View.GONE);
			if(album.hasDesc()){
				try {
					// The desc string is turned into UTF-8 bytes, and those bytes are parsed as a
					// MultiData message.
					MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(ByteString.copyFromUtf8(album.getDesc()));
					holder.description.setData(multi);
					holder.description.setVisibility(View.VISIBLE);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
			// Charm, diamond and gain label are shown only when viewing the logged-in user's own
			// album list.
			if(MengApplication.isUserEnable() && account.equals(MengApplication.getMMAccount())){
				holder.charm.setVisibility(View.VISIBLE);
				holder.diamonds.setVisibility(View.VISIBLE);
				holder.gainLabel.setVisibility(View.VISIBLE);
				holder.charm.setText("魅力 +"+album.getTotalCharming());
				holder.diamonds.setText("钻石 +"+album.getTotalDiamonds());
			}else{
				holder.charm.setVisibility(View.GONE);
				holder.diamonds.setVisibility(View.GONE);
				holder.gainLabel.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		AlbumImageView image;
		TextView name;
		TextView time;
		TextView countInfo;
		VoiceView description;
		TextView charm;
		TextView diamonds;
		TextView titler;
		View gainLabel;
	}
	
}
