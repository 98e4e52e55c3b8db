/*
 * Lists stored system messages and clears their alerts whenever the screen comes to the front.
 * onCreate loads the messages once from MessageHelper. Each onResume removes the "system" entry
 * from MessageNotifyTools, cancels notification 1000 and broadcasts "_msg_delete_action" with id
 * "system" so other receivers can drop that entry too.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.data.MessageHelper;
import com.evnoren.entitys.SystemMessage;
import com.evnoren.message.SystemMessageAdapter;
import com.evnoren.utils.MessageNotifyTools;
import com.evnoren.utils.NotificationUtils;

import java.util.List;

public class SystemMessageActivity extends BaseActivity
{
	private SystemMessageAdapter adapter;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_activity);
		setTitle("系统消息");
		setBack();
		list = (ListView) findViewById(R.id.list);
		adapter = new SystemMessageAdapter(this);
		list.setAdapter(adapter);
		List<SystemMessage> data = MessageHelper.getInstance(this).getSystemMessages();
		adapter.setData(data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 消息通知清理掉
		MessageNotifyTools.getInstance().deleteMessage("system");
		NotificationUtils.cancelNotify(this, 1000);
		Intent intent = new Intent("_msg_delete_action");
		intent.putExtra("id", "system");
		sendBroadcast(intent);
	}
}
