/*
 * Drives a three-step password recovery by email: request a code, submit it with the email, then
 * set a new password. Each step copies the inputs into fields in onClick, builds a parameter map
 * and runs a NetworkRequest with its own callback. The first callback starts the TimeButton
 * countdown, the second swaps the visible panel from ll1 to ll2, and the third closes the screen.
 * The reset step sends no email in its map and only passes mEmail to the NetworkRequest
 * constructor, so it depends on an earlier send or verify click having set it. The activity joins
 * a shared activity list, and whichever tracked activity is destroyed last clears cached channel
 * and private-state data.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
 * A single onClick switch on the view id handles the back arrow, the send-code button and both
 * confirm buttons.
 */
public class FoundActivity2 extends Activity implements View.OnClickListener{
	private LinearLayout ll1,ll2;
	private final String mPageName = "FoundActivity2";
	private Dialog lDialog;
	private ImageView mFanhui;
	private TextView mTitle;
	private EditText mEmail_et,mCheck,mNewPassword,mNewPassword2;
	/**
	 * These fields are captured from the inputs at click time and shared between onClick, the
	 * request methods and the callbacks.
	 */
	private String mEmail,mToken,mCode,mNewPwd1,mNewPwd2;
	private TimeButton mSend;
	private Button mOk,mOk2;
	
