/*
 * Runs the phone-number registration screen, which also starts third-party login. The user enters
 * a phone number, a country code, a captcha and a password. The country-code field is checked
 * against a list parsed from a resource array, and a country picker can fill it in. Captcha,
 * registration and third-party login each build a parameter map and run a NetworkRequest whose
 * callback reads the JSON reply. On success, the reply is stored through Utils.putJsonData and the
 * screen closes. loginEnd must run after a third-party button has set ThirdType, because it files
 * the OpenID under that key.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.country.CharacterParserUtil;
import com.vallevia.realcast.country.CountryActivity;
import com.vallevia.realcast.country.CountrySortModel;
import com.vallevia.realcast.country.GetCountryNameSort;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.ShareHelper;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UserId;
import com.vallevia.realcast.view.TimeButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is added to UIUtils.getActivityDatas in onCreate and removed in onDestroy, and
 * that shared list drives the cleanup on destroy.
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "RegistActivity";
	private SharedPreferences preferences;
	private ShareHelper mShareHelper;
	private EditText mPhone, mCheck, mPassword;
	private LinearLayout mQQ_ll, mWeibo_ll, mWeixin_ll;
	private Button mOk;
	private TextView mTitle, mChangeEmail;
	private ImageView mFanhui;
	private String mTel, mLoginCookie, password, VerificationCode, mOpenid,
			ThirdType;
	/**
	 * Holds the country-code text as it was before the latest edit, so clearing the field can put
	 * it back.
	 */
	String beforText = null;
	/**
	 * Stays true until the first edit of the phone field, so the send button is set up exactly
	 * once.
	 */
	private boolean btnClick = true;
	private RelativeLayout relative_choseCountry;
	private EditText editText_countryNum;
	private TextView tv_countryName;
	private List<CountrySortModel> mAllCountryList;

	private CharacterParserUtil characterParserUtil;// 根据汉字转换为拼音的类
	private GetCountryNameSort countryChangeUtil;
	/**
	 * Current country-code text, starting as "+86"; requests send it with one leading "+" removed.
	 */
	private String contentString = "+86";
	private int mCountryCode;
	private TimeButton mTimeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actvity_regist);

		// Registering here pairs with the removal in onDestroy; the DAO cleanup there runs only
		// when this list becomes empty.
		UIUtils.getActivityDatas().add(this);
		
		mTimeBtn = (TimeButton) findViewById(R.id.regist_send);
		mTimeBtn.onCreate(savedInstanceState);
		// The send button stays inert until the phone field is first edited, which is when its
		// listener is attached.
		mTimeBtn.setClickable(false);
		mShareHelper = new ShareHelper(RegistActivity.this);
		// initWidgets must run first, because it creates the widgets and the list and parsers that
		// the later init steps use.
		initWidgets();
		initData();
		initCountryList();
		initListener();
	}

	/**
	 * 加载控件
	 */
	private void initWidgets() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mPhone = (EditText) findViewById(R.id.regist_phone);
		mCheck = (EditText) findViewById(R.id.regist_check);
		mPassword = (EditText) findViewById(R.id.regist_password);
		mOk = (Button) findViewById(R.id.regist_ok);
		mChangeEmail = (TextView) findViewById(R.id.use_email_regist);
		mQQ_ll = (LinearLayout) findViewById(R.id.regist_phonenum_login_qq);
		mWeibo_ll = (LinearLayout) findViewById(R.id.regist_phonenum_login_weibo);
		mWeixin_ll = (LinearLayout) findViewById(R.id.regist_phonenum_login_weixin);
		mTitle.setText(getResources().getString(R.string.regist_phone));
		relative_choseCountry = (RelativeLayout) findViewById(R.id.regist_rala_chose_country);
		editText_countryNum = (EditText) findViewById(R.id.regist_chosed_country_num);
		tv_countryName = (TextView) findViewById(R.id.regist_tv_chosed_country);
		
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
	}

	private void initCountryList() {
		// Each entry must contain a '*' separating the name and the dialing number; "\\*" escapes
		// it because split takes a regex.
		String[] countryList = this.getResources().getStringArray(R.array.country_code_list_ch);
		
		for (String item : countryList) {
			String[] country = item.split("\\*");
			String countryName = country[0];
			String countryNumber = country[1];
			// The sort letter comes from the converted spelling; if that yields null, the raw
			// country name is tried instead.
			String countrySortKey = characterParserUtil.getSelling(countryName);
			CountrySortModel countrySortModel = new CountrySortModel(
					countryName, countryNumber, countrySortKey);
			String sortLetter = countryChangeUtil
					.getSortLetterBySortKey(countrySortKey);
			if(null == sortLetter) {
				sortLetter = countryChangeUtil
						.getSortLetterBySortKey(countryName);
			}
			countrySortModel.sortLetters = sortLetter;
			mAllCountryList.add(countrySortModel);
		}
	}
	/**
	 * 设置监听器
	 */
	private void initListener() {
		mFanhui.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mQQ_ll.setOnClickListener(this);
		mWeibo_ll.setOnClickListener(this);
		mWeixin_ll.setOnClickListener(this);
		mChangeEmail.setOnClickListener(this);
		relative_choseCountry.setOnClickListener(this);
		mPhone.addTextChangedListener(new TextWatcher() {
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
				// On the first change only, sets the button's before and after labels and a
				// countdown length of UserId.TIME, then makes it clickable with this activity as
				// its listener.
				if (btnClick) {
					Log.d("abc", "text");
						mTimeBtn.setTextAfter(getResources().getString(R.string.get_again))
								.setTextBefore(
										getResources().getString(R.string.regist_send_check))
								.setLenght(UserId.TIME);
						mTimeBtn.setClickable(true);
						mTimeBtn.setOnClickListener(RegistActivity.this);
						btnClick = false;
						
				}
			}
		});
		editText_countryNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
					// Captured before every change, including the restore done in afterTextChanged
					// below.
					beforText = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				contentString = editText_countryNum.getText().toString();
				CharSequence contentSeq =editText_countryNum.getText();
				Log.i("abc", "contentString :"+ contentString.length());
				final List<CountrySortModel> fileterList;
				// Text of two or more characters, such as "+86", is searched; only exactly one
				// match shows a name, and zero or several matches show the invalid-code label.
				if(contentString.length() > 1) {
					fileterList = countryChangeUtil.search(contentString, mAllCountryList);
					if(fileterList.size() == 1) {
						tv_countryName.setText(fileterList.get(0).countryName);						
					}else {
						tv_countryName.setText(R.string.invalid_country_code);
					}
				}else if(contentString.length() == 0 ){
					tv_countryName.setText(R.string.select_from_list);
					editText_countryNum.setText(beforText);
				}else if(contentString.length() == 1 && contentString.equals("+")){
					tv_countryName.setText(R.string.select_from_list);
				}
				
				// Moves the cursor to the end, since a programmatic setText would otherwise leave
				// it at the start.
				if(contentSeq instanceof Spannable) {
					Spannable spanText = (Spannable) contentSeq;
					Selection.setSelection(spanText, contentSeq.length());
				}
			}
		});
	}

	private void initData() {
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// The saved login cookie is used only as the extra argument of RequsetCancelUser.
		mLoginCookie = preferences.getString("logincookie", "");
		mPhone.setFocusable(true);
		mPhone.setFocusableInTouchMode(true);
		mPhone.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 12 is the one handled in onActivityResult; class_name tells the picker
		// which screen opened it.
		case R.id.regist_rala_chose_country:
			MobclickAgent.onEvent(this, "choose_country");
			Intent intent = new Intent();
			intent.setClass(RegistActivity.this,
					CountryActivity.class);
			intent.putExtra("class_name", "com.vallevia.realcast.other.RegistActivity");
			startActivityForResult(intent, 12);
			break;
		case R.id.regist_send:
			MobclickAgent.onEvent(this, "request_captcha");// 统计用户通过验证码注册
			//发送注册验证码
			mTel = mPhone.getText().toString().trim();
			// The password is read here, but RequsetVerificationCode sends only the phone number
			// and the country code.
			password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mTel)) {
				Toast.makeText(this, R.string.userandword_null,
						Toast.LENGTH_SHORT).show();
			}else if (Utils.iStr(mTel) ) {
				if (!Utils.checkPhoneNumber(mTel)) {
					Toast.makeText(RegistActivity.this, R.string.phonenumber_not_match,
							Toast.LENGTH_SHORT).show();
				}else {
					RequsetVerificationCode();
				}
			}
			break;
		case R.id.use_email_regist:
			MobclickAgent.onEvent(this, "intent_regist_email");
			Intent intent2 = new Intent(RegistActivity.this, RegistActivity2.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.regist_ok:
			MobclickAgent.onEvent(this, "regist_phone");
			// Checks run in order: empty phone number or password, phone format, empty captcha.
			// Only when all three pass is the registration request sent.
			VerificationCode = mCheck.getText().toString().trim();
			mTel = mPhone.getText().toString().trim();
			password = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mTel) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.userandword_null,
						Toast.LENGTH_SHORT).show();
			} else if (!Utils.checkPhoneNumber(mTel)) {
					Toast.makeText(this, R.string.phonenumber_not_match,
							Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(VerificationCode)) {
					Toast.makeText(this, R.string.VerificationCode_null,
							Toast.LENGTH_SHORT).show();
				} else {
					RequsetRegist();
				}
			}
			break;
		case R.id.regist_phonenum_login_qq:
			MobclickAgent.onEvent(this, "login_qq");//统计用户通过qq第三方登录
			// ThirdType is set before login starts, because loginEnd and the success callbacks use
			// it as a key and a parameter.
			ThirdType = "qq";
			mShareHelper.login(SHARE_MEDIA.QQ, 3);
			break;
		case R.id.regist_phonenum_login_weixin:
			MobclickAgent.onEvent(this, "login_weixin");//统计用户通过微信第三方登录
			ThirdType = "weixin";
			mShareHelper.login(SHARE_MEDIA.WEIXIN, 3);
			break;
		case R.id.regist_phonenum_login_weibo:
			MobclickAgent.onEvent(this, "login_weibo");//统计用户通过新浪微博第三方登录
			ThirdType = "weibo";
			mShareHelper.login(SHARE_MEDIA.SINA, 3);
			break;
		case R.id.login_fanhui:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 12:
			// setText below fires the country watcher, which may set a label from its own search.
			// The picked name is written afterwards, so it is what the user sees.
			if(resultCode == RESULT_OK) {
				// With RESULT_OK, the picker's extras are read without a null check.
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				editText_countryNum.setText(countryNumber);
				tv_countryName.setText(countryName);
			}
			break;
		default:
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies UserId.OpenID, stores it in "third_login" under the current ThirdType, and then sends
	 * the third-party login request.
	 */
	public void loginEnd() {
		mOpenid = UserId.OpenID;
		SharedPreferences preferenceThrid = getSharedPreferences("third_login",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferenceThrid.edit();
		editor.putString(ThirdType, UserId.OpenID);
		editor.commit();
		Log.d("abc", "loginEnd");
		RequsetThirdLogin();
	}

	/**
	 * Every handler returns false. Only a reply with error false starts the countdown; an error
	 * reply turns its data.message into a toast.
	 */
	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", mTel + ";" + result);
			try {
				JSONObject object = new JSONObject(result);
				if(!object.getBoolean("error")){
					mTimeBtn.StartTimer(mTimeBtn);
				} else {
					JSONObject data = object.getJSONObject("data");
					if(Utils.iStr(data.getString("message"))){
						String errmsg = data.getString("message");
						// "validation_fails" and "system_upgrade" are dropped silently; messages
						// that are not listed show the generic get-failed toast.
						if(errmsg.equals("usertype error")){
							Toast.makeText(RegistActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						} else if(errmsg.equals("validation_fails")){
							// 不提示
						} else if(errmsg.equals("phone_number_format_error")) {
							Toast.makeText(RegistActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						} else if(errmsg.equals("send_too_frequently")) {
							Toast.makeText(RegistActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						} else if(errmsg.equals("system_upgrade")){
							// 不提示
						} else {
							Toast.makeText(RegistActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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
			// Uses the application context rather than this activity for the failure toast.
			Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};

	/**
	 * For a failed registration, data.message is converted to a map. The first entry of the tel,
	 * password or captcha array is shown, and each key present shows its own toast.
	 */
	private NetworkRequest.RequestCallback callbackRegistInfo = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		@SuppressLint("ShowToast")
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			try {
				JSONObject object = new JSONObject(result);
				if(object.getBoolean("error")) {//处理register失败的情况
					JSONObject data = object.getJSONObject("data");
					String msg = data.getString("message");
					// The message string must parse as JSON for Utils.getMapForJson; otherwise the
					// JSONException is only printed.
					Map<String, Object> RegistMap = Utils.getMapForJson(msg);
					if(RegistMap.keySet().iterator() != null) {
						for(Iterator<String> keys = RegistMap.keySet().iterator();keys.hasNext();) {
							String mapKey = keys.next();
							if("tel".equals(mapKey)){
								JSONArray array = new JSONArray(""+RegistMap.get("tel"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(RegistActivity.this, array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if("password".equals(mapKey) && !"tel".equals(mapKey)){
								JSONArray array = new JSONArray(""+RegistMap.get("password"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(RegistActivity.this, ""+array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if("captcha".equals(mapKey) && !"password".equals(mapKey)){
								JSONArray array = new JSONArray(""+RegistMap.get("captcha"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(RegistActivity.this, ""+array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}
							
						}
					}
				} else {	//register成功的情况
					JSONObject jsonObject = object.getJSONObject("data");
					// Saves the reply with the phone number and whatever ThirdType holds, which is
					// null if no third-party button was tapped.
					Utils.putJsonData(UIUtils.getContext(), preferences, jsonObject, mTel, ThirdType);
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

	private NetworkRequest.RequestCallback callbackThirdLogin = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			try {
				JSONObject object = new JSONObject(result);
				if(!object.getBoolean("error")) {//判断是否登录成功
					JSONObject jsonObject = object.getJSONObject("data");
					// A successful third-party login is stored under the OpenID rather than a
					// phone number, and then the screen closes.
					Utils.putJsonData(UIUtils.getContext(), preferences, jsonObject, mOpenid, ThirdType);
					finish();
				} else {
					JSONObject data = object.getJSONObject("data");
					String msg = data.getString("message");
					// Here the message is itself a JSON string that must contain an "openid"
					// array. A missing key throws and ends in the catch below, which says so.
					JSONObject messageObject = new JSONObject(msg);
					JSONArray array = messageObject.getJSONArray("openid");
					if(Utils.iStr(array.getString(0))){
						Toast.makeText(UIUtils.getContext(), array.getString(0), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other callbacks, a malformed reply here also shows the request-failed
				// toast.
				Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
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
	 * The cancel-user reply is only logged, and none of its handlers change state.
	 */
	private NetworkRequest.RequestCallback callbackCancelUser = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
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
		Verification.put("tel", mTel );
		// A leading "+" is removed here, so "+86" and "86" are both sent as "86". The field starts
		// as "+86", and clearing it restores the previous text, so it is not left empty after an
		// edit.
		Verification.put("countryCode", contentString.replaceFirst("^\\+", ""));//去掉+
		Log.d("abc", mTel + "");
		// The phone number goes in the same argument position where RequsetCancelUser passes the
		// login cookie.
		NetworkRequest requestVerification = new NetworkRequest(RegistActivity.this, ServerUrl.VerificationCode, Verification, mTel, callbackVerification);
		requestVerification.execute();
	}
	
	private void RequsetRegist() {
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("tel", mTel );
		params.put("password", password);
		// Strips the "+" the same way as the captcha request, so the server gets the same code for
		// both calls.
		params.put("countryCode", contentString.replaceFirst("^\\+", ""));
		// The captcha is sent exactly as typed, after trimming; it is not compared with anything
		// locally.
		params.put("captcha", VerificationCode);
		NetworkRequest request = new NetworkRequest(RegistActivity.this, ServerUrl.REQUEST_REGIST, params, mTel, callbackRegistInfo);
		request.execute();
	}
	
	/**
	 * Relies on ThirdType and mOpenid having been set through a button tap and loginEnd.
	 */
	private void RequsetThirdLogin() {
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("thirdParty", ThirdType );
		params.put("openid", mOpenid);
		Log.d("abc", ThirdType + mOpenid );
		NetworkRequest requestThirdLogin = new NetworkRequest(RegistActivity.this, ServerUrl.REQUEST_THIRDLOGIN, params, mOpenid, callbackThirdLogin);
		requestThirdLogin.execute();
	}
	
	private void RequsetCancelUser(String username) {
		HashMap<String,Object> params = new HashMap<String,Object>();
		// Overwrites mTel, so a later registration callback would store this username instead of
		// the typed phone number.
		mTel = username;
		params.put("username", mTel );
		NetworkRequest requestCancelUser = new NetworkRequest(RegistActivity.this, ServerUrl.REQUEST_CANCELUSER, params, mLoginCookie, callbackCancelUser);
		requestCancelUser.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end calls with mPageName pair up across onResume and onPause so the analytics
		// library can time this page.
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
		// The timer button is shut down before the activity is torn down.
		mTimeBtn.onDestroy();
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" +UIUtils.getActivityDatas().size());
		// When the last tracked activity is destroyed, the data in both DAOs is deleted.
		if(UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
