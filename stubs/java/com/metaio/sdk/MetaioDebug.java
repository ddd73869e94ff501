package com.metaio.sdk;

import android.util.Log;

/**
 * Stand-in for the metaio SDK's debug log: passes lines to Android's log (errors always, the
 * rest once logging is enabled).
 */
public class MetaioDebug {
	private static final String TAG = "MetaioSDK";
	private static boolean sEnabled;

	public static void enableLogging(boolean enable) {
		sEnabled = enable;
	}

	public static void log(String msg) {
		if (sEnabled) {
			Log.d(TAG, msg);
		}
	}

	public static void log(int level, String msg) {
		if (sEnabled || level >= Log.ERROR) {
			Log.println(level, TAG, msg);
		}
	}

	public static void printStackTrace(int level, Exception e) {
		Log.println(level, TAG, Log.getStackTraceString(e));
	}
}
