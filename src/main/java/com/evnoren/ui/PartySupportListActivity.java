/*
 * Shows the supporters of one action in a pull-down list and lets the user send a thank-you reply
 * to one of them. getData fetches a page with GetSupportsGenerator. A null listing id means a
 * first page that replaces the adapter's rows, while the adapter's last listing id appends the
 * next page. Tapping a thank button stores that row's tag in currentThxId and opens a bottom menu
 * holding a send-only PublishSendView. onSend posts the reply through PartyVoteFeedbackGenerator
 * and, on success, reloads from the first page.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.GetSupportsGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.PartyVoteFeedbackGenerator;
import com.evnoren.party.PartySupportAdapter;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.PopBottomMenuView;
import com.evnoren.views.PublishSendView;
import com.evnoren.views.PullDownListView;

import java.io.Serializable;

/**
 * 支持者列表
 * 
 */
public class PartySupportListActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner, View.OnClickListener,
		PublishSendView.OnSendListener {

	private PartySupportAdapter adapter;
	private PullDownListView reflesh;
	private ProgressDialog progress;
	private String action_id;
	private ListView list;
	private PublishSendView sendView;
	private PopBottomMenuView thxMenuView;
	/**
	 * Holds the id taken from the tapped thank button's tag. onSend uses it once and then resets
	 * it to null, so a second send without a new tap does nothing.
	 */
	private String currentThxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_support_list_activity);
		setTitle("支持者");
		setBack();

		action_id = getIntent().getStringExtra("actionId");

		reflesh = (PullDownListView) findViewById(R.id.refleshView);
		reflesh.setRefreshListioner(this);

		list = (ListView) findViewById(R.id.list);
		adapter = new PartySupportAdapter(this);
		adapter.setOnClickListener(this);
		list.setAdapter(adapter);

		View sendlayout = View.inflate(this, R.layout.base_send_layout, null);
		thxMenuView = new PopBottomMenuView(reflesh, null);
		thxMenuView.addMenuItem(sendlayout);
		thxMenuView.setColumns(1);
		sendView = new PublishSendView(sendlayout);
		sendView.setOnlySendView();
		sendView.clearBackground();
		sendView.setOnSendListener(this);

		getData(null);
	}

	private void getData(final String listing_id) {
		// The blocking dialog is created and shown here only on the first full load. After that,
		// progress stays non-null, so later refreshes and load-more calls rely on the pull-down
		// view's own indicators.
		if (listing_id == null && progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载数据中...");
			progress.show();
		}

		GetSupportsGenerator gen = new GetSupportsGenerator(action_id,
				listing_id);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				if (progress != null) {
					progress.dismiss();
				}
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				MMPBMsg.MMAlbumAllGiftsRes res = (MMPBMsg.MMAlbumAllGiftsRes) obj;
				// A full page is taken as 20 gifts. With 20 or more rows the list offers
				// load-more; with fewer, say 7, it treats the end as reached.
				reflesh.setMore(res.getGiftCount() >= 20);

				// Only a first-page load clears the old rows; a load-more keeps them and appends.
				if (listing_id == null) {
					adapter.clear();
				}
				adapter.setData(res.getGiftList());
			}

			@Override
			public void onFailue(int code, String msg) {
				if (progress != null) {
					progress.dismiss();
				}
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				Toast.makeText(getApplicationContext(),
						"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPreview(int type, ByteString data) {
	}

	@Override
	public void onSend(int type, ByteString data) {
		// Sends are ignored when no thank button has been tapped since the last send.
		if (currentThxId != null) {
			if (progress == null) {
				progress = new ProgressDialog(this);
			}
			progress.setMessage("正在提交数据中...");
			progress.show();

			MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
			multi.setType(type);
			multi.setData(data);
			PartyVoteFeedbackGenerator gen = new PartyVoteFeedbackGenerator(
					currentThxId, multi.build());
			gen.sendRequest(this, new TcpCallback() {

				@Override
				public void onSuccess(Serializable obj) {
					progress.dismiss();
					thxMenuView.dismiss();
					Toast.makeText(getApplicationContext(), "感谢成功",
							Toast.LENGTH_SHORT).show();
					getData(null);
				}

				@Override
				public void onFailue(int code, String msg) {
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
			// The id is cleared as soon as the request is issued, not in the callback. The request
			// already captured the id above.
			currentThxId = null;
		}
	}

	@Override
	public void onRefresh() {
		getData(null);
	}

	@Override
	public void onLoadMore() {
		// Passes the adapter's last listing id so the request continues after the rows already
		// shown.
		getData(adapter.getLastListingId());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.thxBtn) {
			// The button's tag must carry the target id; toString on a null tag would throw here.
			currentThxId = v.getTag().toString();
			thxMenuView.show();
		}
	}

}
