/*
 * Static access to what MyApp holds, the application context and the list of open activities, with
 * resource and string lookups built on that context, plus the app's folder path under external
 * storage.
 */
package com.vallevia.realcast.util;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.vallevia.realcast.MyApp;

/**
 * UI helpers: the application context, the open activities and the app's folder.
 */
public class UIUtils {
	/** 本地存储路径, ends in "/" */
	public static String SavePath = Environment.getExternalStorageDirectory().getPath() + "/realcast/";

	/** 上下文 */
	public static Context getContext() {
		return MyApp.getContext();
	}

	/** 打开的Activity */
	public static List<Activity> getActivityDatas() {
		return MyApp.getList();
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static String getString(int id) {
		return getResources().getString(id);
	}
}
