/*
 * Sends debug and error messages to the Android log under one tag, gated by a constant flag.
 */
package com.evnoren.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "exampleapp";
	private static final boolean DEBUG = true;

	public static void debug(String logmsg){
		if(DEBUG){
			Log.d(TAG, logmsg);
		}
	}

	public static void error(String logmsg){
		if(DEBUG){
			Log.e(TAG, logmsg);
		}
	}
	
}
