/*
 * Turns each connectivity broadcast into one of two callbacks, chosen by Utils.isNetworkConnected
 * when the broadcast arrives.
 */
package com.vallevia.realcast.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallevia.realcast.Utils;

/**
 * Registered for android.net.conn.CONNECTIVITY_CHANGE: tells its listener whether the network
 * is now on or off.
 */
public class NetworkChangeReceive extends BroadcastReceiver {

	private MessageListener mListener;

	/** 网络状态回调 */
	public interface MessageListener {
		void NetworkOn();

		void NetworkOff();
	}

	public void setOnReceivedMessageListener(MessageListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before a listener is set are dropped and not replayed later.
		if (mListener == null) {
			return;
		}
		if (Utils.isNetworkConnected(context)) {
			mListener.NetworkOn();
		} else {
			mListener.NetworkOff();
		}
	}
}
