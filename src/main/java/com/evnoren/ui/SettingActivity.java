/*
 * Runs the settings screen: cache size and clearing, logout, links to the password, help and
 * blacklist screens, and three notification switches. Cache sizing and deletion run on background
 * threads and post their label updates through a Handler created on the main thread, because views
 * may only be touched there. Each switch is loaded from SharedPreferenceTool with a default of
 * true, and every change writes the value back under the same key. Confirming logout broadcasts a
 * request, drops the stored user and finishes with RESULT_OK and flag "logout" so the caller can
 * react.
 */
package com.evnoren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.MengApplication;
import com.evnoren.R;
import com.evnoren.utils.FileUtils;
import com.evnoren.utils.SharedPreferenceTool;
import com.evnoren.views.SettingSwitchView;

import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements View.OnClickListener,SettingSwitchView.OnSwitchChangedListener
{
	private TextView cleanCache;
	private View logout;
	private AlertDialog.Builder logoutDialog;
	private View modifyPassword;
	private View toHelp;
	private View toBlack;

	/**
	 * Template for the cache label. The %s receives the size in megabytes, already formatted as
	 * text.
	 */
	private String cache_label = "清理缓存(%sMB)";
	/**
	 * The pattern "#.##" prints at most two decimals and drops trailing zeros, so 1.5 prints as
	 * "1.5" and 2.0 prints as "2".
	 */
	private DecimalFormat df;
	/**
	 * Created with the activity on the main thread, so runnables posted from worker threads run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	
	private SettingSwitchView chatSwitch;
	private SettingSwitchView voiceSwitch;
	private SettingSwitchView pushSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		setTitle("系统设置");
		setBack();
		df = new DecimalFormat("#.##");
		cleanCache = (TextView) findViewById(R.id.cleanCache);
		cleanCache.setOnClickListener(this);
		getCaches();
		logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		modifyPassword = findViewById(R.id.modifyPassword);
		modifyPassword.setOnClickListener(this);
		toHelp =  findViewById(R.id.toHelp);
		toHelp.setOnClickListener(this);
		toBlack = findViewById(R.id.toBlack);
		toBlack.setOnClickListener(this);
		chatSwitch = (SettingSwitchView) findViewById(R.id.chatSwitch);
		chatSwitch.setOnSwitchChangedListener(this);
		chatSwitch.setOpen(SharedPreferenceTool.getBooleanValue("chatNotify",true));
		voiceSwitch = (SettingSwitchView) findViewById(R.id.voiceSwitch);
		voiceSwitch.setOnSwitchChangedListener(this);
		voiceSwitch.setOpen(SharedPreferenceTool.getBooleanValue("voiceNotify",true));
		pushSwitch = (SettingSwitchView) findViewById(R.id.pushSwitch);
		pushSwitch.setOnSwitchChangedListener(this);
		pushSwitch.setOpen(SharedPreferenceTool.getBooleanValue("systemNotify",true));
	}

	private void getCaches()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				long size = FileUtils.getCacheSize();
				// Converts bytes to megabytes: 3145728 / 1048576 gives 3.0, shown as "3". The
				// float cast keeps the fraction that long division would drop.
				final float length = (float) size / (1024 * 1024);
				handler.post(new Runnable()
				{
					public void run()
					{
						cleanCache.setText(String.format(cache_label,
								df.format(length)));
					}
				});
			}
		}.start();

	}

	private void showLogoutDialog()
	{
		logoutDialog = new AlertDialog.Builder(this);
		logoutDialog.setMessage("确定退出登录吗？");
		logoutDialog.setNegativeButton("取消", null);
		logoutDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 发送退出登录广播
				Intent action = new Intent("request_logout");
				sendBroadcast(action);
				SharedPreferenceTool.deleteValue("user");
				MengApplication.clearUser();
				Intent data = new Intent();
				data.putExtra("flag", "logout");
				setResult(RESULT_OK,data);
				finish();
			}
		});
		logoutDialog.create().show();
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == cleanCache)
		{
			clearCache();
		}
		else if(v == logout)
		{
			showLogoutDialog();
		}
		else if(v == modifyPassword)
		{
			Intent intent = new Intent(this,ModifyPassword.class);
			startActivity(intent);
		}
		else if(v == toHelp)
		{
			Intent intent = new Intent(this,HelpActivity.class);
			startActivity(intent);
		}
		else if(v == toBlack)
		{
			Intent intent = new Intent(this,MessageBlackListActivity.class);
			startActivity(intent);
		}
	}
	
	private void clearCache()
	{
		new Thread()
		{
			public void run()
			{
				super.run();
				FileUtils.deleteCache();
				handler.post(new Runnable()
				{
					public void run()
					{
						// After deletion the label is set straight to 0 instead of measuring the
						// cache again.
						cleanCache.setText(String.format(cache_label,0 + ""));
						Toast.makeText(getApplicationContext(), "清理缓存成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	@Override
	public void onSwitchChanged(View view, boolean open)
	{
		if(view == chatSwitch)
		{
			SharedPreferenceTool.putValue("chatNotify",open);
		}
		else if(view == voiceSwitch)
		{
			SharedPreferenceTool.putValue("voiceNotify",open);
		}
		else if(view == pushSwitch)
		{
			SharedPreferenceTool.putValue("systemNotify",open);
		}
	}
}
