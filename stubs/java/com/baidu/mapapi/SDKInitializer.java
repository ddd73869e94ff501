package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start-up: no map service or renderer is reached from here,
 * so there is nothing to start.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
