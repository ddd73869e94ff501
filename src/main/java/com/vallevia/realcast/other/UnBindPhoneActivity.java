/*
 * Runs the screen that unbinds a phone number from the account: it requests a verification code
 * for the number passed in the intent, then sends that number with the code the user typed and
 * opens BindNewPhoneActivity once the server reports success. onCreate finds the views, reads
 * login data from the "user_info" preferences and attaches this activity as the click listener, so
 * every action flows through onClick. Each button starts a NetworkRequest with its own callback,
 * and each callback parses the JSON reply and either advances or shows toasts. The activity also
 * joins the list in UIUtils.getActivityDatas(), which onDestroy uses to tell when the last listed
 * activity is gone.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 解绑手机
 */
public class UnBindPhoneActivity extends Activity implements View.OnClickListener{

	private ImageView mFanhui;
	private TextView mTitle;
	private TextView mFirst;
	private EditText mKeyCode;
	private TimeButton mTimeBtn;
	private Button mOk;
	
	/**
	 * Stored phone number from preferences; the button checks validate this value, although the
	 * requests send mPhoneContent.
	 */
	private String mTel;
	private String mEmail;
	private SharedPreferences preferencesUser;
	/**
	 * Tel when Utils.iStr accepts it, otherwise email when that is accepted; stays null if neither
	 * is.
	 */
	private String mUsername;
	/**
	 * Number from the "bindPhone" intent extra; both requests send it as "tel", and it is null
	 * when the extra is absent.
	 */
	private String mPhoneContent;
	/**
	 * Trimmed code from the input box, saved on the OK click so RequsetUnBindPhone can read it.
	 */
	private String code;
	/**
	 * Falls back to 0 when the preferences hold no "countryCode".
	 */
	private int mCountryCode;
	/**
	 * Login cookie passed to both requests; empty string when none is stored.
	 */
	private String mLoginCookie;
	private final String mPageName = "UnBindPhoneActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_phone);
		// Registration here pairs with the removal in onDestroy, where an empty list counts as app
		// exit.
		UIUtils.getActivityDatas().add(this);
		
		mTimeBtn = (TimeButton)findViewById(R.id.unbind_phone_send);
		// The TimeButton is looked up here, not in initView, and is given the saved state before
		// initListener sets its texts and length.
		mTimeBtn.onCreate(savedInstanceState);
		
