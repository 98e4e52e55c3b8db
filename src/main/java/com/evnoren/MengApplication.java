/*
 * Keeps process-wide statics that the rest of the app reads directly: the application context, a
 * main-thread Handler, the screen size in pixels, the SDK level and the current login reply.
 * onCreate fills them once, initialises SharedPreferenceTool and starts TcpService. setUser,
 * updateUserInfo and clearUser then track the login, and the getters read it.
 */
package com.evnoren;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.evnoren.entitys.UserCache;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpService;
import com.evnoren.utils.SharedPreferenceTool;

/**
 * Holds the app-wide state: context, main-thread handler, screen size and the logged-in user.
 */
public class MengApplication extends Application {

	public static Context context;
	public static Handler handler;
	public static int screen_width;
	public static int screen_height;
	public static int sdk;

	private static MMPBMsg.MMLoginRes user;

	@Override
	public void onCreate() {
		super.onCreate();
		// context first: FileUtils and SharedPreferenceTool read it, some from static initialisers.
		context = getApplicationContext();
		// Bound to the main looper, so work posted from background threads runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		sdk = Build.VERSION.SDK_INT;
		SharedPreferenceTool.init(context);
		startService(new Intent(this, TcpService.class));
	}

	public static void setUser(MMPBMsg.MMLoginRes res) {
		user = res;
	}

	public static void updateUserInfo(MMPBMsg.MMSimpleUserInfo info) {
		// The login reply is immutable, so it is rebuilt with the new user info and keeps its
		// token; a user must already be set.
		user = user.toBuilder().setUser(info).build();
	}

	public static void clearUser() {
		user = null;
	}

	public static boolean isUserEnable() {
		return user != null;
	}

	/** True when no account is stored, so no auto-login will follow a connect. */
	public static boolean isNotLogined() {
		return UserCache.readCache() == null;
	}

	public static String getMMAccount() {
		return user == null ? null : user.getUser().getMmAccount();
	}

	/**
	 * getSimpleUser and getToken need isUserEnable() to be true; only getMMAccount returns null
	 * when there is no user.
	 */
	public static MMPBMsg.MMSimpleUserInfo getSimpleUser() {
		return user.getUser();
	}

	public static String getToken() {
		return user.getToken();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
