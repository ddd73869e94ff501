/*
 * Callback activity that inherits all its behaviour from the Umeng social library.
 */
package com.vallevia.realcast.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
