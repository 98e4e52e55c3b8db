/*
 * Lists the entries waiting for a shooting decision for one account and opens the invite detail
 * for a tapped entry. The account comes from the launching intent's "account" extra, and getData
 * sends it with a listing id to GetWaitingGenerator behind a progress dialog. Entries reach the
 * adapter as ByteString values, which onItemClick parses into ThinkingListData.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.GetWaitingGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.portray.UserThinkingAdapter;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;

public class UserThinkingListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView list;
	private UserThinkingAdapter adapter;
	private String account;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album_list_activity);
		setBack();
		setTitle("考虑拍摄");
		account = getIntent().getStringExtra("account");
		list = (ListView) findViewById(R.id.list);

		adapter = new UserThinkingAdapter(this);
		adapter.setAccount(account);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		getData(0);
	}

	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载数据中...");
		}
		progress.show();
	}

	/**
	 * Both callers pass 0; on success the list goes to the adapter, and a toast appears only when
	 * the adapter then holds no items.
	 */
	private void getData(int listing_id) {
		showProgress();
		GetWaitingGenerator gen = new GetWaitingGenerator(account, listing_id);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				MMPBMsg.MMGetListRes res = (MMPBMsg.MMGetListRes) obj;
				adapter.setData(res.getListDataList());
				if (adapter.getCount() == 0) {
					Toast.makeText(getApplicationContext(), "目前没有新的邀请",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position counts header views, so they are subtracted to index the adapter.
		ByteString data = (ByteString) adapter.getItem(position
				- list.getHeaderViewsCount());
		try {
			MMPBMsg.ThinkingListData thinking = MMPBMsg.ThinkingListData.parseFrom(data);
			Intent intent = new Intent(this, InviteDetailActivity.class);
			intent.putExtra("actionId", thinking.getActionId());
			startActivity(intent);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android also calls onResume right after onCreate, so the first launch issues two
		// requests; each later return refreshes the list.
		getData(0);
	}

}
