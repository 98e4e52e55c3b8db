/*
 * Lets the user search for other users by a keyword and act on the results. A click on the search
 * button trims the typed text, hides the soft keyboard and sends a contact-search request. Its
 * callback dismisses the shared progress dialog, then either fills the adapter with the returned
 * contacts or clears it and changes the empty-view text. Tapping a row opens that user's zone
 * page. A click on a row's chat control reaches this same listener through the adapter and opens a
 * chat room with a simple user record built from the view's tag.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.contact.ContactSearchAdapter;
import com.evnoren.msg.MMContactSearchGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchContactActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{

	private EditText searchContent;
	private View searchBtn;
	private ListView list;
	private TextView emptyView;
	private ContactSearchAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Kept from onCreate so closeInputSoft can hide the keyboard without looking up the service on
	 * each search.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contact_list);
		setTitle("添加好友");
		setBack();
		list = (ListView) findViewById(R.id.list);
		adapter = new ContactSearchAdapter(this);
		// The adapter forwards clicks on its item views to this activity, so onClick must tell the
		// search button apart from the chat controls inside rows.
		adapter.setOnClickListener(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		emptyView = (TextView) findViewById(R.id.emptyView);
		// While the adapter holds no rows, the ListView shows this text view instead. Its text
		// therefore serves as a prompt before any search and as the not-found message after one.
		list.setEmptyView(emptyView);
		emptyView.setText("请输入昵称搜索");
		searchContent = (EditText) findViewById(R.id.searchContent);
		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Creates the dialog once and reuses it, so every search shows the same instance and both
	 * callbacks can dismiss it through the field.
	 */
	private void showProgress()
	{
		if (progress == null)
		{
			progress = new ProgressDialog(this);
			progress.setMessage("正在搜索中");
		}
		progress.show();
	}

	// 关闭输入法
	public void closeInputSoft()
	{
		imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
	}

	private void search(String key)
	{
		if (key != null)
		{
			showProgress();
			MMContactSearchGenerator gen = new MMContactSearchGenerator(key);
			gen.sendRequest(this, new TcpCallback()
			{

				@Override
				public void onSuccess(Serializable obj)
				{
					progress.dismiss();
					MMPBMsg.MMSearchUserRes res = (MMPBMsg.MMSearchUserRes) obj;
					// No results empty the list, so the empty view shows the not-found text.
					if (res != null && res.getContactsCount() > 0)
					{
						adapter.setData(res.getContactsList());
					}
					else
					{
						adapter.setData(new ArrayList<MMPBMsg.MMUserList>());
						emptyView.setText("对不起，没有找到这个用户");
					}
				}

				@Override
				public void onFailue(int code, String msg)
				{
					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							"搜索失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == searchBtn)
		{
			String key = searchContent.getText().toString().trim();
			// An entry of only spaces, such as "   ", trims to "" and sends no request.
			if (key.length() > 0)
			{
				closeInputSoft();
				search(key);
			}
		}
		else if (v.getId() == R.id.chat)
		{
			// The adapter is expected to put the row's MMUserInfo in the tag. Only the account,
			// header and nickname are copied into the record passed to the chat room.
			MMPBMsg.MMUserInfo contact = (MMPBMsg.MMUserInfo) v.getTag();
			MMPBMsg.MMSimpleUserInfo.Builder user = MMPBMsg.MMSimpleUserInfo.newBuilder();
			user.setMmAccount(contact.getMmAccount());
			user.setHeader(contact.getHeader());
			user.setNickname(contact.getNickname());
			Intent intent = new Intent(this, ChatRoomActivity.class);
			intent.putExtra("user", user.build());
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// No header views are added to this list, so position indexes the adapter directly.
		MMPBMsg.MMUserList contact = (MMPBMsg.MMUserList) adapter.getItem(position);
		Intent intent = new Intent(this, UserZoneActivity.class);
		intent.putExtra("actionId", contact.getUser().getMmAccount());
		startActivity(intent);
	}
}
