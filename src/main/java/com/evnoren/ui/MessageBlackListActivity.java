package com.evnoren.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.message.BlackListAdapter;

/**
 * The blocked users; each row's delete button unblocks that user.
 */
public class MessageBlackListActivity extends BaseActivity {
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_black_list_activity);
		setTitle("黑名单");
		setBack();
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(new BlackListAdapter(this));
	}

	@Override
	public void onLoginResult() {
		// The list is kept per account, so it is read again once the account is known.
		super.onLoginResult();
		list.setAdapter(new BlackListAdapter(this));
	}
}
