package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social SDK's service (sign-in and share through QQ, WeChat, Weibo).
 * No platform is reached: sign-in reports this device's user id on the platform, and a share is
 * kept in {@link #getPosts()} (the platform's side) and reported as posted.
 */
public class UMSocialService {
	/** User ids that a run or test chose per platform. */
	private static final Map<SHARE_MEDIA, String> sUids = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private static final List<Bundle> sPosts = new ArrayList<Bundle>();

	private final SocializeConfig mConfig = new SocializeConfig();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mTitle;
	private String mText;
	private String mUrl;
	private UMImage mImage;

	/** Sets the user id that sign-in through the platform reports (null: the device's own). */
	public static void setUid(SHARE_MEDIA platform, String uid) {
		sUids.put(platform, uid);
	}

	/** Shares posted so far: platform, title, text, url, image. */
	public static List<Bundle> getPosts() {
		return sPosts;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** Signs in on the platform; the listener gets the user id ("uid") on the main thread. */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String uid = sUids.get(platform);
		if (uid == null) {
			// the same account on the same device and app every time
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			uid = UUID.nameUUIDFromBytes((platform + "/" + context.getPackageName() + "/" + device).getBytes())
					.toString().replace("-", "").toUpperCase();
		}
		final Bundle value = new Bundle();
		value.putString("uid", uid);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	public void setShareTitle(String title) {
		mTitle = title;
	}

	public void setShareContent(String text) {
		mText = text;
	}

	public void setTargetUrl(String url) {
		mUrl = url;
	}

	public void setShareMedia(UMImage image) {
		mImage = image;
	}

	/** Shows the share board; the chosen platform gets the share. */
	public void openShare(final Activity activity, final SnsPostListener listener) {
		final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].name();
		}
		// A plain list of enum names here, unlike Umeng's own share board with platform icons.
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, platforms[which], listener);
			}
		}).show();
	}

	/** Posts the share content to the platform and reports success (200). */
	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		Bundle post = new Bundle();
		post.putString("platform", platform.name());
		post.putString("title", mTitle);
		post.putString("text", mText);
		post.putString("url", mUrl);
		post.putString("image", mImage == null ? null : mImage.getPath());
		sPosts.add(post);
		mHandler.post(new Runnable() {
			public void run() {
				// Always 200 here; Umeng passes on the platform's own code, which can mean failure
				// or cancel.
				listener.onComplete(platform, 200);
			}
		});
	}
}