		// Order matters: initData writes into mFirst, and initListener uses mFanhui and mTimeBtn,
		// so the views must be found first.
		initView();
		initData();
		initListener();
		
	}

	private void initView() {
		mFanhui = (ImageView)this.getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView)findViewById(R.id.login_title_title2);
		mFirst = (TextView)findViewById(R.id.unbind_phone_et);
		mKeyCode = (EditText)findViewById(R.id.unbind_phone_check);
		mOk = (Button)findViewById(R.id.unbind_phone_ok);

		mTitle.setText(getResources().getString(R.string.unbind_phone_title));
	}

	private void initData() {
		mPhoneContent = getIntent().getStringExtra("bindPhone");
		
		mFirst.setText(R.string.unbind_phone_first);
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		mEmail = preferencesUser.getString("email", "");
		mTel = preferencesUser.getString("tel", "");
		//电话存在，电话登陆
		if(Utils.iStr(mTel)){
			mUsername = mTel;
		}else if(!Utils.iStr(mTel) && Utils.iStr(mEmail)){//电话不存在，邮箱存在，邮箱登陆
			mUsername = mEmail;
		}
		mCountryCode = preferencesUser.getInt("countryCode", 0);
		//cookie存储
		mLoginCookie = preferencesUser.getString("logincookie", "");
		
		Log.d("abc", mPhoneContent+mCountryCode+"");
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		//请求验证码
		mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
		mTimeBtn.setClickable(true);
		mTimeBtn.setOnClickListener(this);
		mOk.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			this.finish();
			break;
		case R.id.unbind_phone_send:
			MobclickAgent.onEvent(this, "request_captcha");
			Log.d("abc", "send"+mPhoneContent);
			// Only the stored tel is checked. An empty one shows userandword_null; a non-empty
			// value that Utils.iStr rejects does nothing at all.
			if(TextUtils.isEmpty(mTel)){
				Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT).show();
				return;
			}else {
				if(Utils.iStr(mTel)){
					boolean istel = Utils.checkPhoneNumber(mTel);
					if(!istel){
						Toast.makeText(this, R.string.phonenumber_not_match, Toast.LENGTH_SHORT).show();
						return;
					}else {
						//请求验证码
						RequsetVerificationCode();
						
					}
				} 
				
			}
			break;
		case R.id.unbind_phone_ok:
			// Read and trimmed on click, so " 1234 " is stored as "1234".
			code = mKeyCode.getText().toString().trim();
			
			// Checks run in order: a missing intent number or code, then the format of the stored
			// tel. The request is sent only when both pass.
			if(TextUtils.isEmpty(mPhoneContent) || TextUtils.isEmpty(code)){
				Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT).show();
				return;
			}else if (!Utils.checkPhoneNumber(mTel)){
				Toast.makeText(this, R.string.phonenumber_not_match, Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(code)){
				Toast.makeText(this, R.string.VerificationCode_null, Toast.LENGTH_SHORT).show();
				return;
			}else {		
				//添加发送
				RequsetUnBindPhone();
			}
			
			
			break;
			
		default:
			break;
		}
	}
	/**
	 * 验证码
	 */
	
	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback() {
		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc",result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// "error" false means success and starts the countdown; a missing key throws
				// JSONException, which is caught below.
				if(!jsonObject.getBoolean("error")){
					//开始计时
					mTimeBtn.StartTimer(mTimeBtn);
					
				}else {
					JSONObject dataObj = jsonObject.getJSONObject("data");
					// Known message codes map to toasts. "validation_fails" and "system_upgrade"
					// show nothing, and any other code shows get_failed.
					if(Utils.iStr(dataObj.getString("message"))){
						String errmsg = dataObj.getString("message");
						//usertype error  validation_fails phone_number_format_error send_too_frequently system_upgrade
						if(errmsg.equals("usertype error")){//用户类型错误
							Toast.makeText(UnBindPhoneActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("validation_fails")){//校验失败
						}else if(errmsg.equals("phone_number_format_error")){//手机号格式错误
							Toast.makeText(UnBindPhoneActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("send_too_frequently")){//频繁发送错误
							Toast.makeText(UnBindPhoneActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){//系统升级
						}else {//获取失败
							Toast.makeText(UnBindPhoneActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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
	private void RequsetVerificationCode() {
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		// The country code is sent as text, so 86 becomes "86"; with no stored value it is "0".
		Verification.put("tel",mPhoneContent);
		Verification.put("countryCode",String.valueOf(mCountryCode));
		Log.d("abc", mPhoneContent+String.valueOf(mCountryCode));
		NetworkRequest requestVerification = new NetworkRequest(
				UnBindPhoneActivity.this, ServerUrl.VerificationCode, Verification, mLoginCookie, callbackVerification);
		requestVerification.execute();
	}
	
	/**
	 * 解绑手机
	 */
	private NetworkRequest.RequestCallback callbackUnBindPhone = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc","result="+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Success moves straight on to the new-phone screen, with no message shown.
				if(!jsonObject.getBoolean("error")){
					moveToNextIntent();
				}else {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					String msg = dataObject.getString("message");
					//得到map集合
					Map<String, Object> RegistMap = Utils.getMapForJson(msg);
					Iterator<String> it = RegistMap.keySet().iterator();
					if(it != null){
						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							// For "tel", "password" and "captcha", the value is rebuilt as a
							// JSONArray and its first entry is toasted if Utils.iStr accepts it;
							// other keys are ignored.
							if ("tel".equals(key)) {
								JSONArray ja = new JSONArray(RegistMap.get("tel") + "");
								if(Utils.iStr(ja.getString(0))){
									Toast.makeText(UnBindPhoneActivity.this, ja.getString(0), Toast.LENGTH_SHORT).show();
								}
								continue;
							}
							if ("password".equals(key) && !"tel".equals(key)) {
								JSONArray ja = new JSONArray(RegistMap.get("password") + "");
								if(Utils.iStr(ja.getString(0))){
									Toast.makeText(UnBindPhoneActivity.this, ja.getString(0)+"", Toast.LENGTH_SHORT).show();
								}
								
								continue;
							}
							if ("captcha".equals(key) && !"password".equals(key)) {
								JSONArray ja = new JSONArray(RegistMap.get("captcha") + "");
								if(Utils.iStr(ja.getString(0))){
									Toast.makeText(UnBindPhoneActivity.this, ja.getString(0)+"", Toast.LENGTH_SHORT).show();
								}
									
							}
							
						}
						
					}
				}
			} catch (Exception e) {
				// Any failure here, such as getString(0) on an empty array, stops processing of
				// the remaining keys without a toast.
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
	
	private void RequsetUnBindPhone() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// Sends the intent number, country code and saved code together with the login cookie.
		params.put("tel", mPhoneContent);
		params.put("countryCode", String.valueOf(mCountryCode));
		params.put("captcha", code);
		
		NetworkRequest request = new NetworkRequest(
				UnBindPhoneActivity.this, ServerUrl.REQUEST_UnBindPhone, params, mLoginCookie, callbackUnBindPhone);
		request.execute();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session analytics start here and end in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);    //统计时长
	}
	//跳转绑定新手机页面
	protected void moveToNextIntent() {
		// No extras are passed on, and finish() removes this screen so Back does not return to it.
		Intent intent = new Intent(UnBindPhoneActivity.this, BindNewPhoneActivity.class);
		
		startActivity(intent);
		this.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除activiy
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		// A size of zero means no registered activity remains, so both DAOs clear all their data.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();//App退出时清除视听视图所有精选频道
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();//App退出删除统计藏单集所有数据
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page and session opened in onResume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
