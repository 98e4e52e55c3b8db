/*
 * Binds broadcast records into rows: param5 gives the image shown on the row, param1 the body as a
 * MultiData of text (type 1) or voice (type 2), and param4 the user whose name and head are shown.
 * setData appends to the existing list. A voice file missing from the cache is downloaded during
 * getView before its button is bound. Tapping the voice button plays the cached file; tapping the
 * image opens CommentListActivity for that action id when a user is signed in.
 */
package com.evnoren.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.CommentListActivity;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageCommentAdapter extends BaseAdapter implements View.OnClickListener {
	private List<MMPBMsg.MMServiceToGWBroadcastData> data;
	private LayoutInflater mInflater;
	private String tag;

	public MessageCommentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		tag = context.toString();
	}

	public void setData(List<MMPBMsg.MMServiceToGWBroadcastData> data) {
		if (null == this.data) {
			this.data = new ArrayList<MMPBMsg.MMServiceToGWBroadcastData>();
		}
		// Appends after the existing rows; nothing in this adapter removes entries.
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

	public MMPBMsg.MMSimpleUserInfo getReplyUser(int position) {
		if (data == null) {
			return null;
		} else {
			try {
				// Parses param4 as a user; returns null when no data is set or parsing fails, and
				// throws if position is out of range.
				return MMPBMsg.MMSimpleUserInfo.parseFrom(data.get(position).getParam4());
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_comment_item, null);
			holder = new ViewHolder();
			holder.head = (HttpImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.image = (AlbumImageView) convertView.findViewById(R.id.image);
			holder.voiceBtn = (ImageView) convertView.findViewById(R.id.voiceBtn);
			// Listeners are set once per inflated row; each bind only updates the tags they read.
			holder.voiceBtn.setOnClickListener(this);
			holder.image.setOnClickListener(this);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		MMPBMsg.MMServiceToGWBroadcastData msg = data.get(position);
		MMPBMsg.MMImageInfo image = msg.getParam5();
		String url = HttpUrls.getImageUrl(image, 100);
		// The plain tag holds the action id and tag_value the image info; onClick reads both to
		// open CommentListActivity.
		holder.image.setTag(msg.getActionId());
		holder.image.setTag(R.id.tag_value, image);
		ImageHandler.getInstance().setImageResource(url, 0, holder.image, tag, 100, false, true);
		if (msg.hasParam1()) {
			try {
				// param1 is a string, turned back into bytes as UTF-8 before parsing. A parse
				// failure clears the content text and hides the voice button.
				MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(ByteString.copyFromUtf8(msg.getParam1()));
				if (multi.getType() == 1) {
					holder.content.setVisibility(View.VISIBLE);
					holder.voiceBtn.setVisibility(View.GONE);
					holder.content.setText(multi.getData().toStringUtf8());
				}  else if (multi.getType() == 2) {
					holder.content.setVisibility(View.GONE);
					holder.voiceBtn.setVisibility(View.VISIBLE);
					String filename = multi.getData().toStringUtf8();
					// The cache is looked up by name. Only when the file is absent and the name
					// has no ".." segment is it fetched from the chat file server into that same
					// path.
					String path = FileUtils.getCachePath(filename);
					File file = new File(path);
					if(!file.exists() && hasNoParentSegment(filename)){
						String voiceurl = "http://fs0.chatfiles.example" + filename;
						ImageHandler.getInstance().downloadFile(voiceurl, path, null);
					}
					// Set whether or not the file is present yet; onClick plays from this path.
					holder.voiceBtn.setTag(path);
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				holder.content.setText("");
				holder.voiceBtn.setVisibility(View.GONE);
			}
		}
		if (msg.hasParam4()) {
			try {
				// param4 supplies the shown name and head image; a parse failure is only logged.
				MMPBMsg.MMSimpleUserInfo user = MMPBMsg.MMSimpleUserInfo.parseFrom(msg.getParam4());
				holder.name.setText(user.getNickname());
				String headurl = HttpUrls.getImageUrl(user.getHeader(), 0);
				ImageHandler.getInstance().setImageResource(headurl, 0, holder.head, tag, 100, true, false);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Splits on both forward and back slashes and rejects any segment exactly equal to "..". For
	 * example "v/../x.mp3" gives v, .., x.mp3 and returns false, while "v/x.mp3" returns true.
	 */
	private static boolean hasNoParentSegment(String filename) {
		for (String part : filename.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.voiceBtn){
			String path = v.getTag().toString();
			VoicePlayer.playLocalMp3(v, path);
		}else  if(v.getId()==R.id.image){
			// Without an enabled user session the image tap does nothing.
			if(MengApplication.isUserEnable()){
				String actionId = v.getTag().toString();
				Intent intent = new Intent(v.getContext(), CommentListActivity.class);
				intent.putExtra("id", actionId);
				intent.putExtra("account", MengApplication.getMMAccount());
				MMPBMsg.MMImageInfo image = (MMPBMsg.MMImageInfo)v.getTag(R.id.tag_value);
				if(image!=null){
					intent.putExtra("image", image);
				}
				v.getContext().startActivity(intent);
			}
		}
	}

	class ViewHolder {
		HttpImageView head;
		TextView name, content;
		AlbumImageView image;
		ImageView voiceBtn;
	}
}
