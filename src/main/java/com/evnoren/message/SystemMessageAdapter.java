/*
 * Renders a list of system notifications, where each SystemMessage's type picks one of many row
 * layouts inside a single recycled item view. setData swaps the list and refreshes it. getView
 * inflates or reuses a row, then branches on the type to choose which sub-views show. It builds
 * most rows by filling a Chinese format template with nicknames, album or party titles and gift
 * details, then attaches MessageClickSpan ranges over the inserted names and titles so they can be
 * tapped. Several types first decode a protobuf payload from param4, and rows of type -1 act as
 * non-clickable section headers, while voice replies are cached to a local path stored as the
 * voice icon's tag, which onClick plays.
 */
package com.evnoren.message;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.entitys.SystemMessage;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.MessageClickSpan;
import com.evnoren.webs.ImageHandler;

import java.io.File;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Backing list set through setData and null until then, which getCount and getItem treat as
	 * empty. getView and isEnabled index it without that null check, so they rely on the list
	 * being asked for rows only while getCount is above zero.
	 */
	private List<SystemMessage> data;
	/**
	 * Created once in the constructor from the given Context and reused for every row inflation.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Message templates for album and invitation events. Each %s takes a nickname, title, gift
	 * name or unit, and each %d takes a gift quantity. The argument order in each String.format
	 * call below must match the placeholder order here, or a value lands in the wrong slot and the
	 * later indexOf lookup spans the wrong text.
	 */
	private final String invite_label = "%s赠送礼物%s%d%s，邀请你拍摄写真集《%s》";
	private final String my_invite_accpet_label = "%s应你邀请开始拍摄写真集《%s》";
	private final String all_invite_accpet_label = "%s开始拍摄写真集《%s》了！\n这是你期待的写真哦，记得前往支持一下！";
	private final String all_invite_consider_label = "%s正在考虑拍摄写真集《%s》！\n期待么？记得前往支持一下！";
	private final String my_invite_consider_label = "%s正在考虑拍摄写真集《%s》！\n恭喜你，获得了该写真集的冠名权！";
	private final String my_invite_reject_label = "你邀请%s拍摄《%s》被婉拒了。";
	private final String send_gift_respond_label = "你在%s的写真集《%s》中赠送礼物%s%d%s";
	private final String titler_album_lose_label = "在%s拍摄的写真集《%s》中\n%s赠送礼物“%s”%d%s\n击败了你，获得了拍摄冠名权！";
	private final String titler_consider_lose_label = "在%s考虑拍摄的写真集《%s》中\n%s赠送礼物“%s”%d%s\n击败了你，获得了拍摄冠名权！";
	private final String album_start_label = "%s正在拍摄写真集《%s》";
	private final String conside_start_label = "%s考虑拍摄写真集《%s》";
	private final String accpet_all_label = "%s开始拍摄写真集《%s》了！\n有兴趣么？记得前往支持一下！";
	private final String album_titler_change = "你正在拍摄的写真集《%s》中\n%s赠送%s%d%s\n打败了%s，获得了该写真的冠名权";
	private final String invite_titler_change = "你考虑拍摄的写真集《%s》中\n%s赠送%s%d%s\n打败了%s，获得了该写真的冠名权";
	private final String new_gift_label = "%s赠送%s%d%s希望你赶紧拍摄写真集《%s》";
	private final String new_gift_album_label = "%s赠送%s%d%s支持你拍摄的写真集《%s》";
	private final String first_titler_label = "%s\n赠送礼物：%s %d%s\n冠名了你拍摄的写真集《%s》";
	
	/**
	 * Templates for party events, filled from fields of the decoded party protobuf payloads rather
	 * than from the numbered params.
	 */
	private final String party_attend_label = "%s参加了自拍party：%s";
	private final String party_gain_vote_label = "你正在参加自拍party：%s\n%s为你的作品投了%d票";
	private final String party_vote_feedback_label = "自拍party：%s\n你为%s投了%d票\n%s回复你： %s";

	/**
	 * Templates for a title change broadcast to followers: the first is used when the payload mode
	 * is not 1, the second when it is 1.
	 */
	private final String album_titler_change_label = "%s  正在拍摄写真集《%s》\n%s 赠送%s%d%s\n击败%s，获得了本写真拍摄冠名权！";
	private final String invite_titler_change_label = "%s  正在考虑拍摄写真集《%s》\n%s 赠送%s%d%s\n击败%s，获得了本写真拍摄冠名权！";
	
	/**
	 * Only the inflater is kept from the context.
	 */
	public SystemMessageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list itself, so later edits the caller makes to that same list appear
	 * only after another notifyDataSetChanged.
	 */
	public void setData(List<SystemMessage> data) {
		this.data = data;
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
	
	/**
	 * Caches a row's child views so a recycled row skips repeated findViewById lookups; one holder
	 * is stored per inflated row as its tag.
	 */
	class ViewHolder {
		TextView title;
		View contentLayout;
		TextView name;
		TextView describe;
		TextView content;
		View btnLayout;
		ImageView rejectIcon, agreeIcon, voice;
		HttpImageView image;
	}

	/**
	 * Builds or rebinds one row. Because rows are recycled, each type branch first sets the
	 * visibility of content, describe, image, buttons and voice, and clears the texts it uses, so
	 * the previous message shown in that row does not leak into this one. A type that matches no
	 * branch only gets the title and content-layout visibility set below, leaving the rest of the
	 * reused row as it was.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the item root's layout parameters are not taken
			// from the list; the holder is attached to the new view once through setTag.
			convertView = mInflater.inflate(R.layout.system_message_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.contentLayout = convertView.findViewById(R.id.contentLayout);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.btnLayout = convertView.findViewById(R.id.btnLayout);
			holder.rejectIcon = (ImageView) convertView.findViewById(R.id.rejectIcon);
			holder.agreeIcon = (ImageView) convertView.findViewById(R.id.agreeIcon);
		  	holder.image = (HttpImageView) convertView.findViewById(R.id.image);
		  	holder.voice = (ImageView)convertView.findViewById(R.id.voice);
		  	//name、describe和content设置MovementMethod，以使得MessageClickSpan可以响应点击
		  	holder.name.setMovementMethod(LinkMovementMethod.getInstance());
		  	holder.describe.setMovementMethod(LinkMovementMethod.getInstance());
		  	holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		  	// The voice click listener is attached once per inflated row; the file to play arrives
		  	// later through the voice view's tag, which the voice branches set on each bind.
		  	holder.voice.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SystemMessage msg = data.get(position);
		if (msg != null) {
			// Type -1 marks a header row: only the title is shown, filled from the message tag,
			// and isEnabled reports such positions as not clickable.
			if (msg.type == -1) {
				holder.title.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.title.setText(msg.getTag());
			} else {
				holder.title.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				
				// The type is compared as a long against the MessageTypeList constants, and the
				// first matching branch wins.
				long type = msg.type;
				if (type == MessageTypeList.MM_INVITE_ACCEPT_FOR_TITLED) {
					holder.content.setVisibility(View.VISIBLE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					// Example: with param2 "abc" and param1 "Sun" the label reads
					// "abc应你邀请开始拍摄写真集《Sun》". The nickname span covers 0 to 3, and the title span
					// covers 15 to 18, since the title starts after 3 nickname characters, 11
					// template characters and the opening bracket. indexOf returns the first
					// match, so if the title text also appears earlier in the label, the span
					// falls on that earlier place.
					String label = String.format(my_invite_accpet_label, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					// In this and most later branches, param8 is the account given to the user
					// span over the param2 nickname, while getActionId feeds the span over the
					// param1 title.
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					int index = label.indexOf(msg.msg.getParam2());
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					MessageClickSpan span = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_ALBUM);
					index = label.indexOf(msg.msg.getParam1());
					ss.setSpan(span, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
					// Among the accept and consider branches, only this one shows a content line;
					// the others hide content.
					holder.content.setText("恭喜你！你获得了该写真集的冠名权！");
				} else if (type == MessageTypeList.MM_INVITE_ACCEPT_FOR_ALL) {
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					String label = String.format(all_invite_accpet_label, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					int index = label.indexOf(msg.msg.getParam2());
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					MessageClickSpan span = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_ALBUM);
					index = label.indexOf(msg.msg.getParam1());
					ss.setSpan(span, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
				} else if (type == MessageTypeList.MM_CONSIDER_INVITATION) {
					// Same construction as the accept branches, but the title span is created with
					// SPAN_TYPE_CONSIDER instead of SPAN_TYPE_ALBUM.
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					String label = String.format(all_invite_consider_label, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					int index = label.indexOf(msg.msg.getParam2());
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					MessageClickSpan span = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_CONSIDER);
					index = label.indexOf(msg.msg.getParam1());
					ss.setSpan(span, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
				} else if (type == MessageTypeList.MM_INVITE_CONSIDER_FOR_TITLED) {
					// Differs from the previous branch only in its template, which adds a line
					// granting the inviter the naming right.
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					String label = String.format(my_invite_consider_label, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					int index = label.indexOf(msg.msg.getParam2());
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					MessageClickSpan span = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_CONSIDER);
					index = label.indexOf(msg.msg.getParam1());
					ss.setSpan(span, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
				} else if (type == MessageTypeList.MM_REJECT_INVITATION) {
					// Rejection rows always show the nickname line. Content is visible but stays
					// empty unless param4 is present, decodes, and has type 1 or 2.
					holder.btnLayout.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					String label = String.format(my_invite_reject_label, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					int index = label.indexOf(msg.msg.getParam2());
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
					
					// param4 is a serialized MultiData: type 1 carries reply text and type 2
					// carries a voice file name. Any other type leaves content empty, and a decode
					// failure only prints the stack trace.
					if(msg.msg.hasParam4()){
						try {
							MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(msg.msg.getParam4());
							if (multi.getType() == 1) {
								// Fallback reply text, used when a type 1 payload is present but
								// its data decodes to an empty string.
								String msglabel = "亲，这个主题我hold不住，换一个吧：）";
								if (multi.getData().toStringUtf8().length() > 0) {
									msglabel = multi.getData().toStringUtf8();
								}
								holder.content.setText(msg.msg.getParam2() + "：" + msglabel);
							}else if(multi.getType() == 2){
								holder.voice.setVisibility(View.VISIBLE);
								holder.content.setText(msg.msg.getParam2() + "：");
								// The content view gets the param8 account as its tag and this
								// adapter as its click listener; onClick below acts only on the
								// voice view's id.
								holder.content.setTag(msg.msg.getParam8());
								holder.content.setOnClickListener(this);
								
								String filename = multi.getData().toStringUtf8(); 
								// A file name with a ".." segment, split on either slash, is not
								// turned into a cache path: the voice icon is hidden again and
								// nothing is downloaded or tagged. For example, "a/../b.mp3"
								// splits into "a", "..", "b.mp3" and is turned away, while
								// "a/b..mp3" has no such part and passes.
								if (hasParentSegment(filename)) {
									holder.voice.setVisibility(View.GONE);
								} else {
									// The file is requested only while it is missing from the
									// cache, so each bind before it arrives asks again. The tag is
									// set either way, so the play path is known before the file
									// exists.
									String path = FileUtils.getCachePath(filename);
									if (!new File(path).exists()) {
										ImageHandler.getInstance().downloadFile("http://fs0.media-files.example" + filename, path, null);
									}
									holder.voice.setTag(path);
								}
							}
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}
					}
				} else if (type == MessageTypeList.MM_GIFT_FEEDBACK) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					
					holder.image.setVisibility(View.GONE);
					// The voice icon starts hidden here. It is shown only for a voice reply.
					holder.voice.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					

					// Album span type by default; param3 equal to 1 switches the title span to the
					// consider type.
					int mode = MessageClickSpan.SPAN_TYPE_ALBUM;
					if (msg.msg.getParam3() == 1) {//param3代表拍摄方式，1代表考虑拍摄。
						mode = MessageClickSpan.SPAN_TYPE_CONSIDER;
					}
					
					// GiftTools.getGift resolves param6 to the gift whose name and unit surround
					// the param7 quantity in the label.
					GiftDataEntity gift = GiftTools.getGift(msg.msg.getParam6());
					String label = String.format(send_gift_respond_label,
							msg.msg.getParam2(), msg.msg.getParam1(), gift.name, msg.msg.getParam7(), gift.unit);
					SpannableString ss = new SpannableString(label);
					int index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), mode);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					holder.name.setText(ss);
					try{
						// param4 is parsed here without a hasParam4 check. On
						// InvalidProtocolBufferException only the stack trace is printed, and
						// content stays empty.
						MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(msg.msg.getParam4());
						if (multi.getType() == 1) {
							holder.voice.setVisibility(View.GONE);
							holder.content.setText(msg.msg.getParam2() + "回复你：" + multi.getData().toStringUtf8());
							holder.content.setTag(msg.msg.getParam8());
							holder.content.setOnClickListener(this);
						}else if(multi.getType() == 2){
							holder.voice.setVisibility(View.VISIBLE);
							holder.content.setText(msg.msg.getParam2() + "回复你：");
							holder.content.setTag(msg.msg.getParam8());
							holder.content.setOnClickListener(this);
							
							String filename = multi.getData().toStringUtf8(); 
							if (hasParentSegment(filename)) {
								holder.voice.setVisibility(View.GONE);
							} else {
								String path = FileUtils.getCachePath(filename);
								if (!new File(path).exists()) {
									ImageHandler.getInstance().downloadFile("http://fs0.media-files.example" + filename, path, null);
								}
								holder.voice.setTag(path);
							}
						}
					}catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					// The param8 account also goes on name as its tag, and name is enabled.
					holder.name.setTag(msg.msg.getParam8());
					holder.name.setEnabled(true);
				
				} else if (type == MessageTypeList.MM_LOST_TITLE) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					// This plain param8 text is replaced by the spanned label set at the end of
					// the branch.
					holder.name.setText(msg.msg.getParam8());
					GiftDataEntity gift = GiftTools.getGift(msg.msg.getParam6());
					
					
					// param3 equal to 1 picks the consider wording and span type; any other value
					// keeps the album ones.
					String formatLabel = titler_album_lose_label;
					int mode = MessageClickSpan.SPAN_TYPE_ALBUM;
					if (msg.msg.getParam3() == 1) {//param3代表拍摄方式，1代表考虑拍摄。
						formatLabel = titler_consider_lose_label;
						mode = MessageClickSpan.SPAN_TYPE_CONSIDER;
					}
					
					// Argument order: owner nickname param2, title param1, winner text param8,
					// gift name, param7 quantity, gift unit.
					String label = String.format(formatLabel, 
							msg.msg.getParam2(),
							msg.msg.getParam1(),
							msg.msg.getParam8(),
							gift.name,
							msg.msg.getParam7(),
							gift.unit);
					
					SpannableString ss = new SpannableString(label);
					
					// In this type, param8 is display text whose span carries param10, and
					// param2's span carries param9. This differs from most branches, where param8
					// is the account behind param2.
					int index = label.indexOf(msg.msg.getParam8());
					MessageClickSpan userSpan1 = new MessageClickSpan(msg.msg.getParam10(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan1, index, index + msg.msg.getParam8().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan2 = new MessageClickSpan(msg.msg.getParam9(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan2, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), mode);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
					
				} else if (type == MessageTypeList.MM_GAIN_TITLE) {
					// describe text is not cleared in this branch, but describe is hidden, so any
					// leftover text stays out of sight.
					holder.content.setVisibility(View.VISIBLE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.name.setText("");

					String stringformat = album_start_label;
					int mode = MessageClickSpan.SPAN_TYPE_ALBUM;
					if (msg.msg.getParam3() == 1) {//param3代表拍摄方式，1代表考虑拍摄。
						stringformat = conside_start_label;
						mode = MessageClickSpan.SPAN_TYPE_CONSIDER;
					}
					
					// Either template takes the param2 nickname first and the param1 title second;
					// content then adds a fixed congratulations line.
					String label = String.format(stringformat, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					int index = label.indexOf(msg.msg.getParam2());
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), mode);
					index = label.indexOf(msg.msg.getParam1());
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
					holder.content.setText("恭喜你，获得了该写真集的冠名权！");
					
				} else if (type == MessageTypeList.MM_FOLLOW) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					holder.describe.setVisibility(View.VISIBLE);

					// The whole param1 text, from 0 to its length, becomes one user span carrying
					// getActionId, and describe supplies fixed "followed you" wording.
					String label = msg.msg.getParam1();
					SpannableString ss = new SpannableString(label);
					MessageClickSpan span = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(span, 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
					holder.describe.setText("关注了你");
				} else if (type == MessageTypeList.MM_FRIEND_REQUEST) {
					// This is the only branch that shows btnLayout. Content shows param4's bytes
					// decoded as UTF-8, and name shows plain param1 with no span.
					holder.btnLayout.setVisibility(View.VISIBLE);
					holder.content.setVisibility(View.VISIBLE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.describe.setVisibility(View.VISIBLE);

					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					holder.name.setText(msg.msg.getParam1());
					holder.describe.setText("申请成为您的好友");
					holder.content.setText(msg.msg.getParam4().toStringUtf8());
				} else if (type == MessageTypeList.MM_FRIEND_ACCEPT) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.describe.setVisibility(View.VISIBLE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					holder.name.setText(msg.msg.getParam1());
					holder.describe.setText("同意成为你的好友");
					// Friend accept and reject rows show plain name text with no span; name is
					// tagged with getActionId and enabled instead.
					holder.name.setTag(msg.msg.getActionId());
					holder.name.setEnabled(true);
				} else if (type == MessageTypeList.MM_FRIEND_REJECT) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.describe.setVisibility(View.VISIBLE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					holder.name.setText(msg.msg.getParam1());
					holder.describe.setText("拒绝成为你的好友");
					holder.name.setTag(msg.msg.getActionId());
					holder.name.setEnabled(true);
				} else if (type == MessageTypeList.MM_FREE_GIFT) {
					try {
						holder.btnLayout.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
						holder.image.setVisibility(View.GONE);
						holder.voice.setVisibility(View.GONE);
						holder.describe.setVisibility(View.GONE);
						
						holder.content.setText("");
						holder.describe.setText("");
						holder.name.setText("");
						
						// Builds HTML: a fixed thank-you line, then one coloured line per
						// inventory entry, then a total. Html.fromHtml turns the br tags into line
						// breaks and the font tags into coloured text.
						StringBuffer buffer = new StringBuffer();
						buffer.append("感谢你对my萌的支持！赠送你礼物，让你的邀拍更有面子！记得登录，领取惊喜哦！");
						// name was cleared before this parse, so a decode failure leaves the row
						// with empty text.
						MMPBMsg.MMGetGiftInventoryRes res = MMPBMsg.MMGetGiftInventoryRes.parseFrom(msg.msg.getParam4());
		    			int price = 0;
		    			if (res.getInventoryCount() > 0) {
		    				for(int i = 0; i < res.getInventoryCount(); i ++) {
		    					MMPBMsg.MMGetGiftInventoryRes.gift_info giftInfo  = res.getInventory(i); 
		    					GiftDataEntity gift = GiftTools.getGift(giftInfo.getGiftId());
		    					buffer.append("<br/>");
		    					buffer.append("<font color='#f57258'>" + gift.name + giftInfo.getQuantity() + gift.unit + "</font>");
		    					// The total sums showPrice times quantity. For example, entries of
		    					// 3 gifts at 10 and 2 gifts at 25 give 30 + 50 = 80 coins, and an
		    					// empty inventory reports 0.
		    					price += gift.showPrice * giftInfo.getQuantity();
		    				}
		    			}
		    			buffer.append("<br/>以上礼物价值" + price + "金币");
						holder.name.setText(Html.fromHtml(buffer.toString()));
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				} else if (type == MessageTypeList.MM_NEW_INVITE) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					
					// Template order: sender nickname, gift name, param7 quantity, gift unit, then
					// title. The title span uses SPAN_TYPE_INVITE, which no other branch uses.
					GiftDataEntity gift = GiftTools.getGift(msg.msg.getParam6());
					String label = String.format(invite_label,
							msg.msg.getParam2(), gift.name,
							msg.msg.getParam7(), gift.unit, msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					int index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_INVITE);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					holder.name.setText(ss);
				} else if (type == MessageTypeList.MM_INVITE_ACCEPT_FOR_FOLLOWERS) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");

					// Same construction as the accept-for-all branch, using the accpet_all_label
					// wording.
					String label = String.format(accpet_all_label, msg.msg.getParam2(), msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					int index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_ALBUM);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
				} else if (msg.type == MessageTypeList.MM_CHANGE_TITLE) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					
					// param3 0 selects the album template and 1 the consider template. Both put
					// the title param1 first, the new titler param2 second and the displaced
					// titler param9 last, and the label carries spans for all three.
					GiftDataEntity gift = GiftTools.getGift(msg.msg.getParam6());
					// label starts empty and is replaced only when param3 is 0 or 1.
					String label = "";
					int mode = MessageClickSpan.SPAN_TYPE_ALBUM;
					if (msg.msg.getParam3() == 0) {//param3代表拍摄方式，1代表考虑拍摄。
						label = String.format(album_titler_change,
								msg.msg.getParam1(),
								msg.msg.getParam2(), gift.name, msg.msg.getParam7(),
								gift.unit, msg.msg.getParam9());
						mode = MessageClickSpan.SPAN_TYPE_ALBUM;
						
					} else if (msg.msg.getParam3() == 1) {//param3代表拍摄方式，1代表考虑拍摄。
						label = String.format(invite_titler_change,
								msg.msg.getParam1(),
								msg.msg.getParam2(), gift.name, msg.msg.getParam7(),
								gift.unit, msg.msg.getParam9());
						mode = MessageClickSpan.SPAN_TYPE_CONSIDER;
					}
					SpannableString ss = new SpannableString(label);
					int index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), mode);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// The displaced titler's span carries param10 as its account, paired with the
					// param9 nickname.
					index = label.indexOf(msg.msg.getParam9());
					MessageClickSpan userSpan1 = new MessageClickSpan(msg.msg.getParam10(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan1, index, index + msg.msg.getParam9().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.name.setText(ss);
				} else if (msg.type == MessageTypeList.MM_NEW_GIFT) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					
					GiftDataEntity gift = GiftTools.getGift(msg.msg.getParam6());
					String label ;
					int mode ;
					// param3 0 picks the album wording and span type. Every other value falls to
					// the consider wording, whereas the title change branch above tests 0 and 1
					// separately.
					if(msg.msg.getParam3() == 0){//非考虑拍摄
						label = String.format(new_gift_album_label,
								msg.msg.getParam2(), gift.name,
								msg.msg.getParam7(), gift.unit, msg.msg.getParam1());
						mode = MessageClickSpan.SPAN_TYPE_ALBUM;
					}else{//考虑拍摄
						label = String.format(new_gift_label,
								msg.msg.getParam2(), gift.name,
								msg.msg.getParam7(), gift.unit, msg.msg.getParam1());
						mode = MessageClickSpan.SPAN_TYPE_CONSIDER;
					}
					
					SpannableString ss = new SpannableString(label);
					int index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), mode);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					holder.name.setText(ss);
				}else if (msg.type == MessageTypeList.MM_FIRST_GAIN_TITLE) {
					holder.btnLayout.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.content.setText("");
					holder.describe.setText("");
					holder.name.setText("");
					
					// The template puts the sender nickname on its own first line, and the title
					// span always uses the album type.
					GiftDataEntity gift = GiftTools.getGift(msg.msg.getParam6());
					String label = String.format(first_titler_label,
							msg.msg.getParam2(), gift.name,
							msg.msg.getParam7(), gift.unit, msg.msg.getParam1());
					SpannableString ss = new SpannableString(label);
					int index = label.indexOf(msg.msg.getParam2());
					MessageClickSpan userSpan = new MessageClickSpan(msg.msg.getParam8(), MessageClickSpan.SPAN_TYPE_USER);
					ss.setSpan(userSpan, index, index + msg.msg.getParam2().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					index = label.indexOf(msg.msg.getParam1());
					MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_ALBUM);
					ss.setSpan(albumSpan, index, index + msg.msg.getParam1().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					holder.name.setText(ss);
				}else if(msg.type == MessageTypeList.MM_VOTE_FEEDBACK){
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					
					holder.name.setText("");
					try {
						// All text comes from the vote_feedback payload in param4. The voter's
						// nickname appears twice in the label; indexOf picks the first, so only
						// that occurrence gets the user span.
						MMPBMsg.MMServiceToGWBroadcastData.vote_feedback vote_feedback = MMPBMsg.MMServiceToGWBroadcastData.vote_feedback.parseFrom(msg.msg.getParam4());
						String label = String.format(party_vote_feedback_label,
								vote_feedback.getPartyTitle(), vote_feedback.getUser().getNickname(),
								vote_feedback.getVotes(), vote_feedback.getUser().getNickname(),
								vote_feedback.getFeedback().toStringUtf8());
						SpannableString ss = new SpannableString(label);
						int start = label.indexOf(vote_feedback.getUser().getNickname());
						int end = start+vote_feedback.getUser().getNickname().length();
						MessageClickSpan userSpan = new MessageClickSpan(vote_feedback.getUser().getMmAccount() , MessageClickSpan.SPAN_TYPE_USER);
						ss.setSpan(userSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = label.indexOf(vote_feedback.getPartyTitle());
						end = start+vote_feedback.getPartyTitle().length();
						// The party title span carries the message's getActionId, not an id from
						// the payload.
						MessageClickSpan partySpan = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_PARTY);
						ss.setSpan(partySpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						holder.name.setText(ss);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}else if(msg.type == MessageTypeList.MM_GAIN_VOTE){
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.name.setText("");
					try {
						// Template arguments: party title, sender nickname, then vote count. The
						// sender's account from the payload backs the user span.
						MMPBMsg.MMServiceToGWBroadcastData.gain_vote gain_vote= MMPBMsg.MMServiceToGWBroadcastData.gain_vote.parseFrom(msg.msg.getParam4());
						
						String label = String.format(party_gain_vote_label,
								gain_vote.getPartyTitle(), gain_vote.getSender().getNickname(),
								gain_vote.getVotes());
						SpannableString ss = new SpannableString(label);
						int start = label.indexOf(gain_vote.getSender().getNickname());
						int end = start+gain_vote.getSender().getNickname().length();
						MessageClickSpan userSpan = new MessageClickSpan(gain_vote.getSender().getMmAccount() , MessageClickSpan.SPAN_TYPE_USER);
						ss.setSpan(userSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = label.indexOf(gain_vote.getPartyTitle());
						end = start+gain_vote.getPartyTitle().length();
						MessageClickSpan partySpan = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_PARTY);
						ss.setSpan(partySpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						holder.name.setText(ss);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					
				} else if(msg.type == MessageTypeList.MM_NEW_PARTY_ITEM){
					// The fixed content line is set before parsing, so it still shows if the
					// payload fails to decode and name stays empty.
					holder.content.setVisibility(View.VISIBLE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.content.setText("期待你的参加！");
					holder.name.setText("");
					try {
						MMPBMsg.MMServiceToGWBroadcastData.join_party  join_party = MMPBMsg.MMServiceToGWBroadcastData.join_party.parseFrom(msg.msg.getParam4());
						String label = String.format(party_attend_label,
								join_party.getUser().getNickname(),join_party.getPartyTitle());
						SpannableString ss = new SpannableString(label);
						int start = label.indexOf(join_party.getUser().getNickname());
						int end = start+join_party.getUser().getNickname().length();
						MessageClickSpan userSpan = new MessageClickSpan(join_party.getUser().getMmAccount() , MessageClickSpan.SPAN_TYPE_USER);
						ss.setSpan(userSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = label.indexOf(join_party.getPartyTitle());
						end = start+join_party.getPartyTitle().length();
						MessageClickSpan partySpan = new MessageClickSpan(msg.msg.getActionId(), MessageClickSpan.SPAN_TYPE_PARTY);
						ss.setSpan(partySpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						holder.name.setText(ss);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				} else if(msg.type == MessageTypeList.MM_PURE_MESSAGE){
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					// Only name is shown, with plain param1 and no spans; the other views are
					// hidden without having their text cleared.
					holder.name.setText(msg.msg.getParam1());
				} else if(msg.type == MessageTypeList.MM_CHANGE_TITLE_FOR_FOLLOWERS){
					holder.content.setVisibility(View.GONE);
					holder.describe.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
					holder.btnLayout.setVisibility(View.GONE);
					holder.voice.setVisibility(View.GONE);
					holder.name.setText("");
					try {
						// Every value comes from the decoded payload. Mode 1 selects the consider
						// wording and span type, and any other mode selects the album ones. The
						// four spans cover owner, album title, current titler and old titler, each
						// found by first indexOf, so identical nicknames all resolve to the
						// earliest position.
						MMPBMsg.MMServiceToGWBroadcastData.change_title_followers change_title = MMPBMsg.MMServiceToGWBroadcastData.change_title_followers.parseFrom(msg.msg.getParam4());
						GiftDataEntity gift = GiftTools.getGift(change_title.getGiftId());
						String formatlabel = album_titler_change_label;
						if(change_title.getMode() == 1){
							formatlabel = invite_titler_change_label;
						}
						
						String label = String.format(formatlabel,
								change_title.getOwner().getNickname(),change_title.getAlbumTitle(),
								change_title.getCurrentTitler().getNickname(), gift.name, change_title.getQuantity(),
								gift.unit, change_title.getOldTitler().getNickname());
						SpannableString ss = new SpannableString(label);
						int start = label.indexOf(change_title.getOwner().getNickname());
						int end = start+change_title.getOwner().getNickname().length();
						MessageClickSpan userSpan = new MessageClickSpan(change_title.getOwner().getMmAccount() , MessageClickSpan.SPAN_TYPE_USER);
						ss.setSpan(userSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						start = label.indexOf(change_title.getAlbumTitle());
						end = start+change_title.getAlbumTitle().length();
						int mode = MessageClickSpan.SPAN_TYPE_ALBUM;
						if(change_title.getMode() == 1){
							mode = MessageClickSpan.SPAN_TYPE_CONSIDER;
						}
						MessageClickSpan albumSpan = new MessageClickSpan(msg.msg.getActionId(), mode);
						ss.setSpan(albumSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						MessageClickSpan userSpan1 = new MessageClickSpan(change_title.getCurrentTitler().getMmAccount() , MessageClickSpan.SPAN_TYPE_USER);
						start = label.indexOf(change_title.getCurrentTitler().getNickname());
						end = start+change_title.getCurrentTitler().getNickname().length();
						ss.setSpan(userSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						MessageClickSpan userSpan2 = new MessageClickSpan(change_title.getOldTitler().getMmAccount() , MessageClickSpan.SPAN_TYPE_USER);
						start = label.indexOf(change_title.getOldTitler().getNickname());
						end = start+change_title.getOldTitler().getNickname().length();
						ss.setSpan(userSpan2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						holder.name.setText(ss);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows of type -1 report false so the list treats them as not clickable; with a
		// null list, every position is disabled.
		return data == null ? false : (data.get(position).type == -1 ? false : true);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each position, which is needed
		// because header rows are mixed in with messages.
		return false;
	}

	/**
	 * Splits on forward slash or backslash and returns true if any piece is exactly "..". Empty
	 * pieces from leading or doubled separators never match. For example, "../x" gives true, while
	 * "x..y" gives false.
	 */
	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the voice icon is handled. Its tag is the cache path set in getView, which is
		// passed with the view to VoicePlayer.playLocalMp3.
		if (v.getId() == R.id.voice) {
			String path = v.getTag().toString();
			VoicePlayer.playLocalMp3(v, path);
		}
	}
	
}
