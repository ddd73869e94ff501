/*
 * Handler subclass that only keeps the Context given to it and overrides no message handling.
 */
package com.vallevia.realcast.cycleviewpager;

import android.content.Context;
import android.os.Handler;

/**
 * 在循环viewpager里面用到，主要用来实现间隔时间轮播广告
 *
 */
public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}


}
