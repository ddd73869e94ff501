package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's logger: passes debug lines to Android's log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
