/*
 * initAnimationCallback passes this object to the native side, and finalAnimationCallback
 * withdraws it.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;

/**
 * Registers with the native side for model animation events while the SDK runs, like the other
 * handlers; animation state reaches the activity through realmaxSDK's IMediaStateCallback calls.
 */
public class AnimationCallbackHandler {

	public AnimationCallbackHandler(Activity activity, Configurations config) {
	}

	public void initAnimationCallback() {
		realmaxSDK.rmInitAnimationCallback(this);
	}

	public void finalAnimationCallback() {
		realmaxSDK.rmFinalAnimationCallback();
	}
}
