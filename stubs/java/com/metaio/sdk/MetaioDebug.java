package com.metaio.sdk;

import android.util.Log;

/**
 * Stand-in for the metaio SDK's debug log: passes lines to Android's log.
 */
public class MetaioDebug {
	private static final String TAG = "MetaioSDK";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(int level, String msg) {
		Log.println(level, TAG, msg);
	}

	public static void printStackTrace(int level, Exception e) {
		Log.println(level, TAG, Log.getStackTraceString(e));
	}
}
