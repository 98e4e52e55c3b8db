/*
 * Lists the portrait invitations for the account passed in the "account" extra and opens an
 * invitation's detail screen when it is tapped. The list is requested again on every resume and on
 * pull-down refresh, always with listing id 0, and each response replaces the adapter's data. Each
 * row holds a serialized InviteListData that is parsed only when tapped.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.GetInvitingGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MMPBMsg.InviteListData;
import com.evnoren.msg.MMPBMsg.MMGetListRes;
import com.evnoren.portray.UserThinkingAdapter;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.PullDownListView;
import com.evnoren.views.PullDownListView.OnRefreshListioner;

import java.io.Serializable;

/**
 * 邀请中的写真邀请
 * 
 */
public class InvitingAlbumActivity extends BaseActivity implements
		OnItemClickListener, OnRefreshListioner {

	private PullDownListView reflesh;
	private ListView list;
	private UserThinkingAdapter adapter;
	private ProgressDialog progress;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album_list_activity);
		setBack();
		this.setTitle("写真邀请");

		this.account = this.getIntent().getStringExtra("account");

		this.reflesh = (PullDownListView) this.findViewById(R.id.reflesh);
		this.reflesh.setRefreshListioner(this);
		this.list = (ListView) this.findViewById(R.id.list);
		adapter = new UserThinkingAdapter(this);
		// Puts the shared adapter into its invitation mode.
		adapter.setType(1);
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(this);
	}

	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载数据中...");
		}
		progress.show();
	}

	/**
	 * Both callbacks dismiss the dialog and end the pull-down state, so the refresh indicator
	 * stops on success or failure.
	 */
	private void getData(int listing_id) {
		this.showProgress();
		GetInvitingGenerator gen = new GetInvitingGenerator(this.account, listing_id);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				reflesh.onRefreshComplete();
				MMGetListRes res = (MMGetListRes) obj;
				adapter.setData(res.getListDataList());
			}

			@Override
			public void onFailue(int errcode, String msg) {
				progress.dismiss();
				reflesh.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "请求失败[" + errcode + "]:" + msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count header views, so the header count is subtracted; with one header, tapped
		// position 1 maps to adapter item 0.
		ByteString data = (ByteString) adapter.getItem(position
				- this.list.getHeaderViewsCount());
		try {
			// Rows hold protobuf bytes; a parse failure is only printed and no screen opens.
			InviteListData thinking = MMPBMsg.InviteListData.parseFrom(data);

			Intent intent = new Intent(this, InInvitDetailActivity.class);
			intent.putExtra("actionId", thinking.getActionId());
			this.startActivity(intent);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means the list is current again after returning from a detail
		// screen.
		this.getData(0);
	}

	@Override
	public void onRefresh() {
		this.getData(0);
	}

	@Override
	public void onLoadMore() {
	}
}
