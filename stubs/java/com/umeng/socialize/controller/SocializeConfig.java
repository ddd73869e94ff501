package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's configuration: it holds the single-sign-on handlers by
 * request code. The stand-in's sign-in registers none.
 */
public class SocializeConfig {

	/** The handler waiting for the result with this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
