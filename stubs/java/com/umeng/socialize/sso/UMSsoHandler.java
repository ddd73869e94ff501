package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng social SDK's single-sign-on handler, which takes the result of a
 * platform app's sign-in screen. The stand-in's sign-in opens no platform app, so no handler
 * is ever registered.
 */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
