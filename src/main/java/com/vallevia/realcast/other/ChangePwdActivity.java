/*
 * Lets a logged-in user change their password in one of two ways: with the old password, or with a
 * verification code sent to the phone number or email saved in the "user_info" preferences.
 * onCreate loads the saved account values and session cookie, then initWidgets and initListener
 * route every tab and button click to onClick. The tab chosen last sets mPageId, which decides
 * which code and forget request the shared send and confirm buttons fire. A successful forget
 * request chains into RequsetReset, which sends the new password kept from the form. Every request
 * carries mLoginCookie, and onDestroy clears two local tables when no tracked activity is left.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends Activity implements View.OnClickListener {

	private String mEmail;
	private String mTel;
	private ImageView mFanhui;
	private String mOldPwd;
	private String mNewPwd;
	private String mNewPwd2;
	private String mUsername;
	/**
	 * Old and new password inputs for tab 0. mNewPwd_et2 and mVcode_et serve the phone and email
	 * tabs.
	 */
	private EditText mOldPsd_et;
	private EditText mNewPwd_et;
	private EditText mNewPwd_et2;
	private TextView mTitle;
	private TextView mEyePwd;
	private TextView mPhoneNum;
	private TextView mMail;
	private Button mOk;
	private Button mOk2;
	private View mEyePwdLine;
	private View mPhoneNumLine;
	private View mMailLine;
	/**
	 * mLl1 holds the old-password form and mLl2 the code form. onClick shows exactly one of them
	 * per tab.
	 */
	private LinearLayout mLl1,mLl2;
	/**
	 * Countdown button that requests a code. It starts non-clickable and is only armed once the
	 * phone or email tab is chosen.
	 */
	private TimeButton mTimeBtn;
	
	private SharedPreferences preferences;
	private  String mToken;
	private String mLoginCookie;
	private  EditText mVcode_et;
	private  String mVcode;
	/**
	 * Read from preferences with default 0 and sent with phone-based requests only.
	 */
	private int mCountryCode;
	
	private final String mPageName = "ChangePwdActivity";
	/**
	 * Selected tab: 0 old password, 1 phone, 2 email. Set only in onClick, and read by the send
	 * and second confirm branches to pick the phone or email request.
	 */
	private int mPageId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// Registers this screen in the shared activity list. onDestroy removes it and uses the
		// list size to decide whether to wipe local data.
		UIUtils.getActivityDatas().add(this);
		
		//验证码按钮
		mTimeBtn = (TimeButton) findViewById(R.id.change_send);
		// Hands the saved state to the countdown button so it can restore itself alongside the
		// activity.
		mTimeBtn.onCreate(savedInstanceState);
		mTimeBtn.setClickable(false);

		//读取保存的用户信息
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// Each string is null when it was never saved, and the country code falls back to 0. These
		// values decide which tabs are usable and what the requests send.
		mUsername = preferences.getString("username", null);
		mTel = preferences.getString("tel", null);
		mEmail = preferences.getString("email", null);
		mCountryCode = preferences.getInt("countryCode", 0);
		// Session cookie passed to every NetworkRequest below. No request sends its own
		// credentials besides the fields in its map.
		mLoginCookie=preferences.getString("logincookie", null);
		
		initWidgets();
		initListener();
	
	}
	
	private void initWidgets(){
		mFanhui = (ImageView) findViewById(R.id.login_fanhui);
		mTitle =(TextView)findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.user_center_changepwd));
	
		mLl1= (LinearLayout) findViewById(R.id.edittext_ll1);
		mLl2= (LinearLayout) findViewById(R.id.edittext_ll2);
		
		mEyePwd = (TextView) findViewById(R.id.change_type_pwd_tv);
		mPhoneNum = (TextView) findViewById(R.id.change_type_phone_tv);
		mMail = (TextView) findViewById(R.id.change_type_mail_tv);
		
		mEyePwdLine =  findViewById(R.id.change_type_pwd_line);
		mPhoneNumLine =  findViewById(R.id.change_type_phone_line);
		mMailLine =  findViewById(R.id.change_type_mail_line);
		
		mOldPsd_et = (EditText) findViewById(R.id.change_old_pwd_et);//旧密码
		mNewPwd_et = (EditText) findViewById(R.id.change_new_pwd_et);//新密码
		mNewPwd_et2 = (EditText) findViewById(R.id.change_new_pwd_et2);
		mVcode_et = (EditText)findViewById(R.id.change_input_code);
		
		mOk = (Button) findViewById(R.id.change_ok);
		mOk2 = (Button) findViewById(R.id.change_ok2);
		
		// Highlights the password tab at start, matching the initial mPageId of 0.
		changeColor(mEyePwd, mEyePwdLine, mPhoneNum, mPhoneNumLine, mMail, mMailLine);
		
		// Disables the phone tab when Utils.iStr rejects the saved tel. onClick repeats the same
		// check before switching tabs.
		if(!Utils.iStr(mTel)){
			mPhoneNum.setEnabled(false);
			mPhoneNum.setClickable(false);
		}
		
		if(!Utils.iStr(mEmail)){
			mMail.setEnabled(false);
			mMail.setClickable(false);
		}
	}
	
	private void initListener(){
		mFanhui.setOnClickListener(this);
		mEyePwd.setOnClickListener(this);
		mPhoneNum.setOnClickListener(this);
		mMail.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mOk2.setOnClickListener(this);
	}
	/**
	 * Colours the first text and underline pair in blue2 and resets the other two pairs to
	 * text_normal with a transparent underline. Callers pass the tab being selected first, and the
	 * order of the last two pairs does not matter.
	 */
	private void changeColor(TextView t1,View v1,TextView t2,View v2,TextView t3,View v3){
		t1.setTextColor(getResources().getColor(R.color.blue2));
		v1.setBackgroundColor(getResources().getColor(R.color.blue2));
		
		t2.setTextColor(getResources().getColor(R.color.text_normal));
		v2.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		t3.setTextColor(getResources().getColor(R.color.text_normal));
		v3.setBackgroundColor(getResources().getColor(R.color.transparent));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The send and second confirm buttons behave
		// differently depending on mPageId left by the last tab click.
		switch(v.getId()){
		case R.id.change_type_pwd_tv:
			mPageId = 0;
			// Shows the old-password form and hides the code form.
			mLl1.setVisibility(View.VISIBLE);
			mLl2.setVisibility(View.GONE);
			changeColor(mEyePwd, mEyePwdLine, mPhoneNum, mPhoneNumLine, mMail, mMailLine);
			break;
		case R.id.change_type_phone_tv:
			if(Utils.iStr(mTel)){
				mPageId = 1;
				mLl1.setVisibility(View.GONE);
				mLl2.setVisibility(View.VISIBLE);
				changeColor(mPhoneNum, mPhoneNumLine, mEyePwd, mEyePwdLine, mMail, mMailLine);
				//调整控件
				mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
				mTimeBtn.setClickable(true);
				mTimeBtn.setOnClickListener(this);
			}
			else{
				Toast.makeText(this, R.string.unbind_tel_info, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.change_type_mail_tv:
			if(Utils.iStr(mEmail)){
				mPageId = 2;
				mLl1.setVisibility(View.GONE);
				mLl2.setVisibility(View.VISIBLE);
				changeColor(mMail, mMailLine, mPhoneNum, mPhoneNumLine, mEyePwd, mEyePwdLine);
				//调整控件
				mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
				mTimeBtn.setClickable(true);
				mTimeBtn.setOnClickListener(this);
			}
			else{
				Toast.makeText(this, R.string.unbind_eamil_info, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.change_ok://确定
			// Inputs are trimmed, so a field holding only spaces counts as empty and is rejected
			// below.
			mOldPwd = mOldPsd_et.getText().toString().trim();
			mNewPwd = mNewPwd_et.getText().toString().trim();
			// Only emptiness is checked here. There is no second entry of the new password on this
			// tab, and RequsetPswChange sends the same value as both password and passconf.
			if (TextUtils.isEmpty(mOldPwd) || TextUtils.isEmpty(mNewPwd)) {
				Toast.makeText(this, R.string.password_is_null, Toast.LENGTH_SHORT).show();
							} else {
								RequsetPswChange();
							}
			
			break;
			
		case R.id.change_send://发送验证码
			// With mPageId 0 no code request is sent.
			if(mPageId == 1){
				RequsetVerificationCode();
			}
			else if(mPageId == 2){
				RequsetVerificationCode2();
			}
			break;
			
		case R.id.change_ok2://忘记密码Ok
			Log.d("abc", "aaaaaaaaaaaaaaaa");
			// The trimmed new password is stored in a field because it is not sent now.
			// RequsetReset reads it later, after the forget request succeeds.
			mNewPwd2 = mNewPwd_et2.getText().toString().trim();
			mVcode = mVcode_et.getText().toString().trim();
			if (TextUtils.isEmpty(mVcode) || TextUtils.isEmpty(mNewPwd2)) {
				Toast.makeText(this, R.string.pswandcode_is_null, Toast.LENGTH_SHORT).show();
							} else {
								// Phone or email verification depending on the tab. With mPageId 0
								// nothing is sent even when both fields are filled.
								if(mPageId == 1){
									RequsetForget();
								}
								else if(mPageId == 2){
									RequsetForget2();
								}
							}
			break;
		case R.id.login_fanhui:
			
			finish();
			break;
	}
	}

	/**
	 * Asks the server to send a code to the saved phone number with its country code. The reply is
	 * handled by callbackVerification.
	 */
	private void RequsetVerificationCode() {
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		Verification.put("tel", mTel);
		Verification.put("countryCode", mCountryCode);
		Log.d("abc", mTel+"");
		NetworkRequest requestVerification = new NetworkRequest(
					this, ServerUrl.VerificationCode,
					Verification,mLoginCookie,callbackVerification);
		requestVerification.execute();
	}
	
	/**
	 * Handles the phone code reply. Every method returns false, and the timeout, no-network,
	 * failure and cancel cases only return false or print to the console.
	 */
	private NetworkRequest.RequestCallback callbackVerification=new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", mTel+";"+result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				// An "error" of false starts the button countdown. Otherwise data.message is
				// matched against known codes: for example
				// {"error":true,"data":{"message":"send_too_frequently"}} shows the
				// send_too_frequently toast. "validation_fails" and "system_upgrade" show nothing,
				// and any other message shows get_failed.
				if (!error) {
					mTimeBtn.StartTimer(mTimeBtn);
				} else {
					JSONObject  data=jsonObject.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")) {
							Toast.makeText(ChangePwdActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("validation_fails")) {
							
						} else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(ChangePwdActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(ChangePwdActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("system_upgrade")) {

						}  else {
							Toast.makeText(ChangePwdActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}
				} catch (JSONException e) {
					// A missing error, data or message key lands here, so the user gets no toast
					// and the countdown does not start.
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
	 * 密码修改
	 */
	private void RequsetPswChange() {
		// Sends the old password plus the new one twice, as password and passconf, so the
		// server-side confirmation always matches.
		HashMap<String, Object> Password = new HashMap<String, Object>();
		Password.put("oldpassword", mOldPwd);
		Password.put("password",mNewPwd);
		Password.put("passconf", mNewPwd);
		NetworkRequest requestPassword = new NetworkRequest(
				this, ServerUrl.REQUEST_PSWCHANGE,
				Password,mLoginCookie,callbackPassword);
		requestPassword.execute();
	}
	
	private NetworkRequest.RequestCallback callbackPassword=new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
		
			Log.d("abc", result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				boolean  error = jsonObject.getBoolean("error");
				// On error, data.message is itself a JSON text that Utils.getMapForJson turns into
				// a field-to-messages map. For each oldpassword or password key, the first entry
				// of its array is shown. For example, a message of {"oldpassword":["wrong"]}
				// toasts "wrong". Other keys are skipped.
				if (error) {
					JSONObject data=jsonObject.getJSONObject("data");
					String changeMsg = data.getString("message");
					Map<String, Object> ChangeMap = Utils.getMapForJson(changeMsg);
					Iterator<String> iterator = ChangeMap.keySet().iterator();
					if (iterator != null) {
						while (iterator.hasNext()) {
							String key = iterator.next();
							if ("oldpassword".equals(key)) {
								// The map value is turned back into text with +"" and re-parsed as
								// an array. An empty array makes getString(0) throw, which ends
								// the loop in the catch below.
								JSONArray psdArray = new JSONArray(ChangeMap.get("oldpassword")+"");
								if (Utils.iStr(psdArray.getString(0))) {
									Toast.makeText(ChangePwdActivity.this, psdArray.getString(0),Toast.LENGTH_SHORT).show();
								}
							}else if (("password").equals(key)) {
								if(!("tel").equals(key)){
									JSONArray passconfArray = new JSONArray(ChangeMap.get("password")+"");
									if (Utils.iStr(passconfArray.getString(0))) {
										Toast.makeText(ChangePwdActivity.this, passconfArray.getString(0)+"",Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					} 
					
				} else {
					// Success toasts and closes the screen. The stored preferences are not updated
					// here.
					Toast.makeText(ChangePwdActivity.this,R.string.psd_change_success,Toast.LENGTH_SHORT).show();
					finish();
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
	 * Email counterpart of RequsetVerificationCode. It sends only the saved email, with no country
	 * code.
	 */
	private void RequsetVerificationCode2() {
		HashMap<String, Object> Verification2 = new HashMap<String, Object>();
		Verification2.put("email", mEmail);
		NetworkRequest requestVerification2 = new NetworkRequest(
					this, ServerUrl.VerificationCode2,
					Verification2,mLoginCookie,callbackVerification2);
		requestVerification2.execute();
	}
	
	//回调
	private NetworkRequest.RequestCallback callbackVerification2=new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc",result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					// Same handling as the phone code reply, including the same message codes and
					// the same silent cases.
					mTimeBtn.StartTimer(mTimeBtn);
				} else {
					JSONObject  data=jsonObject.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")) {
							Toast.makeText(ChangePwdActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("validation_fails")) {
							
						} else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(ChangePwdActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(ChangePwdActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						} else if (errmsg.equals("system_upgrade")) {

						}  else {
							Toast.makeText(ChangePwdActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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
	 * 请求忘记密码
	 */
	private void RequsetForget() {
		// First step of the phone reset: sends tel, the typed code and the country code. The new
		// password is not part of this request.
		HashMap<String, Object> ForgetInfo = new HashMap<String, Object>();
		ForgetInfo.put("tel", mTel);
		ForgetInfo.put("captcha", mVcode);
		ForgetInfo.put("countryCode", mCountryCode);
		Log.d("abc",mTel+"");
		NetworkRequest requestForget = new NetworkRequest(
				this, ServerUrl.REQUEST_FORGETPASSWORD,
				ForgetInfo,mLoginCookie,callbackForget);
		requestForget.execute();
	}
	
	private NetworkRequest.RequestCallback callbackForget=new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc",""+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean  error = jsonObject.getBoolean("error");
				// Error messages are parsed as in callbackPassword, but for the tel, password and
				// captcha keys. Several keys can each raise their own toast, one after another.
				if (error) {
					JSONObject data = jsonObject.getJSONObject("data");
					String forgetMsg = data.getString("message");
					Map<String, Object> ForgetMap = Utils.getMapForJson(forgetMsg);
					Iterator<String> iterator = ForgetMap.keySet().iterator();
					if (iterator != null) {
						while (iterator.hasNext()) {
							String key = iterator.next();
							if ("tel".equals(key)) {
								JSONArray telArray = new JSONArray(ForgetMap.get("tel")+"");
								if (Utils.iStr(telArray.getString(0))) {
									Toast.makeText(ChangePwdActivity.this, telArray.getString(0),Toast.LENGTH_SHORT).show();
								}
							}else if (("password").equals(key)) {
								if(!("tel").equals(key)){
									JSONArray passconfArray = new JSONArray(ForgetMap.get("password")+"");
									if (Utils.iStr(passconfArray.getString(0))) {
										Toast.makeText(ChangePwdActivity.this, passconfArray.getString(0)+"",Toast.LENGTH_SHORT).show();
									}
								}
							}else if (("captcha").equals(key)) {
								if(!("password").equals(key)){
									JSONArray codeArray = new JSONArray(ForgetMap.get("captcha")+"");
									if (Utils.iStr(codeArray.getString(0))) {
										Toast.makeText(ChangePwdActivity.this, codeArray.getString(0)+"",Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					} 
					
				} else {
					// A verified code triggers the second request, so the password only reaches
					// the server once verification has succeeded.
					RequsetReset();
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
	 * 请求忘记密码
	 */
	private void RequsetForget2() {
		// Email counterpart of RequsetForget, sending the email and the typed code.
		HashMap<String, Object> ForgetInfo2 = new HashMap<String, Object>();
		ForgetInfo2.put("email", mEmail);
		ForgetInfo2.put("captcha", mVcode);
		Log.d("abc",mEmail+"");
		NetworkRequest requestForget2 = new NetworkRequest(
				this, ServerUrl.REQUEST_FORGETPASSWORD2,
				ForgetInfo2,mLoginCookie,callbackForget2);
		requestForget2.execute();
	}
	
	private NetworkRequest.RequestCallback callbackForget2=new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc",""+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean  error = jsonObject.getBoolean("error");
				// Same per-field error display as callbackForget.
				if (error) {
					JSONObject data = jsonObject.getJSONObject("data");
					String forgetMsg = data.getString("message");
					Map<String, Object> ForgetMap = Utils.getMapForJson(forgetMsg);
					Iterator<String> iterator = ForgetMap.keySet().iterator();
					if(iterator!=null){
					while (iterator.hasNext()) {
						String key = iterator.next();
						if ("tel".equals(key)) {
							JSONArray telArray = new JSONArray(ForgetMap.get("tel")+"");
							if (Utils.iStr(telArray.getString(0))) {
								Toast.makeText(ChangePwdActivity.this, telArray.getString(0),Toast.LENGTH_SHORT).show();
							}
						}else if (("password").equals(key)) {
							if(!("tel").equals(key)){
								JSONArray passconfArray = new JSONArray(ForgetMap.get("password")+"");
								if (Utils.iStr(passconfArray.getString(0))) {
									Toast.makeText(ChangePwdActivity.this, passconfArray.getString(0)+"",Toast.LENGTH_SHORT).show();
								}
							}
						}else if (("captcha").equals(key)) {
							if(!("password").equals(key)){
								JSONArray codeArray = new JSONArray(ForgetMap.get("captcha")+"");
								if (Utils.iStr(codeArray.getString(0))) {
									Toast.makeText(ChangePwdActivity.this, codeArray.getString(0)+"",Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} 
					
				} else {
					// Success chains into the same reset request as the phone path.
					RequsetReset();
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
	 * 请求重设密码
	 */
	private void RequsetReset() {
		// Sends the kept new password as both password and passconf. Besides this map, the only
		// account context sent is mLoginCookie.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("password",mNewPwd2);
		params.put("passconf",mNewPwd2);
		NetworkRequest requestReset = new NetworkRequest(
				ChangePwdActivity.this, ServerUrl.REQUEST_RESETPASSWORD,
				params,mLoginCookie,callbackReset);
		requestReset.execute();
	}
	
	private NetworkRequest.RequestCallback callbackReset=new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc","" + result);

	
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean  error = jsonObject.getBoolean("error");
					// Any error reply shows the generic err_unknown toast; the server message is
					// not read. Success toasts and closes the screen.
					if (error) {
						Toast.makeText(ChangePwdActivity.this, R.string.err_unknown,Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ChangePwdActivity.this,R.string.change_pwd_success,Toast.LENGTH_SHORT).show();
						finish();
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
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume before the session pause is recorded.
        MobclickAgent.onPageEnd(mPageName); 
        MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal comes first, so a size of zero means this was the last tracked activity.
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+ UIUtils.getActivityDatas().size());
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			// When the last tracked screen is destroyed, every row in both local tables is
			// deleted. This happens whenever the list empties, not only on an explicit exit.
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();// 删除所有数据
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();// 删除所有数据
		}
	}
}
