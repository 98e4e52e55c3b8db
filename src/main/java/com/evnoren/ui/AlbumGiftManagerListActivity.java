/*
 * Lists the gifts given to one album through GiftManagerAdapter. A load-more footer asks the
 * server for the next page, using the last row's listing id. Tapping a gift's thanks button
 * remembers that gift and pops up a send-only bar. onSend posts the thanks, and when the server
 * accepts them it replaces that row with a copy that carries the reply text and the current time.
 */
package com.evnoren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.gifts.GiftManagerAdapter;
import com.evnoren.msg.AlbumGiftManagerGenerator;
import com.evnoren.msg.GiftFeedbackGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.ListFooterView;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;

import java.io.Serializable;

/**
 * The gifts given to an album (extra "actionId"), paged by the last listing id. A gift's thanks
 * button opens a send bar; the thanks go out as GiftFeedbackGenerator and show as its reply.
 */
public class AlbumGiftManagerListActivity extends BaseActivity implements View.OnClickListener, PublishSendView.OnSendListener {
	private String actionId;
	private ListView list;
	private GiftManagerAdapter adapter;
	private ListFooterView footer;
	private PopBottomMenuView thxMenuView;
	private MMPBMsg.MMDetailGiftInfo currentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_gift_manager_list_activity);
		setTitle("礼物管理");
		setBack();
		actionId = getIntent().getStringExtra("actionId");

		list = (ListView) findViewById(R.id.list);
		// The footer is not selectable and starts in the load-more state. getData switches it to
		// loading and back, and hides it when a page comes back empty.
		footer = new ListFooterView(View.inflate(this, R.layout.list_load_more, null));
		footer.showLoadMore();
		footer.getLoadMoreView().setOnClickListener(this);
		list.addFooterView(footer.getFootView(), null, false);
		adapter = new GiftManagerAdapter(this);
		// The adapter routes each row's thanks-button click here; the button's tag carries the
		// gift info that onClick reads.
		adapter.setOnClickListener(this);
		list.setAdapter(adapter);

		View sendlayout = View.inflate(this, R.layout.base_send_layout, null);
		// The send layout sits in a one-column bottom popup anchored on the list; PublishSendView
		// is set to send only, with no background.
		thxMenuView = new PopBottomMenuView(list, null);
		thxMenuView.addMenuItem(sendlayout);
		thxMenuView.setColumns(1);
		PublishSendView sendView = new PublishSendView(sendlayout);
		sendView.setOnlySendView();
		sendView.clearBackground();
		sendView.setOnSendListener(this);

		getData(null);
	}

	/**
	 * A null listing id loads the first page; pages are appended, and an empty one ends paging.
	 */
	private void getData(String listingId) {
		footer.showLoading();
		new AlbumGiftManagerGenerator(actionId, listingId).sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				footer.showLoadMore();
				MMPBMsg.MMAlbumAllGiftsRes res = (MMPBMsg.MMAlbumAllGiftsRes) obj;
				if (res != null && res.getGiftCount() > 0) {
					adapter.setData(res.getGiftList());
				} else {
					footer.goneFootView();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				footer.showLoadMore();
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.thxBtn) {
			currentInfo = (MMPBMsg.MMDetailGiftInfo) v.getTag();
			thxMenuView.show();
		} else if (v == footer.getLoadMoreView() && adapter.getCount() > 0) {
			MMPBMsg.MMDetailGiftInfo last = (MMPBMsg.MMDetailGiftInfo) adapter.getItem(adapter.getCount() - 1);
			getData(last.getListingId());
		}
	}

	@Override
	public void onPreview(int type, ByteString data) {
	}

	@Override
	public void onSend(int type, ByteString data) {
		thxMenuView.dismiss();
		// Type 1 carries text; empty text is refused with a prompt after the popup has already
		// closed.
		if (type == 1 && data.toStringUtf8().length() == 0) {
			Toast.makeText(getApplicationContext(), "请留下你感谢的话吧", Toast.LENGTH_SHORT).show();
			return;
		}
		// The row index and the thanked copy are taken now because currentInfo changes if another
		// thanks button is pressed before the reply arrives. An index of -1 means the gift is no
		// longer in the list, so only the toast shows.
		final int index = adapter.getIndex(currentInfo);
		final MMPBMsg.MMDetailGiftInfo thanked = currentInfo.toBuilder().setReplyContent(data.toStringUtf8())
				.setUpdatedTimestamp((int) (System.currentTimeMillis() / 1000)).build();
		MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
		multi.setType(type);
		multi.setData(data);
		// The thanks go to the gift's own action id, wrapped in a MultiData of the send type.
		new GiftFeedbackGenerator(currentInfo.getActionId(), multi.build()).sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				MMPBMsg.MMAppreciateRes res = (MMPBMsg.MMAppreciateRes) obj;
				if (res != null && res.getErrorCode() == 0) {
					// The reply shows and the thanks button goes once the thanks are taken.
					if (index != -1) {
						adapter.setData(index, thanked);
					}
					Toast.makeText(getApplicationContext(), "感谢成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "感谢失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
