/*
 * Runs a screen that binds a new email address to the logged-in user in two server round trips:
 * first it requests a verification code for the typed address, then it submits the address with
 * that code. onCreate adds the activity to the shared list from UIUtils and reads the login
 * cookie, which both requests send. The send button stays unclickable until the email field is
 * first edited. A good code request starts the button's countdown, and a good bind request saves
 * the address and closes the screen. When this is the last activity in the shared list to be
 * destroyed, it clears two local DAO stores.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UserId;
import com.vallevia.realcast.view.TimeButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindNewmailActivity extends Activity implements View.OnClickListener {
	private ImageView mFanhui;
	private TimeButton mTimeBtn;
	private TextView mTitle;
	private EditText mEmail;
	private EditText mKeyCode;
	private Button mOk;
	private String mEmailContent;
	private String code;
	private SharedPreferences preferencesUser;
	private String mUsername;
	private String mLoginCookie;
	private Context mContext;
	private final String mPageName = "BindNewmailActivity";
	/**
	 * One-shot flag: it starts true and is set false after the first text change, so the send
	 * button is set up only once.
	 */
	private boolean btnClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_email);
		// Must stay paired with the removal in onDestroy, which clears the DAO data once this list
		// becomes empty.
		UIUtils.getActivityDatas().add(this);
		mTimeBtn = (TimeButton) findViewById(R.id.bind_send);
		// Passes the saved state to the countdown button before it is made unclickable. It stays
		// unclickable until the first edit of the email field.
		mTimeBtn.onCreate(savedInstanceState);
		mTimeBtn.setClickable(false);
		mContext = this;
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mEmail = (EditText) findViewById(R.id.bind_email_et);
		mEmail.setHint(R.string.bind_newemail);
		mKeyCode = (EditText) findViewById(R.id.bind_email_check);
		mOk = (Button) findViewById(R.id.bind_email_ok);
		mTitle.setText(getResources().getString(R.string.set_newemail_title));
	}

	private void initData() {
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		mUsername = preferencesUser.getString("username", "");
		// Defaults to an empty string when no login was stored. The value is passed unchanged to
		// both network requests.
		mLoginCookie = preferencesUser.getString("logincookie", "");
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		// The click listener is attached here, but the button only reacts after afterTextChanged
		// makes it clickable.
		mTimeBtn.setOnClickListener(this);
		mOk.setOnClickListener(this);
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
				// Runs on the first edit only, even if that edit leaves the field empty. Clearing
				// the text later does not disable the button again, so the empty check in onClick
				// is still needed.
				if (btnClick) {
					mTimeBtn
							.setTextAfter(
									getResources().getString(
											R.string.get_again))
							.setTextBefore(
									getResources().getString(
											R.string.regist_send_check))
							.setLenght(UserId.TIME);
					mTimeBtn.setClickable(true);
					mTimeBtn.setOnClickListener(BindNewmailActivity.this);
					btnClick = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.bind_send:
			MobclickAgent.onEvent(mContext, "request_captcha");
			// Trimmed, so an input of only spaces counts as empty and shows the empty-field toast.
			mEmailContent = mEmail.getText().toString().trim();
			if (TextUtils.isEmpty(mEmailContent)) {
				Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				// If Utils.iStr rejects the text, the click does nothing and shows no message.
				if (Utils.iStr(mEmailContent)) {
					if (!Utils.checkEmail(mEmailContent)) {
						Toast.makeText(this, R.string.email_not_match,
								Toast.LENGTH_SHORT).show();
					} else {
						RequsetVerificationCode();
					}
				}
			}
			break;

		case R.id.bind_email_ok:
			MobclickAgent.onEvent(mContext, "bind_new_email");
			// Both fields are read again on submit, so edits made after the code was requested are
			// the ones sent.
			code = mKeyCode.getText().toString().trim();
			mEmailContent = mEmail.getText().toString().trim();
			if (TextUtils.isEmpty(mEmailContent) || TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!Utils.checkEmail(mEmailContent)) {
					Toast.makeText(this, R.string.email_not_match,
							Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(this, R.string.VerificationCode_null, 
								Toast.LENGTH_SHORT).show();
					} else {
						RequsetBindEmail();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求验证码的回调
	 */

	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback() {
		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			try {
				JSONObject object = new JSONObject(result);
				boolean error = object.getBoolean("error");
				if (!error) {
					// The countdown starts only when the server reports no error, so a failed
					// request lets the user tap again at once.
					mTimeBtn.StartTimer(mTimeBtn);
				} else if (error) {
					// The server's reason is in data.message and maps to a toast. validation_fails
					// and system_upgrade show nothing, and any other message shows get_failed.
					JSONObject data = object.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")) {
							Toast.makeText(BindNewmailActivity.this,
									R.string.usertype_error, Toast.LENGTH_SHORT)
									.show();
						} else if (errmsg.equals("validation_fails")) {

						} else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(BindNewmailActivity.this,
									R.string.phone_number_format_error,
									Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(BindNewmailActivity.this,
									R.string.send_too_frequently,
									Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("system_upgrade")) {

						} else {
							Toast.makeText(BindNewmailActivity.this,
									R.string.get_failed, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key ends up here, so the user sees no toast.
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
	
	private void RequsetVerificationCode() {
		HashMap<String,Object> Verification = new HashMap<String,Object>();
		// Only the address is sent. The user is identified by the login cookie passed to the
		// request.
		Verification.put("email", mEmailContent);
		NetworkRequest requestVerification = new NetworkRequest(this,
				ServerUrl.VerificationCode2, Verification, mLoginCookie,
				callbackVerification);
		requestVerification.execute();
	}
	/**
	 * 提交绑定邮箱请求
	 */
	private void RequsetBindEmail() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", mEmailContent);
		params.put("captcha", code);
		NetworkRequest request = new NetworkRequest(this,
				ServerUrl.REQUEST_NewBindEmail, params, mLoginCookie,
				callbackBindNewEmail);
		request.execute();
	}

	/**
	 * 绑定邮箱请求的回调
	 */

	private NetworkRequest.RequestCallback callbackBindNewEmail = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// When "error" is false, the binding succeeded, the new address is stored under
				// "email", and the screen closes.
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					// commit writes synchronously, so the new address is stored before the
					// activity closes.
					preferencesUser.edit().putString("email", mEmailContent).commit();
					finish();
				} else if (error) {
					JSONObject data = jsonObject.getJSONObject("data");
					String msg = data.getString("message");
					// On failure, message is itself a JSON string. It is parsed into a map from
					// field name to an array of messages. For example, {"captcha":["wrong code"]}
					// leads to a toast reading "wrong code".
					Map<String, Object> RegistMap = Utils.getMapForJson(msg);
					if (RegistMap.keySet().iterator() != null) {
						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							// Only the tel, password and captcha keys show a toast. Other keys are
							// skipped. Several matching keys give several toasts, in the map's
							// iteration order.
							if ("tel".equals(key)) {
								// The map value is turned back into text and parsed again as a
								// JSON array. An empty array makes getString(0) throw. The outer
								// catch then skips the remaining keys.
								JSONArray array = new JSONArray(""
										+ RegistMap.get("tel"));
								if (Utils.iStr(array.getString(0))) {
									Toast.makeText(BindNewmailActivity.this,
											array.getString(0),
											Toast.LENGTH_SHORT).show();
								}
							} else if ("password".equals(key) && !"tel".equals(key)) {
								JSONArray array = new JSONArray(""
										+ RegistMap.get("password"));
								if (Utils.iStr(array.getString(0))) {
									Toast.makeText(BindNewmailActivity.this,
											"" + array.getString(0),
											Toast.LENGTH_SHORT).show();
								}

							} else if ("captcha".equals(key) && !"password".equals(key)) {
								JSONArray array = new JSONArray(""
										+ RegistMap.get("captcha"));
								if (Utils.iStr(array.getString(0))) {
									Toast.makeText(BindNewmailActivity.this,
											"" + array.getString(0),
											Toast.LENGTH_SHORT).show();
								}

							}
						}
					}
				}

			} catch (Exception e) {
				// Any parse error in the error branch stops here and is only printed. The screen
				// stays open, and the user may get no message.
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
	protected void onResume() {
		super.onResume();
		// Page tracking under mPageName; onPause closes it with onPageEnd under the same name.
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
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		// Only when the last registered activity closes are both DAO tables wiped. An earlier
		// screen still in the list keeps the data.
		if (UIUtils.getActivityDatas().size() == 0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
