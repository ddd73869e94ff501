/*
 * Runs the screen that links or unlinks a WeChat, QQ or Weibo account with the signed-in user, and
 * shows each provider's row as linked or not. onResume reads the "qq", "weixin" and "weibo" keys
 * from the "user_info" preferences and sets the row texts from them. A click records the provider
 * in ThirdType. It then either opens UnBindThirdActivity, if that provider is already linked, or
 * starts a ShareHelper login, if it is not. loginEnd takes the id left in UserId.OpenID and posts
 * the bind request. On success, callbackBindThird writes the id back under the same key and
 * updates the row.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.ShareHelper;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UserId;
import com.vallevia.realcast.view.BindDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindThirdActivity extends Activity implements View.OnClickListener {

	private BindDialog mDialog;
	private TextView mTitle;
	private ImageView mFanhui;
	private RelativeLayout mWeixin_rl;
	private RelativeLayout mQQ_rl;
	private RelativeLayout mWeibo_rl;

	/**
	 * Holds "weixin", "qq" or "weibo" for the row last clicked. It serves as the preferences key,
	 * as the "thirdParty" request parameter and as the value of the "unbind" extra, so it must be
	 * set before startIntent, loginEnd or either request runs.
	 */
	private String ThirdType;
	/**
	 * Set only in loginEnd, from UserId.OpenID, and sent as "openid" by both the bind and the
	 * unbind request.
	 */
	private String mOpenid;
	private String mTel;
	private String mEmail;
	private String mQQ_info;
	private String mWeixin_info;
	private String mWeibo_info;
	/**
	 * Session cookie passed to every NetworkRequest; it falls back to an empty string, unlike the
	 * other keys, which fall back to null.
	 */
	private String mLoginCookie;
	private TextView mQQTv;
	private TextView mWeiboTv;
	private TextView mWeixinTv;
	private Button dialogConfig;
	private Button dialogConcel;

	/**
	 * The "user_info" file, which is read for the contact keys and provider keys and written when
	 * a bind succeeds.
	 */
	private SharedPreferences preferencesUser;

	private ShareHelper mShareHelper;
	private Context mContext;

	private final String mPageName = "BindThirdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_third);
		// 保存一下activity
		UIUtils.getActivityDatas().add(this);
		// The preferences and the helper are created before initView, initData and initListener,
		// because initData reads from preferencesUser.
		preferencesUser = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		mShareHelper = new ShareHelper(BindThirdActivity.this);
		mContext = BindThirdActivity.this;
		initView();
		initData();
		initListener();

	}

	private void initView() {

		// 左上方的返回按钮
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		// 标题的TextView
		mTitle = (TextView) findViewById(R.id.login_title_title2);

		mWeixin_rl = (RelativeLayout) findViewById(R.id.bind_third_weixin);
		mQQ_rl = (RelativeLayout) findViewById(R.id.bind_third_qq);
		mWeibo_rl = (RelativeLayout) findViewById(R.id.bind_third_weibo);

		mWeixinTv = (TextView) findViewById(R.id.bind_third_weixin_tv);
		mQQTv = (TextView) findViewById(R.id.bind_third_qq_tv);
		mWeiboTv = (TextView) findViewById(R.id.bind_third_weibo_tv);

		// 设置标题
		mTitle.setText(getResources().getString(R.string.bind_third_title));

	}

	/**
	 * mTel and mEmail are read only here, while the three provider keys are read here and again on
	 * every onResume.
	 */
	private void initData() {
		mDialog = new BindDialog(BindThirdActivity.this);

		mLoginCookie = preferencesUser.getString("logincookie", "");
		mTel = preferencesUser.getString("tel", null);
		mEmail = preferencesUser.getString("email", null);
		mQQ_info = preferencesUser.getString("qq", null);
		mWeixin_info = preferencesUser.getString("weixin", null);
		mWeibo_info = preferencesUser.getString("weibo", null);
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mWeixin_rl.setOnClickListener(this);
		mQQ_rl.setOnClickListener(this);
		mWeibo_rl.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Runs after onCreate and again whenever the user returns from UnBindThirdActivity or the
	 * login screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(BindThirdActivity.this);

		// Rereading here picks up whatever the other screens wrote to "user_info" while this one
		// was hidden.
		mQQ_info = preferencesUser.getString("qq", null);
		mWeixin_info = preferencesUser.getString("weixin", null);
		mWeibo_info = preferencesUser.getString("weibo", null);

		// A row shows the "unbind" text when Utils.iStr accepts the stored id, and "not_bind"
		// otherwise.
		if (Utils.iStr(mQQ_info)) {
			mQQTv.setText(getResources().getString(R.string.unbind));
		} else {
			mQQTv.setText(getResources().getString(R.string.not_bind));
		}
		if (Utils.iStr(mWeixin_info)) {
			mWeixinTv.setText(getResources().getString(R.string.unbind));
		} else {
			mWeixinTv.setText(getResources().getString(R.string.not_bind));
		}
		if (Utils.iStr(mWeibo_info)) {
			mWeiboTv.setText(getResources().getString(R.string.unbind));
		} else {
			mWeiboTv.setText(getResources().getString(R.string.not_bind));
		}
	}

	/**
	 * 启动解绑第三方登录页面
	 */
	private void startIntent() {
		// un_type stays null if ThirdType holds any value other than the three provider keys.
		Intent mIntent = new Intent(BindThirdActivity.this,
				UnBindThirdActivity.class);
		String un_type = null;
		if (ThirdType.equals("weixin")) {
			un_type = "weixin";
		} else if (ThirdType.equals("qq")) {
			un_type = "qq";
		} else if (ThirdType.equals("weibo")) {
			un_type = "weibo";
		}
		mIntent.putExtra("unbind", un_type);
		startActivity(mIntent);
	}

	/**
	 * Each provider case follows the same steps: log an analytics event, require that Utils.iStr
	 * accepts either the email or the phone, then unlink or link depending on the stored id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.bind_third_weixin:
			MobclickAgent.onEvent(mContext, "bind_weixin");
			if (Utils.iStr(mEmail) || Utils.iStr(mTel)) {
				// ThirdType is set before both branches because startIntent reads it now, and
				// loginEnd and the request callbacks read it later.
				ThirdType = "weixin";
				if (Utils.iStr(mWeixin_info)) {
					startIntent();
				} else {
					// 获取微信登录回调
					UserId.OpenID = "OPENID_PLACEHOLDER";
					mShareHelper.login(SHARE_MEDIA.WEIXIN, 5);
				}
			} else {
				// Reached when Utils.iStr rejects both mEmail and mTel; ThirdType is left
				// unchanged in this case.
				Toast.makeText(UIUtils.getContext(),
						R.string.you_have_not_bind_phone_and_email,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bind_third_qq:
			MobclickAgent.onEvent(mContext, "bind_qq");
			if (Utils.iStr(mEmail) || Utils.iStr(mTel)) {
				ThirdType = "qq";
				if (Utils.iStr(mQQ_info)) {
					startIntent();
				} else {
					// 获取QQ登录回调
					mShareHelper.login(SHARE_MEDIA.QQ, 5);
				}
			} else {
				Toast.makeText(UIUtils.getContext(),
						R.string.you_have_not_bind_phone_and_email,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bind_third_weibo:
			MobclickAgent.onEvent(mContext, "bind_weibo");
			if (Utils.iStr(mEmail) || Utils.iStr(mTel)) {
				ThirdType = "weibo";
				if (Utils.iStr(mWeibo_info)) {
					startIntent();
				} else {
					// 获取微博登录回调
					mShareHelper.login(SHARE_MEDIA.SINA, 5);
				}
			} else {
				Toast.makeText(UIUtils.getContext(),
						R.string.you_have_not_bind_phone_and_email,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a confirmation dialog that cannot be closed by touching outside it. The buttons are
	 * looked up only after show(), and "confirm" sends the unbind request for the current
	 * ThirdType and mOpenid.
	 */
	public void showDialog() {
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		dialogConfig = (Button) mDialog.findViewById(R.id.dialog_btn_config);
		dialogConcel = (Button) mDialog.findViewById(R.id.dialog_btn_cancel);
		mDialog.setDialogMsg("确定解除绑定?");
		// 设置确定
		dialogConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequsetUnBindThird();
				mDialog.dismiss();
			}
		});
		dialogConcel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Copies the id from UserId.OpenID into mOpenid and into the "third_login" file, keyed by
	 * provider, before it posts the bind request; the request reads mOpenid, so this order
	 * matters.
	 */
	public void loginEnd() {
		mOpenid = UserId.OpenID;
		SharedPreferences preferenceThrid = getSharedPreferences("third_login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferenceThrid.edit();
		editor.putString(ThirdType, UserId.OpenID);
		editor.commit();
		RequsetBindThird();
	}

	/**
	 * Posts the provider key and the open id to REQUEST_BINDTHIRD with the session cookie. The
	 * reply arrives in callbackBindThird.
	 */
	private void RequsetBindThird() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("thirdParty", ThirdType);
		params.put("openid", mOpenid);
		NetworkRequest requestBindThird = new NetworkRequest(
				BindThirdActivity.this, ServerUrl.REQUEST_BINDTHIRD,
				params, mLoginCookie, callbackBindThird);
		requestBindThird.execute();
	}

	/**
	 * Sends the same two parameters as RequsetBindThird, but to REQUEST_UNBINDTHIRD, and the reply
	 * goes to callbackUnBindThird.
	 */
	private void RequsetUnBindThird() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("thirdParty", ThirdType);
		params.put("openid", mOpenid);
		NetworkRequest requestUnBindThird = new NetworkRequest(
				BindThirdActivity.this, ServerUrl.REQUEST_UNBINDTHIRD,
				params, mLoginCookie, callbackUnBindThird);
		requestUnBindThird.execute();
	}

	/**
	 * 绑定第三方账号的回调
	 */
	private NetworkRequest.RequestCallback callbackBindThird = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String content) {
			try {
				// An error reply carries a JSON string inside data.message. For example,
				// {"error":true,"data":{"message":"{\"openid\":[\"text\"]}"}} shows a toast
				// reading "text".
				JSONObject jsonObject = new JSONObject(content);
				boolean error = jsonObject.getBoolean("error");
				if (error) {
					JSONObject data = jsonObject.getJSONObject("data");
					String message = data.getString("message");
					JSONObject messageObject = new JSONObject(message);
					JSONArray openidArray = messageObject
							.getJSONArray("openid");
					// If the openid array is empty, getString(0) throws a JSONException, which the
					// catch below prints, and no toast appears.
					if (Utils.iStr(openidArray.getString(0))) {
						Toast.makeText(UIUtils.getContext(),
								openidArray.getString(0), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// 保存
					preferencesUser.edit().putString(ThirdType, mOpenid)
							.commit();
					// The reply can come after onResume has reread the rows, so the bound row is
					// set here too.
					if (ThirdType.equals("qq")) {
						mQQ_info = mOpenid;
						mQQTv.setText(getResources().getString(R.string.unbind));
					} else if (ThirdType.equals("weixin")) {
						mWeixin_info = mOpenid;
						mWeixinTv.setText(getResources().getString(R.string.unbind));
					} else if (ThirdType.equals("weibo")) {
						mWeibo_info = mOpenid;
						mWeiboTv.setText(getResources().getString(R.string.unbind));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every outcome of this callback returns false, whatever the reply held.
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};
	/**
	 * 解除绑定第三方账号的回调
	 */
	private NetworkRequest.RequestCallback callbackUnBindThird = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String content) {
			try {
				// Only the error path is handled here. A successful unbind changes neither
				// "user_info" nor the rows, so the linked state comes from whatever onResume reads
				// later.
				JSONObject jsonObject = new JSONObject(content);
				boolean error = jsonObject.getBoolean("error");
				if (error) {
					JSONObject data = jsonObject.getJSONObject("data");
					String message = data.getString("message");
					JSONObject messageObject = new JSONObject(message);
					JSONArray openidArray = messageObject
							.getJSONArray("openid");
					if (Utils.iStr(openidArray.getString(0))) {
						Toast.makeText(UIUtils.getContext(),
								openidArray.getString(0), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the onPageStart and onResume calls in onResume, so that analytics time the
		// page only while it is in the foreground.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(BindThirdActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		UIUtils.getActivityDatas().remove(this);
		// When no tracked activity is left, the rows of both the GoodChannelDao and the
		// PrivateStateDao tables are deleted.
		if (UIUtils.getActivityDatas().size() == 0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(BindThirdActivity.this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(
					BindThirdActivity.this);
			mPrivateDao.deleteAllData();
		}
	}

}
