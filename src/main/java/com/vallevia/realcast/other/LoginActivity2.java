/*
 * Lets a user sign in with a username or email and a password, or through QQ, WeChat or Weibo, and
 * stores the server's user data when sign-in succeeds. onClick either checks the two text fields
 * and calls RequsetLogin, or records ThirdType and starts third-party authorization through
 * ShareHelper, whose SSO result is routed back through onActivityResult. loginEnd, once
 * UserId.OpenID is set, saves it and calls RequsetThirdLogin. Both requests run through
 * NetworkRequest. Their callbacks parse the JSON reply: an "error" flag of true shows a fail
 * dialog or toast, and false hands the "data" object to Utils.putJsonData with the "user_info"
 * preferences and closes the screen.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.ShareHelper;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UserId;
import com.vallevia.realcast.view.UploadFailDialog;
import com.vallevia.realcast.view.UploadSuccessDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity*/
public class LoginActivity2 extends Activity implements OnClickListener {
	private final String mPageName = "LoginActivity2";
	private TextView mTitle;
	private ImageView mFanhui;
	private EditText mEmailorName;
	private EditText mPassword;
	private Button mOk;
	private Button mDialogOk;
	private Button mDialogFailConfig;
	private Button mDialogFailConcel;
	private TextView mForgetPw;
	private TextView mRegist;
	/**
	 * Set only by the QQ, WeChat and Weibo click cases. It is the key in the "third_login"
	 * preferences, the thirdParty request value, and an argument to putJsonData. It stays null for
	 * a plain login unless a third-party button was pressed earlier in the same instance.
	 */
	private String ThirdType = null;
	private LinearLayout mQQ_ll;
	private LinearLayout mWeixin_ll;
	private LinearLayout mWeibo_ll;
	/**
	 * Trimmed text captured when the login button is pressed, then read by RequsetLogin and by
	 * callbackLogin when it stores the result.
	 */
	private String mUsername;
	private String mPwd;
	private String mEmail;
	private String mTel;
	private String mNickname;
	private String mHeadUrl;
	private boolean isPwd;
	private int mCountryCode;
	private SharedPreferences preferences;
	private UploadSuccessDialog mDialogSuccess;
	private UploadFailDialog mDialogFail;
	private ShareHelper mShareHelper;

