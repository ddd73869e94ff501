package com.metaio.sdk.jni;

/**
 * Stand-in for the metaio SDK's AREL interpreter callback: what the AR engine tells the screen.
 */
public class IARELInterpreterCallback {

	/** The engine and its renderer are ready. */
	public void onSDKReady() {
	}

	/** The AREL scene has been loaded. */
	public void onSceneReady() {
	}

	/** The scene asked for a screenshot; image is an encoded picture. */
	public boolean shareScreenshot(ByteBuffer image, boolean saveToGalleryWithoutDialog) {
		return false;
	}
}
