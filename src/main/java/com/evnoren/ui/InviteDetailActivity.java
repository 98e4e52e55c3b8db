/*
 * Shows one invite's details and lets the viewer support it, thank gift senders, comment, send
 * gifts or open related screens. onCreate builds the list with its header and footer, wires every
 * button to this activity, and prepares a one-column bottom popup that wraps a send view. Each
 * onResume calls loadData, whose callback either redirects to PortrayDetailActivity or fills the
 * views from the response. The response is kept in res, and most click branches read it. A
 * thanks-button click stores the row's invite_info in currentInfo, and the later onSend call acts
 * on that row.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.invite.InviteDetailAdapter;
import com.evnoren.msg.GiftFeedbackGenerator;
import com.evnoren.msg.InviteDetailGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.ThinkingWishGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.VoicePlayer;
import com.evnoren.views.AlbumImageView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.File;
import java.io.Serializable;

public class InviteDetailActivity extends BaseActivity implements PublishSendView.OnSendListener, View.OnClickListener{
	private ListView list;
	private InviteDetailAdapter adapter;
	private HttpImageView head,titlerHead;
	private TextView name,describe,expecting,giftMsg,moreComment;
	private View inviteBtn,sendGift,btnLayout,authorBtnLayout,publishAlbum,zoneBtn;
	private AlbumImageView image;
	private ProgressDialog progress;
	/**
	 * Latest invite detail response; it stays null until the first successful load, so most click
	 * branches check it first.
	 */
	private MMPBMsg.InviteDetailRes res;
	private PopBottomMenuView thxMenuView;
	private PublishSendView sendView;
	private LinearLayout commentContainer;
	/**
	 * Row chosen by the last thanks-button click; onSend replaces it with a copy that carries the
	 * reply text.
	 */
	private MMPBMsg.InviteDetailData.invite_info currentInfo;
	
	/**
	 * Filled in order with owner nickname, gift name, gift total, gift unit and leave-words, then
	 * parsed as HTML. With total 3, the middle reads name, 3, unit with no spaces. Html.fromHtml
	 * folds the literal newline into whitespace, so only the br tags break lines.
	 */
	private String giftMsgLabel= "本次邀请由<font color='#fa83ec'>%s</font>冠名<br />" + "赠送<font color='#f57258'>%s%d%s</font>\n%s";
	private String expectingLabel = "%d\n想看";
	/**
	 * Same text as expectingLabel; the supported and unsupported states differ only by background
	 * drawable.
	 */
	private String expectedLabel = "%d\n想看";
	private String commentCountLabel = "查看所有%d条评论";
	private String actionId;
	/**
	 * Creates the dialog once and reuses it on later calls.
	 */
	private void showProgress(){
		if(progress == null){
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中...");
		}
		progress.show();
	}
	/**
	 * Rebuilds the comment rows in the footer from a preview, keeping the container's last child
	 * in place.
	 */
	private void setComments(MMPBMsg.CommentPreviewData comments){
		// keep the last child (the "more comments" entry), drop the rest
		if(commentContainer.getChildCount() > 1){
			// Removes from the second-to-last index down to zero, so indices of the remaining
			// children do not shift during removal. With zero or one child nothing is removed.
			for(int i = commentContainer.getChildCount() -2; i >= 0; i-- ){
				commentContainer.removeViewAt(i);
			}
		}
		// Walks the comments backwards and inserts each at index 0, so the final order matches the
		// preview. For A, B, C: C is inserted, then B before it, then A, giving A, B, C ahead of
		// the kept child.
		for(int i = comments.getCommentsCount() - 1; i >= 0; i--){
			View view = View.inflate(getApplicationContext(), R.layout.invite_comment_item, null);
			TextView label = (TextView) view.findViewById(R.id.label);
			View voiceBtn = view.findViewById(R.id.voiceBtn);
			// The click reads the path from the button's tag, which is only set for voice
			// comments, and plays the cached copy of that file.
			voiceBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String path = v.getTag().toString();  
					 VoicePlayer.playLocalMp3(v, FileUtils.getCachePath(path));
				}
			});
			commentContainer.addView(view, 0);
			MMPBMsg.CommentInfo comment = comments.getComments(i);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(comment.getFromUser().getNickname());
			// Opaque ARGB colour applied to the sender's nickname, and again to the replied-to
			// nickname.
			ForegroundColorSpan color = new ForegroundColorSpan(0xFF0C4459);
			builder.setSpan(color, 0 , builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if(comment.hasToUser()){
				builder.append("回复");
				int start = builder.length();
				builder.append(comment.getToUser().getNickname());
				color = new ForegroundColorSpan(0xFF0C4459);
				builder.setSpan(color, start , builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			builder.append("：");
			// Comment content is a serialized MultiData: type 1 is UTF-8 text shown inline, and
			// type 2 is a remote voice path. Other types leave the voice button as inflated and
			// append nothing.
			if(comment.hasBytes()){
				try {
					MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(comment.getBytes());
					if(multi.getType() == 1){
						builder.append(multi.getData().toStringUtf8());
						voiceBtn.setVisibility(View.GONE);
					}else if(multi.getType() == 2){
						voiceBtn.setTag(multi.getData().toStringUtf8());
						downloadVoice(multi.getData().toStringUtf8());
						voiceBtn.setVisibility(View.VISIBLE);
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
			label.setText(builder);
		}
	}
	/**
	 * Downloads a voice file to its cache path only when that file is not already cached. The null
	 * argument passes no completion callback, so a play click may come before the download
	 * finishes.
	 */
	private void downloadVoice(String fileurl){
		String path;
		File file = new File(FileUtils.getCachePath(fileurl));
		if(!file.exists()){
			String url = "http://fs0.cdn.example" + fileurl;
			path = FileUtils.getCachePath(fileurl);
			ImageHandler.getInstance().downloadFile(url, path, null);
		}
		
	}
	private void loadData(){
		// The dialog is created and shown only on the first load. Later reloads from onResume run
		// without showing it again, and dismiss is still called on the existing dialog.
		if(progress == null)showProgress();
		InviteDetailGenerator gen = new InviteDetailGenerator(actionId);
		gen.sendRequest(this, new TcpCallback(){
			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				res = (MMPBMsg.InviteDetailRes) obj;
				if(res != null){
					// Error code 1 means the invite moved: the redirect id is opened in
					// PortrayDetailActivity and this screen is closed.
					if(res.getErrorCode() == 1){//重定向
						Intent intent = new Intent(getApplicationContext(), PortrayDetailActivity.class);
						intent.putExtra("actionId", res.getRedirectId());
						startActivity(intent);
						finish();
					}else{
						if(res.hasData()){
							setTitle("考虑拍摄:" + res.getData().getInviteAlbumName());
							// The author-only button row appears only when the author is present,
							// a user is enabled, and the author's account equals the current
							// account. Otherwise the viewer row is shown.
							if(res.getData().hasAuthor() && MengApplication.isUserEnable() && res.getData().getAuthor().getMmAccount().equals(MengApplication.getMMAccount())){
								authorBtnLayout.setVisibility(View.VISIBLE);
								btnLayout.setVisibility(View.GONE);
							}else{
								authorBtnLayout.setVisibility(View.GONE);
								btnLayout.setVisibility(View.VISIBLE);
							}
							adapter.setData(res.getData().getInvitesList());
							
							if(res.getData().hasAuthor()){
								// The account tag is what onClick later reads to open the author's
								// zone. Without an author, the tag stays unset and the click does
								// nothing.
								head.setTag(res.getData().getAuthor().getMmAccount());
								if(res.getData().getAuthor().hasHeader()){
									String url = HttpUrls.getImageUrl(res.getData().getAuthor().getHeader(), 0);
									// Shows the default avatar first, then loads the author's
									// header image through ImageHandler into the same view.
									head.setImageResource(R.drawable.defult_heads_);
									ImageHandler.getInstance().setImageResource(url, 0, head, getTag(), 100, true, false);
								}
								adapter.setAuthor(res.getData().getAuthor());
								name.setText(res.getData().getAuthor().getNickname());
								try {
									// Propagandas is a serialized MultiData: text is shown, and
									// voice shows a fixed label. Without it, the description falls
									// back to the album name.
									if(res.getData().hasPropagandas()){
										MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(res.getData().getPropagandasBytes());
										if(multi.getType() == 1){
											describe.setText(multi.getData().toStringUtf8());
										}else if(multi.getType() == 2){
											describe.setText("音频");
										}
									}else{
										describe.setText("正在考虑拍摄" + res.getData().getInviteAlbumName());
									}
								} catch (InvalidProtocolBufferException e) {
									e.printStackTrace();
								}
							}
							if(res.getData().hasExample()){
								MMPBMsg.MMImageInfo imageInfo = res.getData().getExample();
								image.setImage(imageInfo);
							}
							if(res.getData().hasOwner()){
								titlerHead.setTag(res.getData().getOwner().getMmAccount());
								MMPBMsg.MMImageInfo ownerHeader = res.getData().getOwner().getHeader();
								String url = HttpUrls.getImageUrl(ownerHeader, 0);
								ImageHandler.getInstance().setImageResource(url, 0 , titlerHead, getTag(), 100, true, false);
							}
							// The gift entity comes from a local lookup by id; the owner's
							// feedback, when present, is appended after two line breaks.
							if(res.getData().hasOwnerGiftId()){
								GiftDataEntity gift = GiftTools.getGift(res.getData().getOwnerGiftId());
								String leavewords = "";
								if(res.getData().hasOwnerGiftFeedback()){
									leavewords = "<br /><br />" + res.getData().getOwnerGiftFeedback();
								}
								giftMsg.setText(Html.fromHtml(String.format(giftMsgLabel,res.getData().getOwner().getNickname(), gift.name, res.getData().getOwnerGiftTotal(), gift.unit, leavewords)));
								adapter.setTitler(res.getData().getOwner());
							}
							// Reflects whether the current user already supports the invite;
							// onClick relies on the same flag to allow a single optimistic
							// increment.
							if(res.getData().getHasSupport()){
								expecting.setText(String.format(expectedLabel, res.getData().getTotalExpecting()));
								expecting.setBackgroundResource(R.drawable.invite_detail_expected);
							}else{
								expecting.setText(String.format(expectingLabel, res.getData().getTotalExpecting()));
								expecting.setBackgroundResource(R.drawable.invite_detail_expecting);
							}
							moreComment.setText(String.format(commentCountLabel, res.getData().getTotalComments()));
							// The comment count label is always updated, but the rows are rebuilt
							// only when a preview is present.
							if(res.getData().hasComments()){
								setComments(res.getData().getComments());
							}
						}
					}
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_detail_activity);
		setTitle("考虑拍摄");
		setBack();
		actionId = getIntent().getStringExtra("actionId");
		list = (ListView) findViewById(R.id.list);
		View header = View.inflate(this,R.layout.invite_detail_top_view,null);
		// The header and footer are added as non-selectable, so only adapter rows act as list
		// items.
		list.addHeaderView(header,null,false);
		View footer = View.inflate(this,R.layout.invite_detail_bottom_view,null);
		list.addFooterView(footer,null,false);
		adapter = new InviteDetailAdapter(this);
		adapter.setOnClickListener(this);
		list.setAdapter(adapter);
		head = (HttpImageView) findViewById(R.id.head);
		head.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		describe = (TextView) findViewById(R.id.describe);
		expecting = (TextView) findViewById(R.id.expecting);
		expecting.setOnClickListener(this);
		image = (AlbumImageView) header.findViewById(R.id.image);
		titlerHead = (HttpImageView) header.findViewById(R.id.titlerHead);
		titlerHead.setOnClickListener(this);
		giftMsg = (TextView) header.findViewById(R.id.giftMsg);
		
		commentContainer = (LinearLayout) footer.findViewById(R.id.commentContainer);
		moreComment = (TextView) footer.findViewById(R.id.moreComment);
		commentContainer.setOnClickListener(this);
		btnLayout = findViewById(R.id.btnLayout);
		authorBtnLayout = findViewById(R.id.authorBtnLayout);
		publishAlbum = findViewById(R.id.publishAlbum);
		publishAlbum.setOnClickListener(this);
		
		View sendlayout = View.inflate(this,R.layout.base_send_layout,null);
		// The thanks popup is anchored to the list and holds the inflated send layout as its
		// single menu item.
		thxMenuView = new PopBottomMenuView(list,null);
		thxMenuView.addMenuItem(sendlayout);
		thxMenuView.setColumns(1);
		sendView = new PublishSendView(sendlayout);
		// The send view is restricted to sending and reports through onSend.
		sendView.setOnlySendView();
		sendView.clearBackground();
		sendView.setOnSendListener(this);

		sendGift = findViewById(R.id.sendGift);
		sendGift.setOnClickListener(this);
		inviteBtn = findViewById(R.id.inviteBtn);
		inviteBtn.setOnClickListener(this);

		zoneBtn = findViewById(R.id.zoneBtn);
		zoneBtn.setOnClickListener(this);
	}
	
	@Override
	public void onPreview(int type, ByteString data) {
	}
	@Override
	public void onSend(int type, ByteString data) {
		thxMenuView.dismiss();
		// A type 1 (text) send with empty content is rejected with a prompt, and no request is
		// made.
		if(type == 1 && data.toStringUtf8().length() == 0){
			Toast.makeText(getApplicationContext(), "请留下你感谢的话吧", Toast.LENGTH_SHORT).show();
		}else{
			// The row's position is looked up before currentInfo is rebuilt, while it still equals
			// the instance the adapter holds.
			int index = adapter.getIndex(currentInfo);
			MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
			multi.setType(type);
			multi.setData(data);
			// Protobuf messages are immutable, so the reply is set on a builder copy that then
			// replaces currentInfo. The reply is set locally before the server answers and is not
			// rolled back on failure.
			MMPBMsg.InviteDetailData.invite_info.Builder info = currentInfo.toBuilder();
			info.setReply(data.toStringUtf8());
			currentInfo = info.build();
			// -1 means the row is no longer in the adapter, so only the request is sent.
			if(index != -1) adapter.setData(index, currentInfo);
			GiftFeedbackGenerator gen = new GiftFeedbackGenerator(currentInfo.getActionId(),multi.build());
			gen.sendRequest(this, new TcpCallback(){
	
				@Override
				public void onSuccess(Serializable obj) {
					MMPBMsg.MMAppreciateRes res = (MMPBMsg.MMAppreciateRes) obj;
					if(res != null && res.getErrorCode() == 0){
						Toast.makeText(getApplicationContext(), "感谢成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "感谢失败", Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void onFailue(int code, String msg) {
					Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
				}});
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.thxGift){
			// Thanks buttons in adapter rows carry their invite_info as the view tag; it is kept
			// for onSend.
			currentInfo = (MMPBMsg.InviteDetailData.invite_info) v.getTag();
			thxMenuView.show();
		}else if(v == commentContainer){
			if(res != null && res.hasData()){
				Intent intent = new Intent(this,CommentListActivity.class);
				// The comment list, author account and example image are passed, so
				// CommentListActivity gets the same invite context.
				intent.putExtra("id", res.getData().getComments().getCommentListId());
				intent.putExtra("account", res.getData().getAuthor().getMmAccount());
				intent.putExtra("image", res.getData().getExample());
				startActivity(intent);
			}
		}else if(v == publishAlbum){//创建相册
			if(res != null){
				Intent intent = new Intent(this, PublishActivity.class);
				intent.putExtra("invite_id", actionId);
				intent.putExtra("type", 3);
				intent.putExtra("album_name", res.getData().getInviteAlbumName());// 邀请名称
				// Request code 10022 is used for the publish screen; the onResume reload refreshes
				// the details after returning.
				startActivityForResult(intent, 10022);
			}
		}else if(v == expecting){
			// Optimistic update: the total is shown plus one with the supported background before
			// the request completes. For a total of 7, the label reads 8 immediately.
			if(res != null && !res.getData().getHasSupport()){
				expecting.setText(String.format(expectedLabel, res.getData().getTotalExpecting() + 1));
				expecting.setBackgroundResource(R.drawable.invite_detail_expected);
				ThinkingWishGenerator gen = new ThinkingWishGenerator(actionId);
				gen.sendRequest(this, new TcpCallback(){
					@Override
					public void onSuccess(Serializable obj) {
						MMPBMsg.MMExpectRes expectRes = (MMPBMsg.MMExpectRes) obj;
						// expectRes avoids shadowing the activity's res, which still holds the
						// pre-click total used to restore the label.
						if(expectRes.getErrorCode() != 0){//失败
							// On an error code or a failure, the label is restored from res, which
							// still holds the pre-click total, for example 7.
							expecting.setText(String.format(expectingLabel, res.getData().getTotalExpecting()));
							expecting.setBackgroundResource(R.drawable.invite_detail_expecting);
						}else{
							// After success the button is disabled, so the increment cannot repeat
							// until a reload.
							expecting.setEnabled(false);
						}
					}

					@Override
					public void onFailue(int code, String msg) {
						expecting.setText(String.format(expectingLabel, res.getData().getTotalExpecting()));
						expecting.setBackgroundResource(R.drawable.invite_detail_expecting);
					}});
			}
		}else if(v == head || v == titlerHead){
			// Tags are set in loadData only when an author or owner is present, so an untagged
			// avatar ignores clicks.
			if(v.getTag() != null){
				String account = v.getTag().toString();
				Intent intent = new Intent(this,UserZoneActivity.class);
				intent.putExtra("actionId", account);
				startActivity(intent);
			}
		}else if(v == sendGift){
			if(res != null){
				Intent intent = new Intent(this, PortrayGiftListActivity.class);
				if(res.getData().hasAuthor()){
					intent.putExtra("owner", res.getData().getAuthor());
				}
				intent.putExtra("actionId", actionId);
				intent.putExtra("type", "1");
				intent.putExtra("album_name", res.getData().getInviteAlbumName());
				startActivity(intent);
			}
		}else if(v == inviteBtn){
			if(res != null){
				Intent intent = new Intent(this, InviteNewPortrayActivity.class);
				if(res.getData().hasAuthor()){
					intent.putExtra("owner", res.getData().getAuthor());
				}
				startActivity(intent);
			}
		}else if(v == zoneBtn){
			if(res != null){
				Intent intent = new Intent(this, UserZoneActivity.class);
				// Opens the author's zone; this branch reads the author without checking that one
				// is present.
				intent.putExtra("actionId", res.getData().getAuthor().getMmAccount());
				startActivity(intent);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate, so the screen is
		// refreshed after returning from any launched activity.
		loadData();
	}
	
}
