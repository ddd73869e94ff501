/*
 * Each instance wraps one share-service controller. A constructor loads either a title, text and
 * link or an image into it, and share() opens the platform picker on the stored activity and logs
 * each platform's completion code. authSSO must be fed the activity's onActivityResult arguments
 * so that a platform's single sign-on can finish.
 */
package com.vallevia.realcast.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享: a channel (title, text, link) or a picture, to the platform the user picks.
 */
public class UmengShareUtils {
	private Activity mActivity;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public UmengShareUtils(Activity activity, String title, String text, String url) {
		mActivity = activity;
		mController.setShareTitle(title);
		mController.setShareContent(text);
		mController.setTargetUrl(url);
	}

	public UmengShareUtils(Activity activity, UMImage image) {
		mActivity = activity;
		mController.setShareMedia(image);
	}

	/** 打开分享面板 */
	public void share() {
		mController.openShare(mActivity, new SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				Log.d("share", platform + " " + eCode);
			}
		});
	}

	/** 授权回调: hands a platform app's result to its sign-on handler. */
	public void authSSO(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// A request code that belongs to no registered sign-on handler yields null and is ignored,
		// so every activity result can be passed through here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
