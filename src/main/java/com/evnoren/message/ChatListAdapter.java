/*
 * Binds chat messages into a two-sided list: a message whose sender account equals the signed-in
 * account is drawn in the "me" layout, and any other message in the "other" layout. Type 1
 * messages show text with emoji spans, type 2 a voice bubble sized by its duration, and type 3 an
 * image. Text spans and own-image bitmaps are cached by row position, and voice durations by file
 * path. For that reason setData, which prepends a batch, must drop the position caches, while
 * addData, which appends, can keep them. Taps open images in an external viewer, play voice files
 * or open the sender's zone, and close releases the cached bitmaps.
 */
package com.evnoren.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.ui.UserZoneActivity;
import com.evnoren.utils.EmosTools;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.Tools;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.HttpImageView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<MMPBMsg.MMMsgForward> data;
	private LayoutInflater mInflater;
	/**
	 * Soft references to bitmaps decoded for the user's own image messages, keyed by row position.
	 * The VM may clear them under memory pressure, so getView checks each one before reuse.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> caches;
	/**
	 * Emoji-processed text for type 1 messages, keyed by row position so filterEmoji runs once per
	 * row.
	 */
	private HashMap<Integer, CharSequence> spans;
	/**
	 * Voice durations keyed by absolute file path; path keys stay valid when rows shift, so
	 * setData leaves this map alone.
	 */
	private HashMap<String, Integer> durations;
	private String tag;

	@SuppressLint("UseSparseArrays")
	public ChatListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// Passed with every ImageHandler request this adapter makes.
		tag = context.toString();
		caches = new HashMap<Integer, SoftReference<Bitmap>>();
		spans = new HashMap<Integer, CharSequence>();
		durations = new HashMap<String, Integer>();
	}

	public void setData(List<MMPBMsg.MMMsgForward> data) {
		if (null == this.data) {
			this.data = new ArrayList<MMPBMsg.MMMsgForward>();
		}
		// Inserted at the front, so a batch given here appears above the rows already shown.
		// The row caches are by position, so they are dropped.
		this.data.addAll(0, data);
		spans.clear();
		caches.clear();
		notifyDataSetChanged();
	}

	public void addData(MMPBMsg.MMMsgForward data) {
		if (null == this.data) {
			this.data = new ArrayList<MMPBMsg.MMMsgForward>();
		}
		// Appending leaves existing positions unchanged, so the spans and caches entries stay
		// correct and are not cleared here.
		this.data.add(data);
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
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.chat_item, null);
			holder = new ViewHolder();
			holder.otherLayout = convertView.findViewById(R.id.otherLayout);
			holder.meLayout = convertView.findViewById(R.id.meLayout);
			holder.otherHead = (HttpImageView) convertView.findViewById(R.id.otherHead);
			holder.otherMsg = (TextView) convertView.findViewById(R.id.otherMsg);
			holder.otherImage = (HttpImageView) convertView.findViewById(R.id.otherImage);
			holder.meHead = (HttpImageView) convertView.findViewById(R.id.meHead);
			holder.meMsg = (TextView) convertView.findViewById(R.id.meMsg);
			holder.meImage = (HttpImageView) convertView.findViewById(R.id.meImage);
			holder.meContentBg = convertView.findViewById(R.id.meContentBg);
			holder.otherContentBg = convertView.findViewById(R.id.otherContentBg);
			holder.meVoice = (ImageView) convertView.findViewById(R.id.meVoice);
			holder.otherVoice = (ImageView) convertView.findViewById(R.id.otherVoice);
			// Only the other side's head is clickable; its tag holds the sender's account for
			// onClick.
			holder.otherHead.setOnClickListener(this);
			holder.meVoiceDuration = (TextView) convertView.findViewById(R.id.meVoiceDuration);
			holder.otherVoiceDuration = (TextView) convertView.findViewById(R.id.otherVoiceDuration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MMPBMsg.MMMsgForward msg = data.get(position);
		if (msg != null) {
			MMPBMsg.MMSimpleUserInfo from = msg.getFromUser();
			// The own-message test needs an enabled user session and an exact account match;
			// anything else is drawn as someone else's message.
			if (MengApplication.isUserEnable() && from.getMmAccount().equals(MengApplication.getMMAccount())) {
				holder.meLayout.setVisibility(View.VISIBLE);
				holder.otherLayout.setVisibility(View.GONE);
				holder.meContentBg.setBackgroundResource(R.drawable.bubble_me);
				if (from.hasHeader()) {
					ImageHandler.getInstance().setImageResource(HttpUrls.getImageUrl(from.getHeader(), 0), 0, holder.meHead, tag, 100, true);
				}
				// Reset before the type switch so a recycled row does not keep a previous
				// message's image or click target.
				holder.meImage.setImageBitmap(null);
				holder.meImage.setTag(null);
				switch (msg.getType()) {
				case 1:
					holder.meImage.setVisibility(View.GONE);
					holder.meMsg.setVisibility(View.VISIBLE);
					holder.meVoice.setVisibility(View.GONE);
					holder.meVoiceDuration.setVisibility(View.GONE);
					CharSequence cs = spans.get(position);
					if (null == cs) {
						cs = EmosTools.filterEmoji(holder.meMsg.getContext(), msg.getData().toStringUtf8());
						spans.put(position, cs);
					}
					holder.meMsg.setText(cs);
					break;
				case 2:
					holder.meVoice.setVisibility(View.VISIBLE);
					holder.meMsg.setVisibility(View.GONE);
					holder.meImage.setVisibility(View.GONE);
					holder.meVoiceDuration.setVisibility(View.VISIBLE);
					// The tag_value tag holds the bare file name; onClick rebuilds the full path
					// from it under FileUtils.getCacheDir(), the same way as here.
					holder.meVoice.setTag(R.id.tag_value, msg.getData().toStringUtf8());
					String path = new File(FileUtils.getCacheDir(), msg.getData().toStringUtf8()).getAbsolutePath();
					int duration;
					if (durations.containsKey(path)) {
						duration = durations.get(path);
					} else {
						// Measured once per path and cached, since getView runs again whenever a
						// row is rebound.
						duration = VoicePlayer.getDuration(convertView.getContext(), path);
						durations.put(path, duration);
					}
					// The number is followed by a double-prime mark, so 5 shows as 5″.
					holder.meVoiceDuration.setText(duration + "″");
					createLayoutParams(holder.meVoice, duration);
					holder.meVoice.setOnClickListener(this);
					break;
				case 3:
					holder.meImage.setVisibility(View.VISIBLE);
					holder.meMsg.setVisibility(View.GONE);
					holder.meVoice.setVisibility(View.GONE);
					holder.meVoiceDuration.setVisibility(View.GONE);
					if (null != msg.getData()) {
						// The cached bitmap is reused only if the soft reference still holds one
						// that close has not recycled; otherwise the file is decoded again and
						// cached.
						if (null != caches.get(position) && null != caches.get(position).get() && !caches.get(position).get().isRecycled()) {
							// the tag was cleared above, so the cached image needs it again to stay clickable
							holder.meImage.setTag(new File(FileUtils.getCacheDir(), msg.getData().toStringUtf8()).getAbsolutePath());
							holder.meImage.setOnClickListener(this);
							holder.meImage.setImageBitmap(caches.get(position).get());
						} else {
							String filename = msg.getData().toStringUtf8();
							// Own images are read from the local cache dir, not the network; the
							// file name comes from the message data.
							Bitmap bmp = BitmapFactory.decodeFile(new File(FileUtils.getCacheDir(), filename).getAbsolutePath());
							holder.meImage.setTag(new File(FileUtils.getCacheDir(), filename).getAbsolutePath());
							holder.meImage.setOnClickListener(this);
							holder.meImage.setImageBitmap(bmp);
							caches.put(position, new SoftReference<Bitmap>(bmp));
						}
					} else {
						holder.meImage.setImageBitmap(null);
					}
					break;
				}
			} else {
				holder.meLayout.setVisibility(View.GONE);
				holder.otherLayout.setVisibility(View.VISIBLE);
				holder.otherContentBg.setBackgroundResource(R.drawable.bubble_other);
				// Read by onClick to open this sender's UserZoneActivity.
				holder.otherHead.setTag(from.getMmAccount());
				if (from.hasHeader()) {
					ImageHandler.getInstance().setImageResource(HttpUrls.getImageUrl(from.getHeader(), 0), 0, holder.otherHead, tag, 100, true);
				}
				holder.otherImage.setImageBitmap(null);
				holder.otherImage.setTag(null);
				switch (msg.getType()) {
				case 1:
					holder.otherImage.setVisibility(View.GONE);
					holder.otherMsg.setVisibility(View.VISIBLE);
					holder.otherVoice.setVisibility(View.GONE);
					holder.otherVoiceDuration.setVisibility(View.GONE);
					CharSequence cs = spans.get(position);
					if (null == cs) {
						cs = EmosTools.filterEmoji(holder.otherMsg.getContext(), msg.getData().toStringUtf8());
						spans.put(position, cs);
					}
					holder.otherMsg.setText(cs, TextView.BufferType.SPANNABLE);
					break;
				case 2:
					holder.otherMsg.setVisibility(View.GONE);
					holder.otherImage.setVisibility(View.GONE);
					holder.otherVoice.setVisibility(View.VISIBLE);
					holder.otherVoiceDuration.setVisibility(View.VISIBLE);
					holder.otherVoice.setTag(R.id.tag_value, msg.getData().toStringUtf8());
					// Received voice files resolve through FileUtils.getCachePath, unlike own
					// voice files above; onClick uses the same rule and plays only when the file
					// exists.
					String path = FileUtils.getCachePath(msg.getData().toStringUtf8());
					int duration;
					if (durations.containsKey(path)) {
						duration = durations.get(path);
					} else {
						duration = VoicePlayer.getDuration(convertView.getContext(), path);
						durations.put(path, duration);
					}
					holder.otherVoiceDuration.setText(duration + "″");
					createLayoutParams(holder.otherVoice, duration);
					holder.otherVoice.setOnClickListener(this);
					break;
				case 3:
					holder.otherImage.setVisibility(View.VISIBLE);
					holder.otherMsg.setVisibility(View.GONE);
					holder.otherVoice.setVisibility(View.GONE);
					holder.otherVoiceDuration.setVisibility(View.GONE);
					if (null != msg.getData()) {
						String url = msg.getData().toStringUtf8();
						// The tag holds the full download URL; onClick turns it into
						// ImageHandler's cache path to open the local copy.
						holder.otherImage.setTag(HttpUrls.CHAT_DOWNLOAD_URL + url);
						holder.otherImage.setOnClickListener(this);
						ImageHandler.getInstance().setImageResource(HttpUrls.CHAT_DOWNLOAD_URL + url, 0, holder.otherImage, tag, 360);
					} else {
						holder.otherImage.setImageBitmap(null);
					}
					break;
				}
			}
		}

		return convertView;
	}

	// width grows with the voice duration, from 120px up to 60% of the screen
	private void createLayoutParams(View voiceView, int duration) {
		// Width grows linearly with duration: at 1 it is 120, and at 60 it reaches 0.6 ×
		// screen_width. With screen_width 1000 the top is 600, so duration 31 gives (600 − 120) ×
		// 30 / 59 + 120 ≈ 364.
		int length = (int) ((MengApplication.screen_width * 0.6F - 120) * (duration - 1) / 59.0F + 120);
		// Durations above 60 would exceed the cap: 90 with width 1000 gives about 844, which is
		// clamped to 600.
		if (length > MengApplication.screen_width * 0.6F) {
			length = (int) (MengApplication.screen_width * 0.6F);
		}
		// The height fills the parent, and the 10dp left margin is converted to pixels with
		// Tools.dip2px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(length, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = Tools.dip2px(voiceView.getContext(), 10);
		voiceView.setLayoutParams(params);
	}

	/**
	 * Recycles every cached bitmap still held and empties the map; after this, getView decodes own
	 * images again instead of reusing recycled ones.
	 */
	public void close() {
		if (null != caches) {
			for (Integer key : caches.keySet()) {
				if (null != caches.get(key) && null != caches.get(key).get() && !caches.get(key).get().isRecycled()) {
					caches.get(key).get().recycle();
				}
			}
			caches.clear();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.meImage || v.getId() == R.id.otherImage) {
			Object tag = v.getTag();
			if (null != tag) {
				if (v.getId() == R.id.meImage) {
					String path = v.getTag().toString();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(path));
					intent.setDataAndType(uri, "image/*");
					v.getContext().startActivity(intent);
				} else if (v.getId() == R.id.otherImage) {
					String url = v.getTag().toString();
					String path = ImageHandler.getInstance().genImageCachePath(url);
					// The suffix carries the same 360 that getView passes to setImageResource for
					// received images.
					path += "_360_decoded";
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
		            Uri uri = Uri.fromFile(new File(path));
		            intent.setDataAndType(uri, "image/*");
		            v.getContext().startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.otherHead) {
			String account = v.getTag().toString();
			Intent intent = new Intent(v.getContext(), UserZoneActivity.class);
			intent.putExtra("actionId", account);
			v.getContext().startActivity(intent);
		} else if (v.getId() == R.id.meVoice) {
			// The tag_value tag holds the file name set in getView; the full path is rebuilt the
			// same way as when the duration was read.
			String filename = v.getTag(R.id.tag_value).toString();
			String path = new File(FileUtils.getCacheDir(), filename).getAbsolutePath();
			VoicePlayer.playLocalMp3(v, path);
		} else if (v.getId() == R.id.otherVoice) {
			String filename = v.getTag(R.id.tag_value).toString();
			String path = FileUtils.getCachePath(filename);
			File file = new File(path);
			// A received voice file that is not yet on disk makes the tap do nothing.
			if (file.exists()) {
				VoicePlayer.playLocalMp3(v, path);
			}
		}
	}

	/**
	 * Row views are looked up once per inflated row and reused through the row's tag.
	 */
	class ViewHolder {
		HttpImageView meHead, otherHead;
		View otherLayout, meLayout;
		TextView otherMsg, meMsg, otherVoiceDuration, meVoiceDuration;
		HttpImageView meImage, otherImage;
		ImageView meVoice, otherVoice;
		View meContentBg, otherContentBg;
	}
}
