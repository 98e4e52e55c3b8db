/*
 * Shows a paged list of one account's albums, with pull-to-refresh and load-more. setData sends an
 * album-list request from a given listing id, using type 1 when the account is the signed-in
 * user's own and 0 otherwise. An id of 0 means the first page, which clears the adapter before new
 * rows are added. Load-more takes the listing id from the last adapter item, which is held as
 * protobuf bytes and parsed when needed.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.msg.GetAlbumListGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.portray.UserPortrayListAdapter;
import com.evnoren.service.TcpCallback;
import com.evnoren.views.PullDownListView;

import java.io.Serializable;

public class UserAlbumListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullDownListView.OnRefreshListioner
{

	private ListView list;
	private UserPortrayListAdapter adapter;
	private PullDownListView reflesh;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album_list_activity);
		setBack();
		setTitle("TA的写真");
		account = getIntent().getStringExtra("account");
		// The own-account title applies only when a user is signed in and the account matches
		// theirs.
		if (account != null && MengApplication.isUserEnable())
		{
			if (account.equals(MengApplication.getMMAccount()))
			{
				setTitle("我的写真");
			}
		}
		reflesh = (PullDownListView) findViewById(R.id.reflesh);
		reflesh.setRefreshListioner(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new UserPortrayListAdapter(this);
		adapter.setAccount(account);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Puts the pull-down view into its refreshing state before the first request, and the
		// callback ends it.
		reflesh.onRefresh();
		setData(0);
	}

	private void setData(final int listing_id)
	{
		int type = 0;
		if (account != null && MengApplication.isUserEnable())
		{
			if (account.equals(MengApplication.getMMAccount()))
			{
				type = 1;
			}
		}
		GetAlbumListGenerator gen = new GetAlbumListGenerator(account,
				listing_id, type);
		gen.sendRequest(this, new TcpCallback()
		{

			@Override
			public void onSuccess(Serializable obj)
			{
				// Both the refresh state and the load-more state are ended on every response,
				// because the callback does not know which one started the request.
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				MMPBMsg.MMGetListRes res = (MMPBMsg.MMGetListRes) obj;
				if (res.getListDataCount() > 0)
				{
					if (listing_id == 0)
					{
						adapter.clearData();
					}
					adapter.setData(res.getListDataList());
					// An empty page turns load-more off, and any page with rows turns it back on.
					reflesh.setMore(true);
				}
				else
				{
					reflesh.setMore(false);
				}
			}

			@Override
			public void onFailue(int code, String msg)
			{
				reflesh.onRefreshComplete();
				reflesh.onLoadMoreComplete();
				Toast.makeText(getApplicationContext(),
						"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		try
		{
			MMPBMsg.AlubmListData album = MMPBMsg.AlubmListData.parseFrom((ByteString) adapter
					.getItem(position - list.getHeaderViewsCount()));
			Intent intent = new Intent(this, PortrayDetailActivity.class);
			intent.putExtra("actionId", album.getActionId());
			startActivity(intent);
		}
		catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onLoginResult()
	{
		super.onLoginResult();
		// After a login the request type may change from 0 to 1, so the first page is fetched
		// again.
		setData(0);
	}

	@Override
	public void onRefresh()
	{
		setData(0);
	}

	@Override
	public void onLoadMore()
	{
		ByteString bs = (ByteString) adapter.getItem(adapter.getCount() - 1);
		try
		{
			// The listing id is carried as a string and parsed to int. For example, "120" calls
			// setData(120), which keeps the existing rows and adds the new ones.
			setData(Integer.parseInt(MMPBMsg.AlubmListData.parseFrom(bs)
					.getListingId()));
		}
		catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}
	}

}