	private String access_token;
	private String mWeibo;
	private String mWeiXin;
	private String mQQ;
	private String Member;
	/**
	 * Copied from UserId.OpenID in loginEnd and used both as the openid request value and as the
	 * identifier passed to putJsonData.
	 */
	private String mOpenid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_login2);
		// Registers in the shared activity list; onDestroy removes it and checks whether the list
		// has become empty.
		UIUtils.getActivityDatas().add(this);
		mShareHelper = new ShareHelper(this);
		initWidgets();
		initData();
		// Must run after initWidgets, because it attaches listeners to the views found there,
		// which would still be null otherwise.
		initListener();

	}

	/** 初始化控件 */
	private void initWidgets() {
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mEmailorName = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_password2);
		mOk = (Button) findViewById(R.id.login_ok2);
		mForgetPw = (TextView) findViewById(R.id.login_forget2);
		mRegist = (TextView) findViewById(R.id.login_regist2);
		mQQ_ll = (LinearLayout) findViewById(R.id.login_qq2);
		mWeixin_ll = (LinearLayout) findViewById(R.id.login_weixin2);
		mWeibo_ll = (LinearLayout) findViewById(R.id.login_weibo2);

		mTitle.setText(getResources().getString(R.string.login));
	}

	/** 注册监听器 */
	private void initListener() {
		mFanhui.setOnClickListener(this);
		mForgetPw.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mQQ_ll.setOnClickListener(this);
		mWeixin_ll.setOnClickListener(this);
		mWeibo_ll.setOnClickListener(this);
	}

	/** 拿到全局SP */
	private void initData() {
		// The same "user_info" file that LookChannelActivity reads "islogin" and "id" from, so
		// putJsonData's writes here decide its login state.
		preferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
		// Only the success dialog is built up front; showLoginFailDialog creates a new fail dialog
		// on each call.
		mDialogSuccess = new UploadSuccessDialog(this);
	}

	/** 按钮监听 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_regist2:// 注册
			MobclickAgent.onEvent(this, "regist");
			Intent intentRegist = new Intent(this, RegistActivity.class);
			startActivity(intentRegist);
			// Registration replaces the login screen by finishing it, while the forgot-password
			// case below leaves this screen on the back stack.
			finish();
			break;
		case R.id.login_forget2:// 找回密码

			MobclickAgent.onEvent(this, "intent_forgot_password");
			Intent intentForget = new Intent(this, FoundActivity.class);
			startActivity(intentForget);

			break;
		case R.id.login_ok2:// 登录
			MobclickAgent.onEvent(this, "login_email");
			// The trimmed values are what Utils.iStr checks and what is sent, so surrounding
			// spaces never reach the server.
			mUsername = mEmailorName.getText().toString().trim();
			mPwd = mPassword.getText().toString().trim();

			// If either field fails Utils.iStr, a toast is shown and the break leaves the switch
			// before any request is made.
			if (Utils.iStr(mUsername) && Utils.iStr(mPwd)) {
			} else {
				Toast.makeText(UIUtils.getContext(),
						R.string.userandword_null, Toast.LENGTH_SHORT).show();
				break;
			}

			if (Utils.iStr(mUsername) && Utils.iStr(mPwd)) {
				RequsetLogin();
			}

			break;
		case R.id.login_qq2:// QQ登录
			MobclickAgent.onEvent(this, "login_qq");
			ThirdType = "qq";
			mShareHelper.login(SHARE_MEDIA.QQ, 2);
			break;
		case R.id.login_weixin2:// 微信登录
			MobclickAgent.onEvent(this, "login_qq");
			ThirdType = "weixin";
			mShareHelper.login(SHARE_MEDIA.WEIXIN, 2);
			break;
		case R.id.login_weibo2:// 微博登录
			MobclickAgent.onEvent(this, "login_weibo");
			ThirdType = "weibo";
			mShareHelper.login(SHARE_MEDIA.SINA, 2);

			break;
		case R.id.login_fanhui:
			finish();
			break;
		}
	}

	/** 第三方登录 */
	public void loginEnd() {
		// Reads the static UserId.OpenID, so that value must be filled in before this method runs.
		mOpenid = UserId.OpenID;

		SharedPreferences preferenceThrid = getSharedPreferences(
				"third_login", MODE_PRIVATE);
		Editor editor = preferenceThrid.edit();
		// commit writes synchronously, so the OpenID is stored under the platform key before the
		// request starts.
		editor.putString(ThirdType, UserId.OpenID);
		editor.commit();

		Log.d("abc", "loginEnd");
		RequsetThirdLogin();
	}

	/** 显示分享View */
	public void showShare(String path) {
		String text = "\u5929\u773c-\u7528\u5fc3\u770b\u4e16\u754c\uff0c\u865a\u62df\u53ef\u89c6\uff0c\u672a\u6765\u53ef\u89e6\u3002";
		mShareHelper.sharePhoto("\u5929\u773c", text, "http://www.share.example",
				new UMImage(this, path));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SSO handler registered for this request code so the third-party
		// authorization can finish. Unrelated request codes return null and are ignored.
		UMSsoHandler ssoHandler = mShareHelper.getController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 普通登录 */
	private void RequsetLogin() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", mUsername);
		params.put("password", mPwd);
		Log.d("abc", String.valueOf(mUsername));

		NetworkRequest requestLogin = new NetworkRequest(this,
				ServerUrl.REQUEST_LOGIN2, params, mUsername, callbackLogin);
		requestLogin.execute();
	}

	/** 第三方登录 */
	private void RequsetThirdLogin() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("thirdParty", ThirdType);
		params.put("openid", mOpenid);
		Log.d("abc", ThirdType + mOpenid);

		NetworkRequest requestThirdLogin = new NetworkRequest(this,
				ServerUrl.REQUEST_THIRDLOGIN, params, mOpenid,
				callbackThirdLogin);
		requestThirdLogin.execute();
	}

	private RequestCallback callbackLogin = new RequestCallback() {

		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			JSONObject object;
			try {
				object = new JSONObject(result);
				// On error, data.message is a JSON string that maps field names to arrays of
				// messages. For example, {"password":["wrong"]} shows a dialog reading "wrong".
				// Every key opens its own dialog, and any key other than username or password
				// shows the generic unknown-error text.
				if (object.getBoolean("error")) {

					String msg = object.getJSONObject("data").getString(
							"message");
					// Parsing the message here means a message that is not a JSON object throws,
					// which leads to the catch and the generic error dialog.
					JSONObject jsonObject = new JSONObject(msg);
					Map<String, Object> RegistMap = Utils
							.getMapForJson(msg);
					if (RegistMap.keySet().iterator() != null) {

						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {

							String key = keys.next();

							if ("username".equals(key)) {
								// The map value is turned back into text and parsed again as an
								// array. An empty array makes getString(0) throw, which also ends
								// in the catch.
								JSONArray array = new JSONArray(""
										+ RegistMap.get("username"));
								if (Utils.iStr(array.getString(0))) {
									showLoginFailDialog(array.getString(0));
								}

							} else if ("password".equals(key)) {
								JSONArray array = new JSONArray(""
										+ RegistMap.get("password"));
								if (Utils.iStr(array.getString(0))) {
									showLoginFailDialog(array.getString(0));
								}

							} else {
								showLoginFailDialog(getResources().getString(
										R.string.err_unknown));
							}

						}
						return false;
					} else {
						return false;
					}
				} else {
					// On success, the data object is stored with mUsername as the identifier, and
					// the screen closes.
					JSONObject jsonObject = object.getJSONObject("data");
					Utils.putJsonData(UIUtils.getContext(), preferences,
							jsonObject, mUsername, ThirdType);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showLoginFailDialog(getResources().getString(R.string.err_unknown));
			}

			return false;
		}

		// Network loss, failure, cancel and timeout all return false without showing anything from
		// this activity.
		public boolean networkNotAvaliable() {
			return false;
		}

		public boolean failed() {
			return false;
		}

		public boolean canceled() {
			return false;
		}

		public boolean timeout() {
			return false;
		}
	};

	private RequestCallback callbackThirdLogin = new RequestCallback() {

		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			JSONObject object;
			try {
				object = new JSONObject(result);
				// On error, the message is expected to hold an "openid" array whose first entry is
				// shown as a toast. Without that key, getJSONArray throws and the generic error
				// toast appears instead.
				if (object.getBoolean("error")) {

					String msg = object.getJSONObject("data").getString(
							"message");
					JSONObject jsonObject = new JSONObject(msg);

					JSONArray array = jsonObject.getJSONArray("openid");
					if (Utils.iStr(array.getString(0))) {
						Toast.makeText(UIUtils.getContext(),
								array.getString(0), Toast.LENGTH_SHORT).show();
					}

				} else {
					JSONObject jsonObject = object.getJSONObject("data");
					// Stored the same way as a password login, but keyed by mOpenid instead of the
					// typed username.
					Utils.putJsonData(UIUtils.getContext(), preferences,
							jsonObject, mOpenid, ThirdType);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UIUtils.getContext(), R.string.err_unknown,
						Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		public boolean networkNotAvaliable() {
			return false;
		}

		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		public boolean canceled() {
			return false;
		}

		public boolean timeout() {
			return false;
		}
	};

	// 显示Dialog
	public void showLoginSuccessDialog() {

		mDialogSuccess.setCanceledOnTouchOutside(false);
		mDialogSuccess.show();

		// The OK button is looked up only after show(). Pressing it both dismisses the dialog and
		// closes the login screen.
		mDialogOk = (Button) mDialogSuccess.findViewById(R.id.upload_success_ok);
		mDialogSuccess.setDialogMsg("恭喜您，您已经成功登陆系统");
		mDialogOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogSuccess.dismiss();
				finish();
			}
		});

	}

	// 显示Dialog
	public void showLoginFailDialog(String msg) {

		mDialogFail = new UploadFailDialog(LoginActivity2.this);
		mDialogFail.setCanceledOnTouchOutside(false);
		mDialogFail.show();

		mDialogFailConfig = (Button) mDialogFail.findViewById(R.id.upload_fail_btn_config);
		mDialogFailConcel = (Button) mDialogFail.findViewById(R.id.upload_fail_btn_cancel);

		mDialogFail.setDialogMsg(msg);
		mDialogFailConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming clears only the password and moves focus back to the username field,
				// so the user can retype the credentials.
				mPassword.setText("");
				mEmailorName.requestFocus();
				mDialogFail.dismiss();

			}
		});
		mDialogFailConcel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogFail.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// 将Activity移除集合
		super.onDestroy();
		// The activity is removed first, so a size of zero means it was the last one tracked. The
		// good-channel and private-state tables are then emptied.
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" +UIUtils.getActivityDatas().size() );
		if(UIUtils.getActivityDatas().size() == 0){
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}

	}
}
