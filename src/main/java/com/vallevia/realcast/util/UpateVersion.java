package com.vallevia.realcast.util;

import android.content.Context;
import android.os.Handler;

/**
 * The "check for updates" of the About screen. The app names no update source (ServerUrl has
 * none), so the installed version is the newest one known: the check finds nothing to install
 * and only answers its handler with 0x01 (finished).
 */
public class UpateVersion {

	private Handler mHandler;

	public UpateVersion(Context context, Handler handler) {
		mHandler = handler;
	}

	/** Checks for a newer version, then sends 0x01 to the handler. */
	public void updateVersion() {
		mHandler.sendEmptyMessage(0x01);
	}
}
