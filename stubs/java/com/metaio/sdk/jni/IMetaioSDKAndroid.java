package com.metaio.sdk.jni;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Stand-in for the metaio SDK's Android bridge: hands out the device camera that the AR view uses.
 */
public class IMetaioSDKAndroid {
	private static Camera sCamera;

	/** The camera the AR view uses, opened on first use. */
	public static synchronized Camera getCamera(Activity activity) {
		if (sCamera == null) {
			sCamera = Camera.open();
		}
		return sCamera;
	}

	/** Lets go of the camera when the AR view closes. */
	public static synchronized void releaseCamera() {
		if (sCamera != null) {
			sCamera.release();
			sCamera = null;
		}
	}
}
