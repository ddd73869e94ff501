/*
 * Holds every server endpoint as a string built from API_URL, most of them through the app/v1/
 * prefix in V1. The base is read from the system property once, when the class loads, so changing
 * the property later does not change these constants.
 */
package com.vallevia.realcast.util;

/**
 * The server's addresses. All are built from one base address, the system property
 * {@code realcast.server}, which defaults to this machine.
 */
public class ServerUrl {
	/** 服务器地址, ends in "/" */
	public static final String API_URL = System.getProperty("realcast.server", "http://127.0.0.1:8765/");
	/**
	 * Paths are appended to the base with no separator, so the base must end in a slash.
	 * REQUEST_LOGIN, for example, is API_URL followed by app/v1/user/login.
	 */
	private static final String V1 = API_URL + "app/v1/";

	/** 网页: 用户协议, 帮助 */
	public static final String REQUEST_AGREEMENT = API_URL + "page/agreement";
	public static final String REQUEST_HELP = API_URL + "page/help";

	/** 登录注册 */
	public static final String REQUEST_LOGIN = V1 + "user/login";
	public static final String REQUEST_LOGIN2 = V1 + "user/login-name";
	public static final String REQUEST_AUTOLOGIN = V1 + "user/auto-login";
	public static final String REQUEST_THIRDLOGIN = V1 + "user/third-login";
	public static final String REQUEST_REGIST = V1 + "user/register";
	public static final String REQUEST_REGIST2 = V1 + "user/register-email";
	public static final String REQUEST_CANCELUSER = V1 + "user/logout";
	/** 验证码: 手机, 邮箱 */
	public static final String VerificationCode = V1 + "captcha/phone";
	public static final String VerificationCode2 = V1 + "captcha/email";

	/** 账户 */
	public static final String REQUEST_CHANGEHEAD = V1 + "user/picture";
	public static final String REQUEST_CHANGEUSERNAME = V1 + "user/username";
	public static final String REQUEST_PSWCHANGE = V1 + "user/password";
	public static final String REQUEST_FORGETPASSWORD = V1 + "user/forget-phone";
	public static final String REQUEST_FORGETPASSWORD2 = V1 + "user/forget-email";
	public static final String REQUEST_RESETPASSWORD = V1 + "user/reset-password";
	public static final String REQUEST_BindEmail = V1 + "user/bind-email";
	public static final String REQUEST_NewBindEmail = V1 + "user/new-email";
	public static final String REQUEST_UnBindEmail = V1 + "user/unbind-email";
	public static final String REQUEST_BindPhone = V1 + "user/bind-phone";
	public static final String REQUEST_NewBindPhone = V1 + "user/new-phone";
	public static final String REQUEST_UnBindPhone = V1 + "user/unbind-phone";
	public static final String REQUEST_BINDTHIRD = V1 + "user/bind-third";
	public static final String REQUEST_UNBINDTHIRD = V1 + "user/unbind-third-phone";
	public static final String REQUEST_UNBINDTHIRD2 = V1 + "user/unbind-third-email";

	/** 消息 */
	public static final String REQUEST_MYINFO = V1 + "message?expand=summary";
	public static final String REQUEST_MYHADREAD = V1 + "message/read";
	public static final String REQUEST_SUGGESTION = V1 + "feedback";
	/** 版本更新: 最新版本号和下载地址 */
	public static final String REQUEST_VERSION = V1 + "version";

	/** 频道 */
	public static final String REQUEST_CHANNELINFO = V1 + "channel/info";
	public static final String REQUEST_CAROUSELPIC = V1 + "carousel";
	public static final String REQUEST_RECOMMD = V1 + "recommend";
	/**
	 * These three strings are identical. Callers tell the lists apart only by the parameters they
	 * append; the hot list, for example, adds &per-page=10&page=1&sort=-viewCount.
	 */
	public static final String REQUEST_HOTCHANNEL = V1 + "channel?expand=author,tags";
	public static final String REQUEST_NEWADDCHANNEL = V1 + "channel?expand=author,tags";
	public static final String REQUEST_NEWUPDATECHANNEL = V1 + "channel?expand=author,tags";
	public static final String REQUEST_MYCHANNEL = V1 + "channel/mine?expand=author,tags";
	public static final String REQUEST_SAMELABELCHANNEL = V1 + "tag/channel";
	/**
	 * Like the other constants with expand, this one ends in a query, so a search term is appended
	 * with &.
	 */
	public static final String REQUEST_SEARCH = V1 + "channel/search?expand=author,tags";
	public static final String REQUEST_GOODCHANNEL = V1 + "channel/hit";
	public static final String REQUEST_LOOKCHANNEL = V1 + "channel/view";
	public static final String REQUEST_CHANNELSIMIANDGONGKAI = V1 + "channel/private";
	/**
	 * Asks the marker list to include each marker's track image address.
	 */
	public static final String REQUEST_DISTINGGUISH = V1 + "marker?expand=trackImageUrl";
	/** 收藏 */
	public static final String REQUEST_SAVELIST = V1 + "favorite?expand=author,tags";
	public static final String REQUEST_SAVEITEM = V1 + "favorite/save";
	public static final String REQUEST_DELETEITEM = V1 + "favorite/delete";
	/** 场景下载, followed by "ck=..." */
	public static final String TESTDOWN = V1 + "scene?";
}
