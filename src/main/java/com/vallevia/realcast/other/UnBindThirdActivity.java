/*
 * Lets a signed-in user remove a third-party account binding after proving ownership with a
 * verification code sent to the stored phone number or email. onCreate finds the views, then
 * initData reads the saved tel, email, country code and login cookie from the user_info
 * preferences and preselects phone, else email. Picking a method through verifyTel or verifyEmail
 * sets mChooseId and arms the send button. onClick then routes send and confirm taps to the phone
 * or email request. Each request runs through NetworkRequest, whose callbacks start the countdown,
 * show an error toast, or clear the matching preference key and close the screen after a
 * successful unbind.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindThirdActivity extends Activity implements View.OnClickListener {

	private ImageView mFanhui;
	private TextView mTitle;
	private RelativeLayout mPhone_rl;
	private RelativeLayout mEmail_rl;
	private TextView mPhone_tv;
	private TextView mEmail_tv;
	private View mPhoneLine;
	private View mEmailLine;
	private Button mOk;
	private EditText mInput_code;
	private TimeButton mTimeBtn;

	private String mTel;
	private String mEmail;
	private int mCountryCode;
	private String mLoginCookie;
	
	private String Account;
	private String Vcode;
	private String VodeType;
 
	/**
	 * Trimmed text of the code field, captured on confirm just before the unbind request sends it
	 * as captcha.
	 */
	private String code;
	private SharedPreferences preferences;
	/**
	 * Value of the "unbind" intent extra, used in the title, as the thirdParty request value and
	 * as the preference key cleared after a successful unbind.
	 */
	private String unbind_type;
	private final String mPageName = "UnBindThirdActivity";
	// 当前选中的方式ID
	private int mChooseId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_un_bind_third);
		UIUtils.getActivityDatas().add(this);
		
		
		mTimeBtn = (TimeButton) findViewById(R.id.unthird_send);
		mTimeBtn.onCreate(savedInstanceState);
		// Stays unclickable until verifyTel or verifyEmail picks a method and registers the
		// listener, so the send case in onClick only runs with mChooseId at 1 or 2.
		mTimeBtn.setClickable(false);

		// initWidgets must run first: initData disables rows that only exist after the lookups,
		// and setOnClickListener makes a view clickable again, so the setClickable(false) calls in
		// initData have to come after it.
		initWidgets();
		initData();

	}

	private void initData() {

		// Missing keys fall back to null for tel, email and cookie, and to 0 for countryCode.
		preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);

		mTel = preferences.getString("tel", null);
		mEmail = preferences.getString("email", null);
		Log.d("abc", "mEmail:::="+mEmail);

		mCountryCode = preferences.getInt("countryCode", 0);
		Log.d("abc", "mCountryCode:::="+mCountryCode);
		// 读取保存的登录cookie
		mLoginCookie = preferences.getString("logincookie", null);
		// Phone wins when both are stored: tel and email present gives verifyTel and mChooseId 1,
		// only email gives verifyEmail and 2, neither leaves 0 so send and confirm taps do
		// nothing.
		if (Utils.iStr(mTel)) {
			verifyTel();
		} else if (!Utils.iStr(mTel) && Utils.iStr(mEmail)) {
			verifyEmail();
		}
		
		// A row whose stored value fails Utils.iStr is disabled, so the user cannot switch to a
		// method that has no address to send a code to.
		if (!Utils.iStr(mTel)) {
			mPhone_rl.setEnabled(false);
			mPhone_rl.setClickable(false);
		} 
		if(!Utils.iStr(mEmail)){
			mEmail_rl.setEnabled(false);
			mEmail_rl.setClickable(false);
		}
	}

	private void initWidgets() {
		mFanhui = (ImageView) findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		unbind_type = getIntent().getStringExtra("unbind");
		Log.d("abc", "unbind_type::"+unbind_type);
		// Title is the unbind string with the raw extra appended, for example the unbind text
		// followed by the extra's value.
		mTitle.setText(getResources().getString(R.string.unbind)+unbind_type);

		mPhone_rl = (RelativeLayout) findViewById(R.id.unthird_phone_rl);
		mEmail_rl = (RelativeLayout) findViewById(R.id.unthird_mail_rl);
		mPhone_tv = (TextView) findViewById(R.id.unthird_phone_tv);
		mEmail_tv = (TextView) findViewById(R.id.unthird_mail_tv);

		mPhoneLine = findViewById(R.id.unthird_phone_line);
		mEmailLine = findViewById(R.id.unthird_mail_line);

		mOk = (Button) findViewById(R.id.unthird_ok);
		mInput_code = (EditText) findViewById(R.id.unthird_input_code);

		mPhone_rl.setOnClickListener(this);
		mEmail_rl.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mFanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.unthird_phone_rl:
			verifyTel();
			break;

		case R.id.unthird_mail_rl:
			verifyEmail();
			break;

		case R.id.unthird_send:
			MobclickAgent.onEvent(this, "request_captcha");
			// Stops before any request when neither address passes Utils.iStr.
			if ((!Utils.iStr(mEmail))&&(!Utils.iStr(mTel))) {
				Toast.makeText(this,R.string.unbind_tel_and_email, Toast.LENGTH_SHORT).show();
				return;
			}
			// 1 requests a code for mTel, 2 one for mEmail, 0 sends nothing.
			if (mChooseId == 1) {
				RequsetPhoneCode();
			} else if (mChooseId == 2) {
				RequsetVerificationCode2();
			}
			break;
		// 确定按钮
		case R.id.unthird_ok:
			if (mChooseId == 1) {
				// Read only when a method is chosen, so with mChooseId 0 the confirm tap sends no
				// request.
				code = mInput_code.getText().toString().trim();
				RequsetUnbindPhone();
			} else if (mChooseId == 2) {
				code = mInput_code.getText().toString().trim();
				RequsetUnbindEmail();
	        } 
			
			break;

		case R.id.login_fanhui:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Relies on initData having disabled the email row when Utils.iStr rejects mEmail; sets the
	 * same countdown texts and length as verifyTel and makes this activity the send button's
	 * listener.
	 */
	private void verifyEmail() {
		mChooseId = 2;
		Account = mEmail;
		mInput_code.setEnabled(true);
		mTimeBtn.setTextAfter(getResources().getString(R.string.get_again))
				.setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
		mTimeBtn.setClickable(true);
		mTimeBtn.setOnClickListener(this);
		changeColor(mEmail_tv, mEmailLine, mPhone_tv, mPhoneLine);
	}

	/**
	 * Highlights the chosen label and underline with text_click, resets the other label to
	 * text_normal and hides its underline with the transparent colour.
	 */
	private void changeColor(TextView t1, View v1, TextView t2, View v2) {
		t1.setTextColor(getResources().getColor(R.color.text_click));
		v1.setBackgroundColor(getResources().getColor(R.color.text_click));
		t2.setTextColor(getResources().getColor(R.color.text_normal));
		v2.setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	private void verifyTel() {
		if (Utils.iStr(mTel)) {
			mChooseId = 1;
			Account = mTel;
			changeColor(mPhone_tv, mPhoneLine, mEmail_tv, mEmailLine);
			mInput_code.setEnabled(true);
			mTimeBtn.setTextAfter(getResources().getString(R.string.get_again))
					.setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
			mTimeBtn.setClickable(true);
			mTimeBtn.setOnClickListener(this);
		} else {
			mInput_code.setEnabled(false);
			Toast.makeText(this, R.string.unbind_tel_info, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求发送获取验证码手机验证码
	 */
	private void RequsetPhoneCode() {
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		// countryCode is 0 when none was stored; both values go to the VerificationCode endpoint
		// with the saved login cookie.
		Verification.put("tel", mTel);
		Verification.put("countryCode", mCountryCode);
		Log.d("abc", ""+mTel);
		NetworkRequest requestVerification = new NetworkRequest(this, ServerUrl.VerificationCode, Verification,
				mLoginCookie, callbackVerification);
		requestVerification.execute();
	}
	
	/**
	 * 请求发送获取邮箱验证码
	 */
	private void RequsetVerificationCode2() {
		HashMap<String, Object> Verification2 = new HashMap<String, Object>();
		Verification2.put("email", mEmail);
		NetworkRequest requestVerification2 = new NetworkRequest(this, ServerUrl.VerificationCode2, Verification2,
				mLoginCookie, callbackVerification2);
		requestVerification2.execute();
	}
	
	/**
	 * 请求解除绑定
	 */
	private void RequsetUnbindPhone() {
		HashMap<String, Object> unbind = new HashMap<String, Object>();
		unbind.put("countryCode", mCountryCode);
		unbind.put("tel", mTel);
		// unbind_type names which binding the server removes; the confirm tap supplies captcha.
		unbind.put("thirdParty", unbind_type);
		unbind.put("captcha", code);
		NetworkRequest requestUnbind = new NetworkRequest(this, ServerUrl.REQUEST_UNBINDTHIRD, unbind,
				mLoginCookie, callbackUnbind);
		requestUnbind.execute();
	}
	
	/**邮箱解除绑定
	 * 		RequsetUnbindEmail
	 */
	private void RequsetUnbindEmail() {
		// Email variant: no country code, posted to REQUEST_UNBINDTHIRD2 but answered by the same
		// callbackUnbind.
		HashMap<String, Object> unbind = new HashMap<String, Object>();
		unbind.put("email", mEmail);
		unbind.put("thirdParty", unbind_type);
		unbind.put("captcha", code);
		NetworkRequest requestUnbind = new NetworkRequest(this, ServerUrl.REQUEST_UNBINDTHIRD2, unbind,
				mLoginCookie, callbackUnbind);
		requestUnbind.execute();
	}

	/**
	 * Handles the phone code reply; timeout, network and cancel hooks do nothing here.
	 */
	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc",mTel+";"+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				// The countdown starts only when the server reports error false.
				if (!error) {
					mTimeBtn.StartTimer(mTimeBtn);

				} else {
					JSONObject data = jsonObject.getJSONObject("data");
					// Known messages map to toasts, validation_fails and system_upgrade stay
					// silent, and any other message shows get_failed; a reply without data or
					// message throws JSONException, caught below, so nothing is shown.
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")) {
							Toast.makeText(UnBindThirdActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT)
									.show();
						} else if (errmsg.equals("validation_fails")) {
							// 不提示
						} else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(UnBindThirdActivity.this, R.string.phone_number_format_error,
									Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(UnBindThirdActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT)
									.show();
						} else if (errmsg.equals("system_upgrade")) {
							// 不提示
						} else {
							Toast.makeText(UnBindThirdActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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

	/**
	 * Handles the email code reply with the same countdown start and message mapping as the phone
	 * callback.
	 */
	private NetworkRequest.RequestCallback callbackVerification2 = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc",result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					mTimeBtn.StartTimer(mTimeBtn);
				} else {
					JSONObject data = jsonObject.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")) {
							Toast.makeText(UnBindThirdActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT)
									.show();
						} else if (errmsg.equals("validation_fails")) {
							// 不提示
						} else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(UnBindThirdActivity.this, R.string.phone_number_format_error,
									Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(UnBindThirdActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT)
									.show();
						} else if (errmsg.equals("system_upgrade")) {
							// 不提示
						} else {
							Toast.makeText(UnBindThirdActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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

	private NetworkRequest.RequestCallback callbackUnbind = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
            try {
				JSONObject jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				// On success the preference stored under unbind_type is cleared, since putString
				// with null removes the key, and commit writes it before finish closes the screen;
				// an error reply leaves the screen open with no message.
				if (!error) {
					Log.d("abc", ""+jsonObject.getBoolean("error"));
					preferences.edit().putString(unbind_type,  null).commit();
				    finish();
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
	
	/**
	 * Same success handling as callbackUnbind: clears the unbind_type preference and finishes on
	 * error false.
	 */
	private NetworkRequest.RequestCallback callbackUnbindBEmail = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
            try {
				JSONObject jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					Log.d("abc", ""+jsonObject.getBoolean("error"));
					preferences.edit().putString(unbind_type,  null).commit();
				    finish();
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
	protected void onDestroy() {
		super.onDestroy();
		// Removal must come before the size check, or the count of tracked activities could never
		// reach 0 here.
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		// When the last tracked activity is destroyed, the tables behind GoodChannelDao and
		// PrivateStateDao are emptied.
		if(UIUtils.getActivityDatas().size()==0){
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}	
	 @Override
		public void onPause() {
		 super.onPause();
			// Ends the analytics page named by mPageName, paired with onPageStart in onResume.
			MobclickAgent.onPageEnd(mPageName); 
			MobclickAgent.onPause(this);
		}
		 @Override
		protected void onResume(){
			super.onResume();
			 // Starts analytics tracking for this page each time it returns to the foreground.
			 MobclickAgent.onPageStart(mPageName); 
			 MobclickAgent.onResume(this);   
		}
}
