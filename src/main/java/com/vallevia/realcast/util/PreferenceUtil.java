/*
 * Static helpers that read and write single values in one private preferences file named
 * "realcast". The SharedPreferences instance is fetched from the first Context passed and cached
 * for all later calls. Every put commits synchronously before returning, and getters without a
 * default return false, null or -1.
 */
package com.vallevia.realcast.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences mPreference;

	/**
	 * Once cached, later Context arguments are ignored; the null check is not synchronized.
	 */
	private static SharedPreferences getSp(Context c) {
		if (mPreference == null) {
			mPreference = c.getSharedPreferences("realcast",
					Context.MODE_PRIVATE);
		}
		return mPreference;
	}

	public static void putBoolean(Context c, String key, boolean value) {
		SharedPreferences sp = getSp(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context c, String key) {
		return getSp(c).getBoolean(key, false);
	}

	public static boolean getBoolean(Context c, String key, boolean defValue) {
		SharedPreferences sp = getSp(c);
		return sp.getBoolean(key, defValue);
	}

	public static void putString(Context c, String key, String value) {
		SharedPreferences sp = getSp(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context c, String key) {
		return getSp(c).getString(key, null);
	}

	public static String getString(Context c, String key, String defValue) {
		SharedPreferences sp = getSp(c);
		return sp.getString(key, defValue);
	}

	public static void putInt(Context c, String key, int value) {
		SharedPreferences sp = getSp(c);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context c, String key) {
		return getSp(c).getInt(key, -1);
	}

	public static int getInt(Context c, String key, int defValue) {
		SharedPreferences sp = getSp(c);
		return sp.getInt(key, defValue);
	}
}
