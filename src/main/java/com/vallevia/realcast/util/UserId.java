package com.vallevia.realcast.util;

/**
 * Values shared by the sign-in screens.
 */
public class UserId {
	/** 第三方登录得到的openid */
	public static String OpenID;
	/** 验证码倒计时长度 (毫秒) */
	public static long TIME = 60 * 1000;
}
