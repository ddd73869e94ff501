package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image: an image file or URL handed to a share.
 */
public class UMImage {
	private final String mPath;

	public UMImage(Context context, String path) {
		mPath = path;
	}

	/** The image's file path or URL. */
	public String getPath() {
		return mPath;
	}
}
