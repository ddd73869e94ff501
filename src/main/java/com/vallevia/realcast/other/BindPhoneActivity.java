/*
 * Lets the signed-in user bind a phone number, with a country calling code, to the account through
 * a server-sent verification code. onCreate builds the views, reads the stored "user_info"
 * preferences, loads the country list and wires the listeners. The send button validates the
 * number and posts it to ServerUrl.VerificationCode, whose callback starts the countdown. The OK
 * button posts number, code and captcha to ServerUrl.REQUEST_BindPhone, whose callback stores the
 * result and closes the screen. The country field's watcher keeps contentString in step with that
 * field, and both requests read it.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UserId;
import com.vallevia.realcast.view.TimeButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity implements View.OnClickListener{
	private final String mPageName = "BindPhoneActivity";
	private ImageView mFanhui;
	private TextView mTitle;
	private EditText mPhone;
	private EditText mPassword;
	private EditText mKeyCode;
	private Button mSend;
	private Button mOk;
	private String mOpenId;
	private String mEmail;
	/**
	 * Read from the "password" preference; true hides the password row and leaves "password" out
	 * of the bind request.
	 */
	private boolean isPsw;
	private String mThirdType;
	private String mPhoneContent;
	private String mLoginCookie;
	private RelativeLayout relative_choseCountry;
	private EditText editText_countryNum;
	private TextView tv_countryName;
	private GetCountryNameSort countryChangeUtil;
	private CharacterParserUtil characterParserUtil;
	private List<CountrySortModel> mAllCountryList;
    private SharedPreferences preferencesUser;
    private TimeButton mTimeBtn;
    private RelativeLayout mBind_Pwd_rl;
    private String mPsw;
    private Context mContext;
    /**
     * Trimmed verification code, captured when OK is tapped and sent as "captcha".
     */
    private String code;
    /**
     * Country field text just before an edit, so the watcher can put it back when the field would
     * become empty.
     */
    String beforText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		UIUtils.getActivityDatas().add(this);
		mTimeBtn = (TimeButton) findViewById(R.id.bind_phone_send);
		mTimeBtn.onCreate(savedInstanceState);
		mTimeBtn.setClickable(false);
		mContext = this;
		// initView must run first: initData toggles mBind_Pwd_rl and initCountryList fills the
		// list and uses the helpers that initView creates.
		initView();
		initData();
		initCountryList();
		initListener();
	}

	private void initView(){
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mPhone = (EditText) findViewById(R.id.bind_phone_et);
		mKeyCode = (EditText) findViewById(R.id.bind_phone_check);
		mPassword = (EditText) findViewById(R.id.bind_password_et);
		mBind_Pwd_rl = (RelativeLayout) findViewById(R.id.bind_password_rl);
		mOk = (Button) findViewById(R.id.bind_phone_ok);
		mTitle.setText(getResources().getString(R.string.bind_phone_title));
		relative_choseCountry = (RelativeLayout) findViewById(R.id.bind_chose_country);
		editText_countryNum = (EditText) findViewById(R.id.bind_chosed_country_num);
		tv_countryName = (TextView) findViewById(R.id.bind_tv_chosed_country);
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
	}
	private void initData(){
		// Each value is read once here; later changes to "user_info" are not seen by this screen
		// until it is recreated.
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		mOpenId=UserId.OpenID;
		mEmail=preferencesUser.getString("email", "");
		isPsw=preferencesUser.getBoolean("password", false);
		mThirdType=preferencesUser.getString("type", "");
		mLoginCookie = preferencesUser.getString("logincookie", "");
		if(isPsw){
			mBind_Pwd_rl.setVisibility(View.GONE);
		}else{
			mBind_Pwd_rl.setVisibility(View.VISIBLE);
		}
	}
	// 监听事件
	private void initListener(){
		mFanhui.setOnClickListener(this);
		mTimeBtn.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mPhone.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// btnClick makes this run only on the first edit of the phone field per activity
				// instance; it sets the countdown texts and its length from UserId.TIME before the
				// send button is used.
				if(btnClick){
				    mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
				    mTimeBtn.setClickable(true);
					mTimeBtn.setOnClickListener(BindPhoneActivity.this);
					btnClick = false;
				}
			}
	   });
		relative_choseCountry.setOnClickListener(this);
		editText_countryNum.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Runs before the edit, so for the re-entrant call caused by setText below it
				// records the empty text, while the outer call has already captured the prior
				// value.
				beforText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// contentString is the value both requests send, so every edit here, including the
				// one from onActivityResult, changes what goes to the server.
				contentString = editText_countryNum.getText().toString();
				Editable contentSeq = editText_countryNum.getText();
				Log.i("abc", "contentString :" + contentString.length());
				// For example "+86" searches the list and shows a name only when exactly one
				// country matches; zero or several matches show the invalid-code text.
				if (contentString.length() > 1)
				{
					ArrayList<CountrySortModel> fileterList = (ArrayList<CountrySortModel>) countryChangeUtil.search(contentString,
							mAllCountryList);
					if (fileterList.size() == 1)
					{
						tv_countryName.setText(fileterList.get(0).countryName);
					}else{
						tv_countryName.setText(R.string.invalid_country_code);
					}
				}else  if(contentString.length() == 0){
					tv_countryName.setText(R.string.select_from_list);
					// Re-entering the watcher with the old text means the field can never stay
					// empty: deleting the last character "+" restores "+".
					editText_countryNum.setText(beforText);
				}else if(contentString.length() == 1 && contentString.equals("+")){
					tv_countryName.setText(R.string.select_from_list);
				}
				// setText leaves the cursor at the start, so it is moved back to the end to keep
				// typing natural.
				if (contentSeq instanceof Spannable)
				{
					Spannable spannable = (Spannable) contentSeq;
					Selection.setSelection(spannable, contentSeq.length());
				}
			}
		});
	}
	/**
	 * Default code when the user never touches the country field; it becomes "86" on the wire.
	 */
	private String contentString = "+86";
    private boolean btnClick = true;
	private void initCountryList(){
		String[] countryNumberList = getResources().getStringArray(R.array.country_code_list_ch);
		int length = countryNumberList.length;
		for (int i = 0; i < length; i++){
			// Each array entry must hold a name and a number joined by "*"; an entry with no "*"
			// would make index 1 throw.
			String[] countryNumberItemList = countryNumberList[i].split("\\*");
			String countryName = countryNumberItemList[0];
			String countryNumber = countryNumberItemList[1];
			String countrySortKey = characterParserUtil.getSelling(countryName);
			CountrySortModel countryModel = new CountrySortModel(countryName, countryNumber, countrySortKey);
			String sortLetters = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
			// If the sort key gives no letter, the raw country name is tried instead.
			if(sortLetters == null){
				sortLetters = countryChangeUtil.getSortLetterBySortKey(countryName);
			}
			countryModel.sortLetters = sortLetters;
			mAllCountryList.add(countryModel);
		}
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.bind_phone_send:
			MobclickAgent.onEvent(mContext, "request_captcha");
			mPhoneContent = mPhone.getText().toString().trim();
			if (TextUtils.isEmpty(mPhoneContent)) {
				Toast.makeText(this,R.string.userandword_null , Toast.LENGTH_SHORT).show();
			} else if (Utils.iStr(mPhoneContent)) {
				if (!Utils.checkPhoneNumber(mPhoneContent)) {
					Toast.makeText(this,R.string.phonenumber_not_match,Toast.LENGTH_SHORT).show();
				} else {
					RequsetVerificationCode();
				}
			}
			break;
		case R.id.bind_phone_ok:
			MobclickAgent.onEvent(mContext, "bind_phone");
			code = mKeyCode.getText().toString().trim();
			mPhoneContent = mPhone.getText().toString().trim();
			// Checks run in order phone present, phone valid, code present; only the first failing
			// one is reported.
			if (TextUtils.isEmpty(mPhoneContent)) {
				Toast.makeText(this, R.string.username_null, Toast.LENGTH_SHORT).show();
			} else  if (!Utils.checkPhoneNumber(mPhoneContent)) {
				Toast.makeText(this, R.string.phonenumber_not_match, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.VerificationCode_null, Toast.LENGTH_SHORT).show();
			} else {
				RequsetBindTel();
			}
			break;
		case R.id.bind_chose_country:
			MobclickAgent.onEvent(mContext, "choose_country");
			Intent intent = new Intent();
			intent.setClass(this, CountryActivity.class);
			intent.putExtra("class_name", "com.vallevia.realcast.other.BindPhoneActivity");
			// Request code 12 is the one onActivityResult checks for.
			startActivityForResult(intent, 12);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 12为选择国家的请求码
		case 12:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				// Setting the field fires its watcher, which updates contentString and the country
				// label from the list search.
				editText_countryNum.setText(countryNumber);
				tv_countryName.setText(countryName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void RequsetVerificationCode(){
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		Verification.put("tel", mPhoneContent);
		// Drops a leading "+", so only the digits are sent.
		Verification.put("countryCode", contentString.replaceFirst("^\\+", ""));
		NetworkRequest requestVerification = new NetworkRequest(this,ServerUrl.VerificationCode , Verification,mLoginCookie, callbackVerification);
		requestVerification.execute();
	}
	
	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback(){

		@Override
		public boolean succeed(String result) {
	         try {
				JSONObject object = new JSONObject(result);
				// Only a response with "error" false starts the countdown; any error leaves the
				// button ready to send again.
				if(!object.getBoolean("error")){
					mTimeBtn.StartTimer(mTimeBtn);
				}else{
					JSONObject data = object.getJSONObject("data");
					// data.message is matched against known keys; two of them show nothing and any
					// unknown key falls back to the generic failure text.
					if(Utils.iStr(data.getString("message"))){
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")) {
							Toast.makeText(BindPhoneActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("validation_fails")){
							// no toast for this error
						}else if(errmsg.equals("phone_number_format_error")){
							Toast.makeText(BindPhoneActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("send_too_frequently")){
							Toast.makeText(BindPhoneActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){
							// no toast for this error
						}else{
							Toast.makeText(BindPhoneActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean canceled() {
			return false;
		}
		@Override
		public boolean timeout() {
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
	};
	
	private void RequsetBindTel(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tel", mPhoneContent);
		params.put("countryCode", contentString.replaceFirst("^\\+", ""));
		// Matches initData: the password is sent only when the row was shown.
		if(!isPsw){
			mPsw= mPassword.getText().toString().trim();
		    params.put("password", mPsw);
		}
		params.put("captcha", code);
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_BindPhone,params,mLoginCookie, callbackBindPhone);
		request.execute();
	}
	
	private NetworkRequest.RequestCallback callbackBindPhone = new NetworkRequest.RequestCallback(){

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(!jsonObject.getBoolean("error")){
					preferencesUser.edit().putString("tel", mPhoneContent).commit();
					// The stored country code is an int, so everything after a leading "+" must
					// be digits. A parse failure lands in the catch below, after "tel" was
					// already committed and before the toast and finish.
					preferencesUser.edit().putInt("countryCode", Integer.parseInt(contentString.replaceFirst("^\\+", ""))).commit();
					Toast.makeText(BindPhoneActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// On failure "message" is itself a JSON string of field name to messages,
					// turned into a map by Utils.getMapForJson.
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					String msg = jsonObjectData.getString("message");
					Map<String, Object> ForgetMap = Utils.getMapForJson(msg);
					if (ForgetMap.containsKey("tel") || ForgetMap.containsKey("password") || ForgetMap.containsKey("captcha")){
						Iterator<String> keys = ForgetMap.keySet().iterator();
						// Each of "tel", "password" and "captcha" present shows the first message
						// from its array, so several toasts can appear in a row.
						while (keys.hasNext()) {
							String key = keys.next();
							if (("tel").equals(key)) {
								// The value is converted to text and parsed again as a JSON array,
								// so only its first element is ever shown.
								JSONArray array = new JSONArray("" + ForgetMap.get("tel"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(BindPhoneActivity.this, array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if(("password").equals(key) && !("tel").equals(key)){
								JSONArray array = new JSONArray("" + ForgetMap.get("password"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(BindPhoneActivity.this, "" + array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if(("captcha").equals(key) && !("tel").equals(key)){
								JSONArray array = new JSONArray("" + ForgetMap.get("captcha"));
								if(Utils.iStr(array.getString(0))){
									Toast.makeText(BindPhoneActivity.this, "" + array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						Toast.makeText(BindPhoneActivity.this, R.string.err_unknown, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BindPhoneActivity.this, R.string.err_unknown, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	
		@Override
		public boolean canceled() {
			return false;
		}
		@Override
		public boolean timeout() {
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
	};
	
	@Override
	protected void onResume(){
		super.onResume();
		// Page start and end use the same mPageName so the analytics library can pair them.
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
		// The removal must come before the size check; when this was the last registered activity
		// both local tables are cleared.
		UIUtils.getActivityDatas().remove(this);
		if (UIUtils.getActivityDatas().size() == 0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(BindPhoneActivity.this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(BindPhoneActivity.this);
			mPrivateDao.deleteAllData();
		}
	}
}
