/*
 * Wraps one UMSocialService, obtained under the descriptor com.umeng.login, for one activity.
 * login runs the platform's OAuth, and on completion it writes the uid into the shared
 * UserId.OpenID before calling loginEnd on the caller. sharePhoto loads the title, text, link and
 * image into the controller and opens its share panel.
 */
package com.vallevia.realcast.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMImage;
import com.vallevia.realcast.other.BindThirdActivity;
import com.vallevia.realcast.other.LoginActivity;
import com.vallevia.realcast.other.LoginActivity2;
import com.vallevia.realcast.other.RegistActivity;
import com.vallevia.realcast.other.RegistActivity2;

/**
 * 第三方登录与分享: signs in through QQ, WeChat or Weibo and shares a photo.
 */
public class ShareHelper {
	private Activity mActivity;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	public ShareHelper(Activity activity) {
		mActivity = activity;
	}

	public UMSocialService getController() {
		return mController;
	}

	/**
	 * 第三方登录: stores the platform's user id in UserId.OpenID and tells the calling screen
	 * (1 LoginActivity, 2 LoginActivity2, 3 RegistActivity, 4 RegistActivity2, 5 BindThirdActivity).
	 */
	public void login(SHARE_MEDIA platform, final int from) {
		mController.doOauthVerify(mActivity, platform, new UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				UserId.OpenID = value.getString("uid");
				// from must match the real type of mActivity, or the cast throws
				// ClassCastException. A code outside 1 to 5 still stores the uid but calls
				// nothing.
				switch (from) {
				case 1:
					((LoginActivity) mActivity).loginEnd();
					break;
				case 2:
					((LoginActivity2) mActivity).loginEnd();
					break;
				case 3:
					((RegistActivity) mActivity).loginEnd();
					break;
				case 4:
					((RegistActivity2) mActivity).loginEnd();
					break;
				case 5:
					((BindThirdActivity) mActivity).loginEnd();
					break;
				}
			}
		});
	}

	/** 分享图片 with a title, text and link */
	public void sharePhoto(String title, String text, String url, UMImage image) {
		mController.setShareTitle(title);
		mController.setShareContent(text);
		mController.setTargetUrl(url);
		mController.setShareMedia(image);
		// The result is only logged with the platform and its code; no screen is told.
		mController.openShare(mActivity, new SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				Log.d("share", platform + " " + eCode);
			}
		});
	}
}
