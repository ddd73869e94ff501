package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform names: the platforms the app signs in and shares to.
 */
public enum SHARE_MEDIA {
	/**
	 * Only three here; Umeng's enum has more, such as QZONE.
	 */
	QQ, WEIXIN, SINA
}
