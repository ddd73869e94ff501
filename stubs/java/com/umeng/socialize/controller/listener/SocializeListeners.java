package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's listeners.
 */
public class SocializeListeners {

	/** Told when a sign-in ends; the bundle holds the platform's user id under "uid". */
	public interface UMAuthListener {
		/**
		 * Umeng's version also has onStart, onError, onCancel.
		 */
		void onComplete(Bundle value, SHARE_MEDIA platform);
	}

	/** Told when a share has been posted; eCode 200 is success. */
	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
