package com.evnoren.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evnoren.R;

public class NotificationUtils {
	public static void createNotify(Context context,String title,String msg,Intent intent,boolean sound,int msgId){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.icon_notify;
		n.tickerText = title;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		if(sound){
			n.defaults = Notification.DEFAULT_SOUND;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, title, msg, contentIntent);
		nm.notify(msgId,n);
	}
	
	public static void cancelNotify(Context context,int msgId){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(msgId);
	}
}
