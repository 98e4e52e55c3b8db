/*
 * Shows the user's footprint history as a paged list and opens a detail screen for a tapped entry.
 * onCreate sets up the ListView, a load-more footer and the adapter, then asks for the first page
 * with setData(null). setData sends a MyFootPrintGenerator request, and its callback passes the
 * returned steps to the adapter or hides the footer when none come back. Tapping the footer calls
 * setData with the last loaded item's listing id as the cursor, and item taps are routed by step
 * type.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MyFootPrintGenerator;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.ListFooterView;
import com.evnoren.zone.UserStepAdapter;

import java.io.Serializable;

public class UserStepListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView list;
	private ListFooterView footerView;
	private UserStepAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_step_list_activity);
		setTitle("我的足迹");
		setBack();
		list = (ListView) findViewById(R.id.list);
		footerView = new ListFooterView(View.inflate(this,
				R.layout.list_load_more, null));
		footerView.showLoadMore();
		footerView.getLoadMoreView().setOnClickListener(this);

		// The footer is added before setAdapter, which older Android versions require, and
		// isSelectable false keeps it out of onItemClick; its own click listener handles
		// load-more.
		list.addFooterView(footerView.getFootView(), null, false);
		adapter = new UserStepAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		setData(null);
	}

	/**
	 * Created lazily by the first showProgress and reused afterwards; both callbacks dismiss it,
	 * including after footer-triggered loads that never showed it.
	 */
	private ProgressDialog progress;

	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中...");
		}
		progress.show();
	}

	/**
	 * listing_id is the paging cursor: null for the first page, otherwise the last item's id as
	 * text; it also picks the blocking dialog or the footer spinner.
	 */
	private void setData(String listing_id) {
		if (listing_id == null) {
			showProgress();
		} else {
			footerView.showLoading();
		}

		MyFootPrintGenerator gen = new MyFootPrintGenerator(listing_id);
		gen.sendRequest(this, new TcpCallback() {

			@Override
			public void onSuccess(Serializable obj) {
				progress.dismiss();
				// The footer first returns to load-more, then is hidden when the page is empty or
				// missing, which stops further paging from it.
				footerView.showLoadMore();
				MMPBMsg.MMMyFootPrintRes res = (MMPBMsg.MMMyFootPrintRes) obj;
				if (res != null) {
					if (res.getStepCount() == 0) {
						footerView.goneFootView();
					} else {
						adapter.setData(res.getStepList());
					}
				} else {
					footerView.goneFootView();
				}
			}

			@Override
			public void onFailue(int code, String msg) {
				progress.dismiss();
				footerView.showLoadMore();
				Toast.makeText(getApplicationContext(), "请求失败[" + code + "]:" + msg,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v == footerView.getLoadMoreView()) {
			// With nothing loaded yet, the first page is requested again.
			if (adapter.getCount() == 0) {
				setData(null);
				return;
			}
			// The last item supplies the cursor, e.g. if its listing id is 42 the next call is
			// setData("42").
			MMPBMsg.HistoryListData step = (MMPBMsg.HistoryListData) adapter
					.getItem(adapter.getCount() - 1);
			setData(step.getListingId() + "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		MMPBMsg.HistoryListData history = (MMPBMsg.HistoryListData) adapter.getItem(position);
		// the step type decides which detail screen is opened
		switch (history.getType()) {
		case 1:
			intent = new Intent(this, PortrayDetailActivity.class);
			intent.putExtra("actionId", history.getActionId());
			startActivity(intent);
			break;
		case 2:
			Intent intent0 = new Intent(this, PortrayDetailActivity.class);
			intent0.putExtra("actionId", history.getActionId());
			startActivity(intent0);
			break;
		case 3:
			intent = new Intent(this, InviteDetailActivity.class);
			intent.putExtra("actionId", history.getActionId());
			startActivity(intent);
			break;
		// Type 4 puts param2, not the action id, under the actionId key.
		case 4:
			intent = new Intent(this, UserZoneActivity.class);
			intent.putExtra("actionId", history.getParam2());
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, UserZoneActivity.class);
			intent.putExtra("actionId", history.getActionId());
			startActivity(intent);
			break;
		// Types 6 and 7 pass the action id as an int partyId; Integer.parseInt throws
		// NumberFormatException if it is not a decimal number.
		case 6:
			Intent intent2 = new Intent(this, PartyHomeActivity.class);
			intent2.putExtra("partyId", Integer.parseInt(history.getActionId()));
			startActivity(intent2);
			break;
		case 7:
			Intent intent3 = new Intent(this, PartyHomeActivity.class);
			intent3.putExtra("partyId", Integer.parseInt(history.getActionId()));
			startActivity(intent3);
			break;
		case 8:
			intent = new Intent(this, UserZoneActivity.class);
			intent.putExtra("actionId", history.getActionId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
