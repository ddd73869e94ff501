package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client. The device is a stand-in too: it stands at the
 * position that {@link #setDevicePosition} gives (a run or test sets it), and the client reports
 * that position to its listeners on the main thread, once or every scan span.
 */
public class LocationClient {
	private static double sLatitude = 39.915;
	private static double sLongitude = 116.404;
	private static float sRadius = 10;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/** Places the device (bd09ll degrees, accuracy in metres). */
	public static void setDevicePosition(double latitude, double longitude, float radius) {
		sLatitude = latitude;
		sLongitude = longitude;
		sRadius = radius;
	}

	/**
	 * The context goes unused here. The SDK's client uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		mHandler.post(mFix);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mFix);
	}

	private final Runnable mFix = new Runnable() {
		public void run() {
			BDLocation location = new BDLocation(sLatitude, sLongitude, sRadius);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};
}
