/*
 * Shows one photo album's detail screen, fetched over a TCP request keyed by the "actionId" intent
 * extra. onResume and pull-to-refresh call loadData with null to reload the first page, while
 * load-more passes the last element's listing id to fetch the next page. Each successful response
 * is kept in res, which the click, comment and share handlers later read to fill intents and share
 * text. The owner's leave words and the gift replies become messages in the top flipper. Which
 * button row is visible depends on whether the owner's account equals the signed-in account.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.entitys.GiftDataEntity;
import com.evnoren.entitys.PortrayTopMessageEntity;
import com.evnoren.msg.AlbumGenerator;
import com.evnoren.msg.AlbumLikeGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.portray.PortrayDetailAdapter;
import com.evnoren.portray.PortrayTopMessageView;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.GiftTools;
import com.evnoren.utils.SharePopMenuView;
import com.evnoren.views.HttpImageView;
import com.evnoren.views.PullDownListView;
import com.evnoren.webs.HttpUrls;
import com.evnoren.webs.ImageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *         写真集详情
 */
public class PortrayDetailActivity extends BaseActivity implements View.OnClickListener,
		PortrayDetailAdapter.OnCommentClickListener, PullDownListView.OnRefreshListioner {

	private PullDownListView reflesh;
	private ListView list;
	private HttpImageView head;
	private PortrayTopMessageView messageView;
	private PortrayDetailAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Latest album response, replaced on every successful load and read afterwards by the click,
	 * comment and share handlers.
	 */
	private MMPBMsg.MMAlbumRes res;
	/**
	 * Album id from the launching intent, sent with every album request and forwarded to the gift,
	 * publish and gift manager screens.
	 */
	private String actionId;
	private View btnLayout, editorbtnLayout, zoneBtn, sendGift, publishPortray, giftManager, inviteBtn;
	private SharePopMenuView shareMenuView;

	/**
	 * Format arguments are sender name, gift name, total and unit, so gift name "rose", total 3
	 * and unit "x" render as "rose3x" in the second colored span.
	 */
	private final String giftLabel = "<font color='#689bae'>%s</font><br />赠送<font color='#f57258'>%s%d%s</font>";
	/**
	 * Formatted with the owner's nickname and the leave-words text.
	 */
	private final String leave_words_label = "<font color='#689bae'>%s</font>：%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portray_detail_list_activity);
		setBack();
		setTitle("写真详情");
		actionId = getIntent().getStringExtra("actionId");
		
		head = (HttpImageView) findViewById(R.id.head);
		head.setOnClickListener(this);

		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.topMessageView);
		messageView = new PortrayTopMessageView(flipper, findViewById(R.id.container));
		messageView.setParams(0, actionId);

		sendGift = findViewById(R.id.sendGift);
		sendGift.setOnClickListener(this);
		btnLayout = findViewById(R.id.btnLayout);
		editorbtnLayout = findViewById(R.id.editorbtnLayout);
		inviteBtn = findViewById(R.id.inviteBtn);
		inviteBtn.setOnClickListener(this);

		zoneBtn = findViewById(R.id.zoneBtn);
		zoneBtn.setOnClickListener(this);

		publishPortray = findViewById(R.id.publishPortray);
		publishPortray.setOnClickListener(this);
		
		giftManager = findViewById(R.id.giftManager);
		giftManager.setOnClickListener(this);

		reflesh = (PullDownListView) findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new PortrayDetailAdapter(this);
		adapter.setOnCommentClickListener(this);
		list.setAdapter(adapter);
		
		shareMenuView = new SharePopMenuView(this, list, null);
	}

	/**
	 * Creates the dialog lazily on first use and reuses the same instance afterwards.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("加载数据中...");
		}
		progress.show();
	}

	/**
	 * A null listing_id means the first page, so the adapter is cleared before data is set; a
	 * non-null value is the paging cursor from onLoadMore and new elements are appended. Nothing
	 * is requested while the user is not enabled.
	 */
	private void loadData(final String listing_id) {
		if (!MengApplication.isUserEnable())
			return;

		// The dialog is shown only when it does not exist yet, so only the first load shows it;
		// later loads rely on the pull-down list's own indicators.
		if (progress == null) {
			showProgress();
		}
		AlbumGenerator gen = new AlbumGenerator(actionId, listing_id);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				// Both completions are signalled because this one callback serves refresh and
				// load-more alike.
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				res =  (MMPBMsg.MMAlbumRes) obj;
				setTitle("写真集:" + res.getAlbumTitle());
				
				boolean isMe = false;
				// An owner account equal to the signed-in account shows the editor button row; any
				// other owner shows the gift and invite row.
				if (res.hasOwnerInfo()) {
					if (res.getOwnerInfo().getMmAccount().equals(MengApplication.getMMAccount())) {
						isMe = true;
						editorbtnLayout.setVisibility(View.VISIBLE);
						btnLayout.setVisibility(View.GONE);
					} else {
						editorbtnLayout.setVisibility(View.GONE);
						btnLayout.setVisibility(View.VISIBLE);
					}
					// The owner info is stored as the head view's tag so onClick can open that
					// user's zone.
					head.setTag(res.getOwnerInfo());
					String url = HttpUrls.getImageUrl(res.getOwnerInfo().getHeader(), 0);
					ImageHandler.getInstance().setImageResource(url, 0, head, PortrayDetailActivity.this.getTag(), 100, true);
					if (res.hasTitler()) {
						adapter.setTitler(res.getTitler());
					} else 
						adapter.setTitler(null);
					adapter.setOwner(res.getOwnerInfo());
				}

				List<PortrayTopMessageEntity> top = new ArrayList<PortrayTopMessageEntity>();
				if (res.hasOwnerLeaveWords()) {
					try {
						// Leave words arrive as a serialized MultiData; a parse failure only drops
						// the leave-words message.
						MMPBMsg.MultiData multi = MMPBMsg.MultiData.parseFrom(res.getOwnerLeaveWords());
						// For type 1, the text is rewrapped through leave_words_label with the
						// owner's nickname; other types are passed on unchanged.
						if (multi.getType() == 1) {// 当为文字类型时候
							ByteString after = ByteString.copyFromUtf8(String.format(leave_words_label, 
									res.getOwnerInfo().getNickname(), multi.getData().toStringUtf8()));
							MMPBMsg.MultiData.Builder b = multi.toBuilder();
							b.setData(after);
							multi = b.build();
						}
						top.add(PortrayTopMessageEntity.create(multi, res.getOwnerInfo().getNickname(), isMe));
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}
				// Gift replies are listed only when the viewer is not signed in or is not the
				// owner, and only when the album has at least one reply.
				if (res.getReplysCount() > 0 && (!MengApplication.isUserEnable() || !res.getOwnerInfo().getMmAccount().equals(MengApplication.getMMAccount()))) {
					for (int i = 0; i < res.getReplysCount(); i++) {
						MMPBMsg.MMAlbumRes.present_reply present = res.getReplys(i);
						GiftDataEntity gift = GiftTools.getGift(present.getPresentId());
						// Gifts whose id GiftTools cannot resolve produce no message.
						if (gift != null) {
							String label = String.format(giftLabel, present.getFromUser(), gift.name, present.getPresentTotal(), gift.unit);
							if (present.hasReplyWords()) {
								// When the owner replied, the owner's answer to the sender is
								// appended as a second HTML line.
								label += "<br />" + res.getOwnerInfo().getNickname() + "回复" + present.getFromUser() + "：" + present.getReplyWords();
							}
							MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
							multi.setType(1);
							multi.setData(ByteString.copyFromUtf8(label));
							top.add(PortrayTopMessageEntity.create(multi.build(), false));
						}
					}
				}
				// Falls back to a default invitation text containing the album title when neither
				// leave words nor gift replies produced a message.
				if (top.size() == 0) {
					String msg = "这是我拍摄的写真集：%s，请大家多多送礼，多多邀拍，我会不断发布新照片给大家的！";
					MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
					multi.setType(1);
					multi.setData(ByteString.copyFromUtf8(String.format(msg, res.getAlbumTitle())));
					top.add(PortrayTopMessageEntity.create(multi.build(), isMe));
				}
				
				messageView.setTopMessage(top);

				// A non-empty page keeps load-more enabled; an empty page disables it, and on a
				// first-page load it still clears the list so it shows as empty.
				if (res.getElementsCount() > 0) {
					reflesh.setMore(true);
					// A non-null listing_id appends the new elements after those already loaded.
					if (listing_id == null) {
						adapter.clearData();
					}
					adapter.setData(res.getElementsList());
				} else {
					reflesh.setMore(false);
					if (listing_id == null) {
						adapter.clearData();
						adapter.setData(res.getElementsList());
					}
				}

			}

			@Override
			public void onFailue(int code, String msg) {
				// Failure ends both indicators as well, so the list does not stay in a loading
				// state.
				progress.dismiss();
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The head only reacts after a load has set its tag with the owner info.
		if (v == head && v.getTag() != null) {
			MMPBMsg.MMUserInfo userInfo = (MMPBMsg.MMUserInfo)v.getTag();
			Intent intent = new Intent(this, UserZoneActivity.class);
			intent.putExtra("actionId", userInfo.getMmAccount());
			startActivity(intent);
		} else if (v == sendGift) {
			Intent intent = new Intent(this, PortrayGiftListActivity.class);
			// The owner is passed as an MMSimpleUserInfo reduced to nickname, account and header.
			if (res.hasOwnerInfo()) {
				MMPBMsg.MMSimpleUserInfo.Builder owner = MMPBMsg.MMSimpleUserInfo.newBuilder();
				owner.setNickname(res.getOwnerInfo().getNickname());
				owner.setMmAccount(res.getOwnerInfo().getMmAccount());
				owner.setHeader(res.getOwnerInfo().getHeader());
				intent.putExtra("owner", owner.build());
			}
			intent.putExtra("actionId", actionId);
			intent.putExtra("album_name", res.getAlbumTitle());
			startActivity(intent);
		} else if (v == inviteBtn) {
			Intent intent = new Intent(this, InviteNewPortrayActivity.class);
			if (res.hasOwnerInfo()) {
				MMPBMsg.MMSimpleUserInfo.Builder owner = MMPBMsg.MMSimpleUserInfo.newBuilder();
				owner.setNickname(res.getOwnerInfo().getNickname());
				owner.setMmAccount(res.getOwnerInfo().getMmAccount());
				owner.setHeader(res.getOwnerInfo().getHeader());
				intent.putExtra("owner", owner.build());
			}
			startActivity(intent);
		} else if (v == publishPortray) {
			Intent intent = new Intent(this, PublishActivity.class);
			intent.putExtra("album_id", actionId);
			intent.putExtra("album_name", res.getAlbumTitle());
			intent.putExtra("type", 2);
			// When the publish screen returns, onResume reloads the album, so newly published
			// photos appear.
			startActivityForResult(intent, 10022);
		} else if (v == giftManager) {
			Intent intent = new Intent(this, AlbumGiftManagerListActivity.class);
			intent.putExtra("actionId", actionId);
			startActivity(intent);
		} else if (v == zoneBtn) {
			Intent intent = new Intent(this, UserZoneActivity.class);
			intent.putExtra("actionId", res.getOwnerInfo().getMmAccount());
			startActivity(intent);
		}
	}

	@Override
	public void onCommentClick(String actionId, int position) {
	}

	@Override
	public void onLikeClick(String actionId, int position, boolean hasLiked) {
		// The liked state is sent as a 1 or 0 flag; success needs no handling, and only a failure
		// shows a toast.
		int liked = hasLiked ? 1 : 0;
		AlbumLikeGenerator gen = new AlbumLikeGenerator(liked, actionId);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {

			}

			@Override
			public void onFailue(int code, String msg) {
				Toast.makeText(getApplicationContext(), "点赞失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onShareClick(String actionId, int position) {
		// Share text is built from the owner's profile fields and the album title.
		String shareLabel = SharePopMenuView.createAlbumShare(res.getOwnerInfo().getNickname(), res.getAlbumTitle(), res.getOwnerInfo().getAge(), res.getOwnerInfo().getHoroscope(), res.getOwnerInfo().getCity(), res.getOwnerInfo().getMmAccount());
		try {
			// The element at the clicked position is decoded as album_item_info to get its image,
			// requested at width 720 for the share menu.
			MMPBMsg.MMAlbumRes.album_item_info item = MMPBMsg.MMAlbumRes.album_item_info.parseFrom(res.getElements(position).getEncodedData());
			String url = HttpUrls.getImageUrl(item.getImage(), 720);
			shareMenuView.setShareLabel(shareLabel, actionId, url);
			shareMenuView.getInvitingMenuView().show();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 with RESULT_OK is handled, and its result URI is handed to the
		// share tools.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			shareMenuView.getShareTools().setResultForContact(data.getData());
		}
	}

	@Override
	public void onCommentLayoutClick(MMPBMsg.MMAlbumRes.album_item_info item) {
		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra("id", item.getComment().getCommentListId());
		intent.putExtra("actionId", item.getActionId());
		intent.putExtra("image", item.getImage());
		// The album owner's account is passed along with the comment list id, item action id and
		// image.
		intent.putExtra("account", res.getOwnerInfo().getMmAccount());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page on every resume, including the first start and every return from
		// another screen.
		loadData(null);
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh reloads from the first page, replacing the current list.
		loadData(null);
	}

	@Override
	public void onLoadMore() {
		// The last loaded element's listing id is the cursor for the next page; concatenation
		// turns it into the text loadData expects.
		MMPBMsg.MMAlbumRes.album_element ele = (MMPBMsg.MMAlbumRes.album_element) adapter.getItem(adapter.getCount() - 1);
		loadData(ele.getListingId() + "");
	}

}
