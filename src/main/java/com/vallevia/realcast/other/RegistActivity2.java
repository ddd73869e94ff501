/*
 * Runs an email registration screen with a send-code button, a register button and three
 * third-party login entries. The send-code button stays unclickable until the first edit of the
 * email field sets it up and enables it. A click on it posts the email, and only a no-error reply
 * starts its countdown. Registration posts email, password and code; third-party login starts
 * through ShareHelper and comes back through loginEnd, which stores the openid and posts it. On a
 * no-error reply, both the register and third-party requests hand the reply data to
 * Utils.putJsonData and close the activity, while error replies become toasts.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.vallevia.realcast.view.TimeButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity2 extends Activity implements OnClickListener {
	private ImageView mFanhui;
	private Button mOk;
	private EditText mEmail, mCheck;
	private EditText mPassword;
	private TextView mTitle;
	private LinearLayout mQQ_ll, mWeibo_ll, mWeixin_ll;
	private TimeButton mTimeBtn;
	/**
	 * VerificationCode is filled from the code field only when the register button is clicked;
	 * mLoginCookie is read from the "user_info" preferences in initData, with an empty string when
	 * the key is absent.
	 */
	private String mUsername, VerificationCode, mLoginCookie;
	/**
	 * email and password are reread from the fields on every button click, so the request methods
	 * and callbacks use the values from the latest click, not the current field text; mOpenid is
	 * set only in loginEnd.
	 */
	private String email, password, mOpenid;
	private int mCountryCode;
	private boolean isPwd;
	/**
	 * Set to "qq", "weixin" or "weibo" by a third-party click, then used as the preference key in
	 * loginEnd and passed to putJsonData; an email registration passes whatever the last
	 * third-party click left here, null if there was none.
	 */
	private String ThirdType;
	/**
	 * The "user_info" store opened in initData; the register and third-party callbacks pass it to
	 * putJsonData, so initData must run before any request is sent.
	 */
	private SharedPreferences preferences;
	private ShareHelper mShareHelper;
	private final String mPageName = "RegistActivity2";// 统计页面名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist2);
		// Joins the shared activity list; onDestroy removes it again and uses the list size to
		// decide whether to clear local tables.
		UIUtils.getActivityDatas().add(this);
		// 获取验证码计时用
		mTimeBtn = (TimeButton) findViewById(R.id.regist_send2);
		// The timer button receives the saved state so it can restore itself, and onDestroy is
		// paired with this call.
		mTimeBtn.onCreate(savedInstanceState);
		// 设置倒计时前按钮不可点击
		mTimeBtn.setClickable(false);

		mShareHelper = new ShareHelper(this);

		// initWidgets must run before initListener, because the listeners attach to the views it
		// looks up.
		initWidgets();
		initData();
		initListener();

	}

	private void initWidgets() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);

		mEmail = (EditText) findViewById(R.id.regist_email);
		mCheck = (EditText) findViewById(R.id.regist_check2);
		mPassword = (EditText) findViewById(R.id.regist_password2);
		mOk = (Button) findViewById(R.id.regist_ok2);

		mQQ_ll = (LinearLayout) findViewById(R.id.regist_phonenum_login_qq2);
		mWeibo_ll = (LinearLayout) findViewById(R.id.regist_phonenum_login_weibo2);
		mWeixin_ll = (LinearLayout) findViewById(R.id.regist_phonenum_login_weixin2);

		// The layout's title is replaced with the email registration string.
		mTitle.setText(getResources().getString(R.string.regist_email));
	}

	// 初始化注册监听事件
	private void initListener() {
		// Five views route to onClick here; the send-code button is left out and gets this
		// listener only after the first email edit.
		mFanhui.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mQQ_ll.setOnClickListener(this);
		mWeibo_ll.setOnClickListener(this);
		mWeixin_ll.setOnClickListener(this);

		// 监听邮箱，首次输入后启用获取验证码按钮
		mEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// btnClick makes this block run once: the first character typed configures and
				// enables the button, and later edits, even clearing the field, never disable it
				// again.
				if (btnClick) {
					Log.d("abc", "text");
					// The before and after labels and the countdown length UserId.TIME are set
					// before the button becomes clickable, so the first click already uses them.
					mTimeBtn.setTextAfter(
							getResources().getString(R.string.get_again))
							.setTextBefore(
									getResources().getString(
											R.string.regist_send_check))
							.setLenght(UserId.TIME);
					mTimeBtn.setClickable(true);// 输入后设置发送验证码可以点击
					mTimeBtn.setOnClickListener(RegistActivity2.this);
					btnClick = false;
				}
			}
		});
	}

	private void initData() {
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		mLoginCookie = preferences.getString("logincookie", "");

	}

	/**
	 * 获取验证码的button是否尚未启用
	 */
	private boolean btnClick = true;

	/**
	 * 点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_send2:
			MobclickAgent.onEvent(this, "request_captcha");// 获取验证码点击确认
			// The password is read here too, but the code request sends only the email.
			email = mEmail.getText().toString().trim();
			password = mPassword.getText().toString().trim();

			if (TextUtils.isEmpty(email)) {
				Toast.makeText(this, R.string.userandword_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 判断邮箱，符合规则才会获取验证码
			if (Utils.iStr(email)) {
				// A badly formed email shows one toast and stops; a valid one sends the code
				// request. If Utils.iStr rejects the text, the click does nothing at all.
				if (!Utils.checkEmail(email)) {
					Toast.makeText(this, R.string.email_not_match,
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// 获取验证码
					RequsetVerificationCode();

				}

			}
			break;
		// 注册
		case R.id.regist_ok2:
			MobclickAgent.onEvent(this, "regist_email");// 注册按键点击确认
			VerificationCode = mCheck.getText().toString().trim();
			email = mEmail.getText().toString().trim();
			password = mPassword.getText().toString().trim();

			// The checks run in order: empty email or password, then email format, then empty
			// code. The first failure shows a single toast and ends the click, so no request is
			// sent.
			if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.userandword_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 判断邮箱，符合规则才能注册登陆
			if (!Utils.checkEmail(email)) {
				Toast.makeText(this, R.string.email_not_match,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(VerificationCode)) {
				Toast.makeText(this, R.string.VerificationCode_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 注册登陆
			RequsetRegist();

			break;
		// qq登录
		case R.id.regist_phonenum_login_qq2:
			MobclickAgent.onEvent(RegistActivity2.this, "login_qq");
			// ThirdType is set before login starts so that loginEnd later stores the openid under
			// this platform's name; QQ, WeChat and Sina follow the same pattern.
			ThirdType = "qq";
			mShareHelper.login(SHARE_MEDIA.QQ, 4);
			break;
		// 微信登陆
		case R.id.regist_phonenum_login_weixin2:
			MobclickAgent.onEvent(RegistActivity2.this, "login_weixin");
			ThirdType = "weixin";
			mShareHelper.login(SHARE_MEDIA.WEIXIN, 4);
			break;
		// 新浪微博登录
		case R.id.regist_phonenum_login_weibo2:
			MobclickAgent.onEvent(RegistActivity2.this, "login_weibo");
			ThirdType = "weibo";
			mShareHelper.login(SHARE_MEDIA.SINA, 4);
			break;

		case R.id.login_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Takes the openid from UserId.OpenID, writes it to the "third_login" preferences under the
	 * platform name from the last click, then posts the third-party login. commit writes
	 * synchronously before the request is built.
	 */
	public void loginEnd() {
		mOpenid = UserId.OpenID;
		SharedPreferences preferenceThrid = getSharedPreferences(
				"third_login", MODE_PRIVATE);
		Editor editor = preferenceThrid.edit();
		editor.putString(ThirdType, UserId.OpenID);
		editor.commit();
		Log.d("abc", "loginEnd");
		RequsetThirdLogin();
	}

	// 验证码
	private void RequsetVerificationCode() {
		// Only the email goes in the body; it is also passed as the fourth constructor argument.
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		Verification.put("email", email);
		NetworkRequest requestVerification = new NetworkRequest(this,
				ServerUrl.VerificationCode2, Verification, email,
				callbackVerification);
		requestVerification.execute();
	}

	// 注册
	private void RequsetRegist() {
		// Sends the email, password and code read in the last register click under the keys the
		// server expects.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("password", password);
		params.put("captcha", VerificationCode);
		Log.d("abc", "email" + email);
		NetworkRequest request = new NetworkRequest(this,
				ServerUrl.REQUEST_REGIST2, params, email,
				callbackRegistInfo);
		request.execute();
	}

	// 第三方登陆
	private void RequsetThirdLogin() {
		// The platform name and the openid go to the server; the openid is also the fourth
		// constructor argument.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("thirdParty", ThirdType);
		params.put("openid", mOpenid);
		Log.d("abc", ThirdType + mOpenid);
		NetworkRequest requestThirdLogin = new NetworkRequest(this,
				ServerUrl.REQUEST_THIRDLOGIN, params, mOpenid,
				callbackThirdLogin);
		requestThirdLogin.execute();
	}

	// ***************************************网络请求回调*****************************************************************
	// 验证码
	private RequestCallback callbackVerification = new RequestCallback() {
		// Every handler in this callback returns false; timeout, no network and cancel show
		// nothing, and failure only prints to standard output.
		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + email + ";" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);

				// false(没有错误)，true(有错误)
				boolean error = jsonObject.getBoolean("error");

				// The countdown starts only when "error" is false; on an error reply the button
				// keeps its current state.
				if (!error) {
					mTimeBtn.StartTimer(mTimeBtn);
				} else {
					JSONObject dataObj = jsonObject.getJSONObject("data");
					if (Utils.iStr(dataObj.getString("message"))) {
						String errmsg = dataObj.getString("message");
						 // "usertype error", "phone_number_format_error" and "send_too_frequently"
						 // each show their own string; "validation_fails" and "system_upgrade"
						 // show nothing; any other message shows get_failed.
						 if (errmsg.equals("usertype error")) {
							Toast.makeText(RegistActivity2.this,
									R.string.usertype_error, Toast.LENGTH_SHORT)
									.show();
						} else if (errmsg.equals("validation_fails")) {
							// 不提示
						} else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(RegistActivity2.this,
									R.string.phone_number_format_error,
									Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(RegistActivity2.this,
									R.string.send_too_frequently,
									Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("system_upgrade")) {
							// 不提示
						} else {
							Toast.makeText(RegistActivity2.this,
									R.string.get_failed, Toast.LENGTH_SHORT)
									.show();
						}

					}

				}
			} catch (JSONException e) {
				// A malformed reply or a missing key is only logged: no toast, and the countdown
				// does not start.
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

	// 注册
	private RequestCallback callbackRegistInfo = new RequestCallback() {
		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);

				// false(没有错误)，true(有错误)
				boolean error = jsonObject.getBoolean("error");
				// On error, the "message" string is itself JSON that maps field names to arrays of
				// messages, and it is turned into a map by Utils.getMapForJson.
				if (error) {
					JSONObject dataObj = jsonObject.getJSONObject("data");
					String msg = dataObj.getString("message");
					Map<String, Object> RegistMap = Utils
							.getMapForJson(msg);

					Set<String> keySet = RegistMap.keySet();
					Iterator<String> iterator = keySet.iterator();

					// For the keys email, password and captcha, the first array entry is shown as
					// a toast; other keys are ignored. For example,
					// {"email":["taken"],"captcha":["wrong"]} shows two toasts, in the map's
					// iteration order.
					while (iterator.hasNext()) {
						String key = iterator.next();
						// 邮箱错误提示
						if ("email".equals(key)) {
							// The map value is turned into a string and parsed again as an array;
							// a value that is not an array throws, which ends the loop and skips
							// the keys that remain.
							JSONArray jsonArray = new JSONArray(""
									+ RegistMap.get("email"));
							if (Utils.iStr(jsonArray.getString(0))) {
								Toast.makeText(RegistActivity2.this,
										jsonArray.getString(0),
										Toast.LENGTH_SHORT).show();

							}
							// 密码错误提示
						} else if ("password".equals(key) && !("email".equals(key))) {
							JSONArray jsonArray = new JSONArray(
									""
											+ RegistMap
													.get("password"));
							if (Utils.iStr(jsonArray.getString(0))) {
								Toast.makeText(RegistActivity2.this,
										""
												+ jsonArray.getString(0),
										Toast.LENGTH_SHORT).show();
							}
							// 验证码错误提示
						} else if ("captcha".equals(key) && !("password".equals(key))) {
							JSONArray jsonArray = new JSONArray(""
									+ RegistMap.get("captcha"));
							if (Utils.iStr(jsonArray.getString(0))) {
								Toast.makeText(RegistActivity2.this,
										"" + jsonArray.getString(0),
										Toast.LENGTH_SHORT).show();

							}
						}

					}
				} else {
					JSONObject dataObj = jsonObject.getJSONObject("data");

					// On success the reply data is saved with the email as the account identifier,
					// and the activity closes.
					Utils.putJsonData(UIUtils.getContext(), preferences,
							dataObj, email, ThirdType);
					finish();
				}

			} catch (JSONException e) {
				// A parse failure is only logged; the activity stays open with no message.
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
	// 三方登陆
	private RequestCallback callbackThirdLogin = new RequestCallback() {
		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);

				// false(没有错误)，true(有错误)
				boolean error = jsonObject.getBoolean("error");
				if (error) {
					JSONObject dataObj = jsonObject.getJSONObject("data");
					String msg = dataObj.getString("message");

					// The error message is parsed as a JSON object whose openid array holds the
					// text shown; a message without that key throws and shows the unknown error.
					JSONArray jsonArray = new JSONObject(msg)
							.getJSONArray("openid");
					if (Utils.iStr(jsonArray.getString(0))) {
						Toast.makeText(UIUtils.getContext(),
								jsonArray.getString(0), Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					JSONObject dataObj = jsonObject.getJSONObject("data");

					// On success the openid, not an email, is passed as the account identifier
					// along with the platform name.
					Utils.putJsonData(UIUtils.getContext(),
							preferences, dataObj, mOpenid, ThirdType);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other two callbacks, a parse failure here shows err_unknown to the
				// user.
				Toast.makeText(UIUtils.getContext(), R.string.err_unknown,
						Toast.LENGTH_SHORT).show();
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
	protected void onResume() {
		super.onResume();
		// Page and session timing start here and stop in onPause, so each visible period is
		// counted once.
		MobclickAgent.onPageStart(mPageName);// 统计页面
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The timer button is shut down before the activity's own teardown.
		mTimeBtn.onDestroy();
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag",
				"<><>"
						+ UIUtils.getActivityDatas().size());
		// When this was the last activity in the shared list, the GoodChannelDao and
		// PrivateStateDao tables are cleared.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