	/**
	 * This flag guards the one-time setup of the send button: it is true until the email field
	 * first changes, then false so later edits leave the button alone.
	 */
	private boolean btnClick = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_found2);
		// This adds the activity to the shared list; onDestroy removes it and uses the list size
		// to detect the last screen closing.
		UIUtils.getActivityDatas().add(this);
		mSend = (TimeButton) findViewById(R.id.found_send_2);
		mSend.onCreate(savedInstanceState);
		// The send button stays unclickable until the email field first changes.
		mSend.setClickable(false);
		initWidgets();
		initData();
		initListener();
	}

	
	private void initWidgets() {
		ll1 = (LinearLayout) findViewById(R.id.found_ll1_2);
		ll2 = (LinearLayout) findViewById(R.id.found_ll2_2);
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		// 标题
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mEmail_et = (EditText) findViewById(R.id.found_email);
		mCheck = (EditText) findViewById(R.id.found_check_2);
		mSend = (TimeButton) findViewById(R.id.found_send_2);
		mNewPassword = (EditText) findViewById(R.id.found_new_password_2);
		mNewPassword2 = (EditText) findViewById(R.id.found_new_password_again_2);
		mOk = (Button) findViewById(R.id.found_ok_2);
		mOk2 = (Button) findViewById(R.id.found_ok2_2);
		mTitle.setText(getResources().getString(R.string.found_pwd));
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mOk2.setOnClickListener(this);
		
		mEmail_et.addTextChangedListener(new TextWatcher(){

			@Override 
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// On the first edit, even a single typed character, this sets the before and after
				// labels and the countdown length UserId.TIME, then enables the button.
				if(btnClick){
					mSend.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
					mSend.setClickable(true);
					mSend.setOnClickListener(FoundActivity2.this);
					btnClick = false;
				}
			}
			
		});
		
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_send_2:
			MobclickAgent.onEvent(this, "request_captcha");
			mEmail = mEmail_et.getText().toString().trim();
			// The code is requested only when Utils.iStr accepts the trimmed email; otherwise the
			// username_null toast is shown.
			if(Utils.iStr(mEmail)){
				RequsetVerificationCode();
			}else{
				Toast.makeText(FoundActivity2.this, R.string.username_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.found_ok_2:
			mEmail = mEmail_et.getText().toString().trim();
			mCode = mCheck.getText().toString().trim();
			// An empty code is ignored silently, with no toast and no request.
			if(!TextUtils.isEmpty(mCode)){
				RequsetForget();
			}
			break;
		case R.id.found_ok2_2:
			mNewPwd1 = mNewPassword.getText().toString().trim();
			mNewPwd2 = mNewPassword2.getText().toString().trim();
			// Both fields must be non-empty and equal: "abc" and "abd" show password_no_same, and
			// so do two empty fields, because the isEmpty check fails first.
			if(!TextUtils.isEmpty(mNewPwd1)&&mNewPwd1.equals(mNewPwd2)){
				RequsetReset();
			} else {
				Toast.makeText(FoundActivity2.this, R.string.password_no_same, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_fanhui:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Every method of each callback in this class returns false. On success this one starts the
	 * countdown; on error it maps the server message to a toast.
	 */
	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(final String result) {
			Log.d("abc",mEmail+";"+result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// If the "error" or "data" key is missing, a JSONException is thrown and only
				// printed, so the user sees no feedback.
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					mSend.StartTimer(mSend);
				} else{
					JSONObject data = jsonObject.getJSONObject("data");
					// The known codes get specific toasts, validation_fails and system_upgrade
					// show nothing, and any other message shows get_failed.
					if(Utils.iStr(data.getString("message"))){
						String errmsg = data.getString("message");
						if(errmsg.equals("usertype error")){
							Toast.makeText(FoundActivity2.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("validation_fails")){
							// 验证失败
						}else if(errmsg.equals("phone_number_format_error")){
							Toast.makeText(FoundActivity2.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("send_too_frequently")){
							Toast.makeText(FoundActivity2.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){
							// 系统升级
						}else {
							Toast.makeText(FoundActivity2.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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
	 * When the captcha is accepted, this callback hides the email and code panel and reveals the
	 * new-password panel.
	 */
	private NetworkRequest.RequestCallback callbackForget = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(final String result) {
			Log.d("abc", "" + result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					ll2.setVisibility(View.VISIBLE);
					ll1.setVisibility(View.GONE);
				} else{
					JSONObject data = jsonObject.getJSONObject("data");
					// The message is itself a JSON object keyed by field name, and each value is
					// an array of texts. For {"captcha":["wrong"]}, the captcha branch toasts
					// "wrong". Keys other than tel, password and captcha are skipped. An empty
					// array makes getString(0) throw, which ends the loop in the catch.
					Map<String, Object> ForgetMap = Utils.getMapForJson(data.getString("message"));
					Iterator<String> keys = ForgetMap.keySet().iterator();
					while (keys.hasNext()) {
						String key = keys.next();
						if("tel".equals(key)){
							JSONArray tel = new JSONArray(""+ForgetMap.get("tel"));
							if(Utils.iStr(tel.getString(0))){
								Toast.makeText(FoundActivity2.this, tel.getString(0), Toast.LENGTH_SHORT).show();
							}
						}else if("password".equals(key)&&!"tel".equals(key)){
							JSONArray password = new JSONArray(""+ForgetMap.get("password"));
							if(Utils.iStr(password.getString(0))){
								Toast.makeText(FoundActivity2.this, ""+password.getString(0), Toast.LENGTH_SHORT).show();
							}
						}else if("captcha".equals(key)&&!"password".equals(key)){
							JSONArray captcha = new JSONArray(""+ForgetMap.get("captcha"));
							if(Utils.iStr(captcha.getString(0))){
								Toast.makeText(FoundActivity2.this, ""+captcha.getString(0), Toast.LENGTH_SHORT).show();
							}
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
	 * After a successful reset this closes the activity. Any error shows err_unknown, whatever
	 * message the server sent.
	 */
	private NetworkRequest.RequestCallback callbackReset = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(final String result) {
			Log.d("abc", "" + result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					ll2.setVisibility(View.VISIBLE);
					ll1.setVisibility(View.GONE);
					FoundActivity2.this.finish();
				} else {
					Toast.makeText(FoundActivity2.this, R.string.err_unknown, Toast.LENGTH_SHORT).show();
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
	// 请求验证码
	private void RequsetVerificationCode() {
		// The email is sent both in the map and as a separate constructor argument to
		// NetworkRequest.
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		Verification.put("email", mEmail);
		Log.d("abc", ""+mEmail);
		NetworkRequest requestVerification = new NetworkRequest(this, ServerUrl.VerificationCode2, Verification, mEmail, callbackVerification);
		requestVerification.execute();
	}
	
	// 验证验证码
	private void RequsetForget() {
		// This request sends the email and captcha together, so the captcha is checked against
		// that email.
		HashMap<String, Object> ForgetInfo = new HashMap<String, Object>();
		ForgetInfo.put("email", mEmail);
		ForgetInfo.put("captcha", mCode);
		Log.d("abc", ""+mEmail);
		NetworkRequest requestForget = new NetworkRequest(this, ServerUrl.REQUEST_FORGETPASSWORD2, ForgetInfo, mEmail, callbackForget);
		requestForget.execute();
	}
	private void RequsetReset() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("password", mNewPwd1);
		// mNewPwd1 is used for both values; onClick has already required that it equal mNewPwd2.
		params.put("passconf", mNewPwd1);  //确认密码
		NetworkRequest requestReset = new NetworkRequest(this,ServerUrl.REQUEST_RESETPASSWORD,params,mEmail,callbackReset);
		requestReset.execute();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is paired with onPageEnd and onPause in onPause, so analytics time this page while
		// it is in the foreground.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this); // 友盟统计时长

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
		// The activity is removed before the size check, so a size of zero means this was the last
		// tracked activity, and both DAOs delete all their data.
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		if(UIUtils.getActivityDatas().size()==0){
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}

}
