/*
 * Binds an email address to the logged-in account using a captcha sent to that address. The first
 * edit of the email field arms the countdown send button. Tapping send validates the address and
 * posts it with the stored login cookie; a success starts the countdown. Tapping OK validates the
 * email and code, then posts the email, the captcha and, for accounts without a password, a new
 * password. A success saves the email in "user_info" and closes the screen. A failure turns the
 * server's field errors into toasts. Lifecycle hooks report analytics and share the same
 * activity-list cleanup as the other screens.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class BindEmailActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "BindEmailActivity";
	private ImageView mFanhui;
	private TextView mTitle;
	private EditText mEmail;
	private Context mContext;
	private SharedPreferences preferencesUser;
	private String mUsername, mLoginCookie, mPsw,mEmailContent,code;
	private EditText mKeyCode;
	private Button mOk;
	private TimeButton mTimeBtn;
	private RelativeLayout mBind_Pwd_rl;
	private EditText mPassword;
	/**
	 * isPsw is the "password" flag from user_info. btnClick is a one-shot guard so the send button
	 * is set up only on the first text change.
	 */
	private boolean isPsw,btnClick=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bind_email);
		UIUtils.getActivityDatas().add(this);
		mTimeBtn = (TimeButton) findViewById(R.id.bind_send);
		// The TimeButton receives the saved state. It stays unclickable until the email field is
		// first edited.
		mTimeBtn.onCreate(savedInstanceState);
		mTimeBtn.setClickable(false);
		mContext = this;
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) this.getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mEmail = (EditText) findViewById(R.id.bind_email_et);
		mPassword = (EditText)findViewById(R.id.bind_password_et);
		mBind_Pwd_rl = (RelativeLayout)findViewById(R.id.bind_password_rl);
		mKeyCode = (EditText) findViewById(R.id.bind_email_check);
		mOk = (Button) findViewById(R.id.bind_email_ok);
		mTitle.setText(getResources().getString(R.string.bind_email_title));
	}

	private void initData() {
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		mUsername = preferencesUser.getString("username", "");
		mLoginCookie = preferencesUser.getString("logincookie", "");
		// When the account already has a password, the password row is hidden and no password is
		// sent when binding.
		isPsw=preferencesUser.getBoolean("password", false);
		if (isPsw) {
			mBind_Pwd_rl.setVisibility(View.GONE);
		}else{
			mBind_Pwd_rl.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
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
				if(btnClick){
					// Sets the labels before and after the countdown and its length, UserId.TIME.
					// Clearing btnClick means later edits leave the button as it is.
					mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
					mTimeBtn.setClickable(true);
					mTimeBtn.setOnClickListener(BindEmailActivity.this);
					btnClick=false;
				}	
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			this.finish();
			break;
		case R.id.bind_send:
			MobclickAgent.onEvent(mContext, "request_captcha");
			mEmailContent = mEmail.getText().toString().trim();
			if (TextUtils.isEmpty(mEmailContent)) {
				Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				// If Utils.iStr rejects the trimmed text, no request is made and no toast is
				// shown.
				if (Utils.iStr(mEmailContent)) {
					if (!Utils.checkEmail(mEmailContent)) {
						Toast.makeText(this,R.string.email_not_match,Toast.LENGTH_SHORT).show();	
					}else{
						RequsetVerificationCode();
					}
				}
			}
			break;
		case R.id.bind_email_ok:
			MobclickAgent.onEvent(mContext, "bind_email");
			code = mKeyCode.getText().toString().trim();
			mEmailContent = mEmail.getText().toString().trim();
			if (TextUtils.isEmpty(mEmailContent)||TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!Utils.checkEmail(mEmailContent)) {
					Toast.makeText(this,R.string.email_not_match,Toast.LENGTH_SHORT).show();	
				}else{
					if(TextUtils.isEmpty(code)){
						Toast.makeText(this,R.string.VerificationCode_null,Toast.LENGTH_SHORT).show();	
					}else{
						RequsetBindEmail();
					}
				}
			}
			break;
		}
		
	}
	
	private void RequsetVerificationCode() {
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		Verification.put("email", mEmailContent);
		NetworkRequest requestVerification = new NetworkRequest(this,
				ServerUrl.VerificationCode2, Verification, mLoginCookie,
				callbackVerification);
		requestVerification.execute();
	}
	
	/**
	 * Handles the captcha request. A body with "error" false starts the countdown. Otherwise it
	 * reads data.message and maps the known codes to toasts. "validation_fails" and
	 * "system_upgrade" show nothing, and any other code shows get_failed. A JSONException is only
	 * printed, so a malformed body gives no feedback.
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
				if (!object.getBoolean("error")) {
					mTimeBtn.StartTimer(mTimeBtn);
				}else{
					JSONObject data=object.getJSONObject("data");
					if(Utils.iStr(data.getString("message"))){
						String errmsg=data.getString("message");
						if(errmsg.equals("usertype error")){
							Toast.makeText(BindEmailActivity.this, R.string.usertype_error,Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("validation_fails")){
						}else if(errmsg.equals("phone_number_format_error")){
							Toast.makeText(BindEmailActivity.this, R.string.phone_number_format_error,Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("send_too_frequently")){
							Toast.makeText(BindEmailActivity.this, R.string.send_too_frequently,Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){

						}else{
							Toast.makeText(BindEmailActivity.this, R.string.get_failed,Toast.LENGTH_SHORT).show();
						}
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
	
	private void RequsetBindEmail() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", mEmailContent);
		// The password field is read only when the account has no password. Otherwise the request
		// carries just email and captcha.
		if(!isPsw){
			mPsw=mPassword.getText().toString().trim();
			params.put("password", mPsw);
		}
		params.put("captcha", code);
		NetworkRequest request = new NetworkRequest(this,
				ServerUrl.REQUEST_BindEmail, params, mLoginCookie,
				callbackBindEmail);
		request.execute();
	}

	/**
	 * Handles the bind request. On success the bound email is saved and the screen is closed. On
	 * error, data.message is itself JSON mapping field names to arrays of messages. The first
	 * message of each email, password or captcha entry is shown as a toast. Any parse failure
	 * lands in the catch and is only printed.
	 */
	private NetworkRequest.RequestCallback callbackBindEmail = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					// The email is committed to user_info before finish, so screens that later
					// read user_info find the new address.
					preferencesUser.edit()
							.putString("email", mEmailContent).commit();				
					BindEmailActivity.this.finish();
				}  else {
					String msg = jsonObject.getJSONObject("data").getString(
							"message");
					// For example, a message of {"captcha":["wrong code"]} gives the map key
					// "captcha". That key is read as a JSONArray whose element 0 is toasted as
					// "wrong code". When several fields fail, one toast is queued per field.
					Map<String, Object> RegistMap = Utils.getMapForJson(msg);
					if (RegistMap.keySet().iterator() != null) {
						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							if ("email".equals(key)){
								JSONArray array = new JSONArray("" + RegistMap.get("email"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(BindEmailActivity.this, array.getString(0), Toast.LENGTH_SHORT).show();
								}
								
							} else if("password".equals(key)&&!"email".equals(key)){
								JSONArray array = new JSONArray("" + RegistMap.get("password"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(BindEmailActivity.this, ""  + array.getString(0), Toast.LENGTH_SHORT).show();
								}
								
							}else if ("captcha".equals(key)&&!"password".equals(key)) {
								JSONArray array = new JSONArray("" + RegistMap.get("captcha"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(BindEmailActivity.this, ""  + array.getString(0), Toast.LENGTH_SHORT).show();
								}
								
							} 
						}
					}
				}
			} catch (Exception e) {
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
		// Same cleanup as the About screen: once no listed activity remains, both channel tables
		// are emptied.
		UIUtils.getActivityDatas().remove(this);
		if (UIUtils.getActivityDatas().size() == 0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao=new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
	
}
