/*
 * Unbinds the account's email in two steps: first a captcha is sent to the email passed in the
 * bindEmail extra, then that captcha is submitted. onCreate registers the activity in the UIUtils
 * list, hands saved state to the TimeButton, reads the login cookie and wires the clicks. The send
 * button checks the email and calls RequsetVerificationCode; its callback starts the countdown on
 * success or maps the server message to a toast. The OK button checks both the email and the
 * captcha and calls RequsetUnBindEmail. Its callback moves to BindNewmailActivity on success or
 * toasts the captcha error the server returned. onDestroy removes the activity from the list and
 * deletes the two DAO stores when the list becomes empty.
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
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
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
 * 解绑邮件
 */
public class UnBindEmailActivity extends Activity implements View.OnClickListener{
	private ImageView mFanhui;
	/**
	 * This serves as the send button and shows a countdown; its labels and length are set in
	 * initListener.
	 */
	private TimeButton mTimeBtn;
	private Button mOk;
	private TextView mTitle;
	private TextView mFirst;
	private EditText mKeyCode;
	private SharedPreferences preferencesUser;
	/**
	 * This comes only from the launching intent and is never edited on this screen, so a missing
	 * extra makes both buttons show the userandword_null toast.
	 */
	private String mEmailContent;
	private String mLoginCookie;
	/**
	 * This holds the captcha typed by the user, stored so that RequsetUnBindEmail can read it
	 * after onClick has checked it.
	 */
	private String code;
	private final String mPageName = "UnBindEmailActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_email);
		UIUtils.getActivityDatas().add(this);
		mTimeBtn = (TimeButton) findViewById(R.id.unbind_send);
		// The saved instance state is handed to the TimeButton before initListener configures its
		// labels.
		mTimeBtn.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();

	}
	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView)findViewById(R.id.login_title_title2);
		mFirst = (TextView)findViewById(R.id.unbind_email_et);
		mKeyCode = (EditText)findViewById(R.id.unbind_email_check);
		mOk = (Button)findViewById(R.id.unbind_email_ok);
		mTitle.setText(getResources().getString(R.string.unbind_email_title));
		
	}
	private void initData() {
		mEmailContent = getIntent().getStringExtra("bindEmail");
		mFirst.setText(R.string.unbind_email_first);
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
	}
	private void initListener() {
		mFanhui.setOnClickListener(this);
		mTimeBtn.setOnClickListener(this);
		// Each setter returns the TimeButton, which lets the three calls chain.
		mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
		mTimeBtn.setClickable(true);
		mTimeBtn.setOnClickListener(this);
		mOk.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.unbind_send:
			MobclickAgent.onEvent(this,"request_captcha");
			Log.d("abc","send");
			// An empty email stops here. A non-empty one must also pass Utils.iStr and then
			// Utils.checkEmail before the code is requested.
			if (TextUtils.isEmpty(mEmailContent)) {
				Toast.makeText(UnBindEmailActivity.this, R.string.userandword_null, Toast.LENGTH_SHORT).show();
				break;
			}else if (Utils.iStr(mEmailContent)) {
				if (!Utils.checkEmail(mEmailContent)) {
					Toast.makeText(UnBindEmailActivity.this, R.string.email_not_match, Toast.LENGTH_SHORT).show();
					break;
				}
				RequsetVerificationCode();
			}
			break;
		case R.id.unbind_email_ok:
			code = mKeyCode.getText().toString().trim();
			// If either field is empty, the same message is shown; only after that is the email
			// format checked.
			if (TextUtils.isEmpty(mEmailContent)||TextUtils.isEmpty(code)) {
				Toast.makeText(UnBindEmailActivity.this, R.string.userandword_null, Toast.LENGTH_SHORT).show();
				break;
			}else {
				if (!Utils.checkEmail(mEmailContent)) {
					Toast.makeText(UnBindEmailActivity.this, R.string.email_not_match, Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(UnBindEmailActivity.this, R.string.VerificationCode_null, Toast.LENGTH_SHORT).show();
					break;
				}
				RequsetUnBindEmail();
			}
			break;

		default:
			break;
		}
	}
	
	private void RequsetVerificationCode(){
		 HashMap<String, Object> Verification = new HashMap<String, Object>();
		 Verification.put("email", mEmailContent);
		 Log.d("abc", ""+mEmailContent);
	     // The captcha is requested for the bound email with the login cookie, and the reply goes
	     // to callbackVerification.
	     NetworkRequest requestVerification = new NetworkRequest(this, ServerUrl.VerificationCode2, Verification, mLoginCookie,callbackVerification);
	     requestVerification.execute();
	 }
	
	private RequestCallback callbackVerification= new RequestCallback() {
		
		@Override
		public boolean timeout() {
			return false;
		}
		
		@Override
		public boolean succeed(String result) {
			Log.d("abc", result);
			try {
				JSONObject object = new JSONObject(result);
				boolean error = object.getBoolean("error");
				if(!error){
					// The countdown starts only after the server accepts the request, so a
					// rejected request leaves it not started.
					mTimeBtn.StartTimer(mTimeBtn);
				}else {
					// An error reply must carry a data object with a message. If either is
					// missing, a JSONException is thrown and only printed, so no toast appears.
					JSONObject data = object.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						// Known messages map to specific strings, validation_fails and
						// system_upgrade show nothing, and any other message shows get_failed.
						if (errmsg.equals("usertype error")) {
							Toast.makeText(UnBindEmailActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("validation_fails")){
							// no message shown
						}else if (errmsg.equals("phone_number_format_error")) {
							Toast.makeText(UnBindEmailActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						}else if (errmsg.equals("send_too_frequently")) {
							Toast.makeText(UnBindEmailActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){
							// no message shown
						}else {
							Toast.makeText(UnBindEmailActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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
	
	private void RequsetUnBindEmail(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", mEmailContent);
		params.put("captcha",code);
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_UnBindEmail, params,mLoginCookie, callbackUnBindEmail);
        request.execute();
	}
	
	private RequestCallback callbackUnBindEmail = new RequestCallback() {
		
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
				boolean error =jsonObject.getBoolean("error");
				// On success the screen moves straight on to binding a new email.
				if(error!=true){
					moveToNextIntent();
				}else{
					JSONObject object = jsonObject.getJSONObject("data");
					// msg is passed to Utils.getMapForJson. The captcha value is turned into text,
					// parsed as a JSON array, and its first element is toasted: for a value of
					// ["wrong code"] the toast reads "wrong code".
					String msg = object.getString("message");
					Map<String, Object> RegistMap = Utils.getMapForJson(msg);
					if (RegistMap.keySet().iterator() != null) {
						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							if ("captcha".equals(key)) {
								JSONArray array = new JSONArray(""+ RegistMap.get("captcha"));
								if (Utils.iStr(array.getString(0))) {
									Toast.makeText(UnBindEmailActivity.this,""+ array.getString(0),Toast.LENGTH_SHORT).show();
								}
							} else {
								// Every key other than captcha shows the err_unknown toast, one
								// toast for each such key.
								Toast.makeText(UnBindEmailActivity.this,R.string.err_unknown,Toast.LENGTH_SHORT).show();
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
	
	
	/*
     * 实现页面跳转
     */
    protected void moveToNextIntent() {
    	Intent intent = new Intent(this, BindNewmailActivity.class);
    	startActivity(intent);
    	// Calling finish after startActivity drops this screen from the back stack, so pressing
    	// back in BindNewmailActivity does not return here.
    	finish();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removal comes before the size check, so closing the last tracked activity reads zero and
    	// deletes the GoodChannelDao and PrivateStateDao data.
    	UIUtils.getActivityDatas().remove(this);
		Log.d("tag","<><>"+UIUtils.getActivityDatas().size());

		if(UIUtils.getActivityDatas().size()==0){
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();

			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
    }

    /*
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // These report under mPageName and are paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
