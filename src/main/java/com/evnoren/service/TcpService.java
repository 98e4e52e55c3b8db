/*
 * Background service that bridges intents to the TcpTaskUtils singleton. onCreate builds that
 * singleton first and then registers one receiver for three actions. A request intent queues or
 * sends the attached generator, a connectivity change either reconnects or marks the link down,
 * and a logout intent asks the proxy to log out. onBind returns null, so the service is only
 * started, never bound. onDestroy stops reconnection and closes the session before unregistering.
 */
package com.evnoren.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.evnoren.msg.utils.BaseMessageGenerator;

public class TcpService extends Service {

	public final static String TCP_REQUEST_ACTION = "request_action";
	public final static String TCP_LOGOUT_ACTION = "request_logout";

	private ConnectivityManager connectivityManager;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// All three branches call TcpTaskUtils.getInstance(), which only works after create()
			// has run in onCreate.
			if (intent.getAction().equals(TCP_REQUEST_ACTION)) {
				// 有新的请求
				BaseMessageGenerator gen = (BaseMessageGenerator) intent
						.getSerializableExtra("generator");
				// An intent without a "generator" extra is dropped rather than queued.
				if(gen!=null){
					TcpTaskUtils.getInstance().addTask(gen);
				}
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络状态改变
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkinfo = connectivityManager
						.getActiveNetworkInfo();
				// Reconnect only when a network is present and the socket is not already online;
				// retryWhenFailue itself does nothing while a connect is in progress.
				if (networkinfo != null && networkinfo.isAvailable()) {
					// 开始检测是否连接
					if (!TcpTaskUtils.getInstance().isOnline()) {
						TcpTaskUtils.getInstance().retryWhenFailue();
					}
				} else {
					// 没有网络
					TcpTaskUtils.getInstance().setConnectFailue();
				}
			}else if (intent.getAction().equals(TCP_LOGOUT_ACTION)) {
				//退出
				TcpTaskUtils.getInstance().logout();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede registerReceiver so that no broadcast can reach the receiver before the
		// singleton exists.
		TcpTaskUtils.create(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction(TCP_REQUEST_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(TCP_LOGOUT_ACTION);
		// From Android 13 the receiver is registered with the not-exported flag, which those
		// versions accept for runtime registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting finished before the session closes keeps the resulting onClose from starting a
		// reconnect.
		TcpTaskUtils.getInstance().setFinish();
		unregisterReceiver(receiver);
	}

}
