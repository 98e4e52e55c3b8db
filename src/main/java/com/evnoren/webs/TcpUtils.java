/*
 * Hands a TcpTask as the "task" extra of a "request_action" broadcast, delivered only within this
 * app's package.
 */
package com.evnoren.webs;

import android.content.Context;
import android.content.Intent;

import com.evnoren.service.TcpTask;

public class TcpUtils {
	
	/**
	 * 发送消息 传递tcptask对象
	 * @param context 上下文
	 * @param task 要封装的收发消息task
	 */
	public static void sendReq(Context context, TcpTask task){
		Intent intent = new Intent("request_action");
		intent.setPackage(context.getPackageName());
		intent.putExtra("task", task);
		context.sendBroadcast(intent);
	}
}
