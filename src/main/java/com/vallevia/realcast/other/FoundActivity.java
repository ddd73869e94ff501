/*
 * Recovers a password in two stages on one screen. Stage one (ll1) takes a phone number, a country
 * code and a captcha. The send button requests a captcha, and OK submits phone and captcha. When
 * the server accepts them, ll2 is shown to collect and send a new password. The country-code field
 * is tracked in contentString and matched against a list built from a resource array. It can also
 * be filled from CountryActivity. mTel, contentString and the input fields are shared between the
 * requests. mTel is passed to NetworkRequest in the slot where ChangeUserNameActivity passes its
 * login cookie.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

public class FoundActivity extends Activity implements View.OnClickListener {

	/**
	 * 页面名字
	 */
	private final String mPageName = "FoundActivity";
	/**
	 * 标题
	 */
	private TextView mTitle;
	/**
	 * 返回按钮
	 */
	private ImageView mFanhui;
	/**
	 * 账号或手机号
	 */
	private EditText mPhone;
	/**
	 * 输入验证码
	 */
	private EditText mCheck;
	/**
	 * 获取验证码或重新获取
	 */
	private TimeButton mSend;
	/**
	 * 新密码
	 */
	private EditText mNewPassword;
	/**
	 * 重新输入新密码
	 */
	private EditText mNewPassword2;
	/**
	 * 确定
	 */
	private Button mOk;
	/**
	 * 确定
	 */
	private Button mOk2;

	/**
	 * ll1 holds the phone and captcha stage, and ll2 holds the new-password stage. Switching means
	 * making one visible and the other gone.
	 */
	private LinearLayout ll1, ll2;

	/**
	 * 手机号
	 */
	private String mTel;
	/**
	 * 验证码
	 */
	private String mCode;
	/**
	 * 新密码
	 */
	private String mNewPwd1;
	/**
	 * 重新输入新密码
	 */
	private String mNewPwd2;

	private String mToken;
	private TextView mOther;

	private Dialog lDialog;

	private RelativeLayout relative_choseCountry;
	private EditText editText_countryNum;
	private TextView tv_countryName;
	private GetCountryNameSort countryChangeUtil;
	private List<CountrySortModel> mAllCountryList;
	private CharacterParserUtil characterParserUtil;
	/**
	 * Snapshot taken before each edit of the country-code field. It is used to put the text back
	 * if the field is emptied.
	 */
	String beforText = null;
	/**
	 * Current country-code text, "+86" until the field changes. Requests send it without a leading
	 * "+".
	 */
	private String contentString = "+86";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actvity_found);
		UIUtils.getActivityDatas().add(this);
		// mSend is looked up here first, so the TimeButton gets savedInstanceState before
		// initWidgets runs. It stays unclickable until the phone field is first edited.
		mSend = (TimeButton) findViewById(R.id.found_send);
		mSend.onCreate(savedInstanceState);
		mSend.setClickable(false);
		initWidgets();
		initData();
		initCountryList();
		initListener();
	}

	private void initWidgets() {
		ll1 = (LinearLayout) findViewById(R.id.found_ll1);
		ll2 = (LinearLayout) findViewById(R.id.found_ll2);
		// 返回按钮
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		// 标题
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		// 其他找回方式
		mOther = (TextView) findViewById(R.id.other_found);
		// 输入手机号
		mPhone = (EditText) findViewById(R.id.found_phone);
		// 输入验证码
		mCheck = (EditText) findViewById(R.id.found_check);
		// 发送验证码
		mSend = (TimeButton) findViewById(R.id.found_send);
		// 新密码
		mNewPassword = (EditText) findViewById(R.id.found_new_password);
		// 再次输入新密码
		mNewPassword2 = (EditText) findViewById(R.id.found_new_password_again);
		// 确定
		mOk = (Button) findViewById(R.id.found_ok);
		// 确定
		mOk2 = (Button) findViewById(R.id.found_ok2);
		// 标题
		mTitle.setText(getResources().getString(R.string.found_pwd));

		relative_choseCountry = (RelativeLayout) findViewById(R.id.found_rala_chose_country);
		editText_countryNum = (EditText) findViewById(R.id.found_chosed_country_num);
		tv_countryName = (TextView) findViewById(R.id.found_tv_chosed_country);
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mOk2.setOnClickListener(this);
		mOther.setOnClickListener(this);
		/*
		 * 输入手机号
		 */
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
				// One-shot: on the first change to the phone field, the button gets its texts and
				// countdown length (UserId.TIME) and becomes clickable. btnClick then stays false,
				// so later edits skip this.
				if (btnClick) {
					mSend.setTextAfter(
							getResources().getString(R.string.get_again))
							.setTextBefore(
									getResources().getString(
											R.string.regist_send_check))
							.setLenght(UserId.TIME);
					mSend.setClickable(true);
					mSend.setOnClickListener(FoundActivity.this);
					btnClick = false;
				}
			}

		});

		relative_choseCountry.setOnClickListener(this);

		// 监听国家矩阵输入框 当监听到输入的内容变化了
		editText_countryNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				beforText = s.toString(); // 得到输入之前EditText里面的String，赋值给beforText;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over one character: the country name is shown only when the search gives exactly
				// one match, otherwise an invalid-code message. Empty: the previous text is
				// restored, so the field can never stay blank. Deleting the last "+" puts "+"
				// back, which runs this watcher again. A single "+" shows the pick-from-list
				// prompt. Any other single character leaves the name as it was.
				contentString = editText_countryNum.getText().toString();
				CharSequence contentSeq = editText_countryNum.getText();
				Log.i("abc", "contentString :" + contentString.length());
				if (contentString.length() > 1) {
					List<CountrySortModel> fileterList = countryChangeUtil
							.search(contentString, mAllCountryList);

					if (fileterList.size() == 1) {
						tv_countryName.setText(fileterList.get(0).countryName);
					} else {
						tv_countryName.setText(R.string.invalid_country_code);
					}
				} else if (contentString.length() == 0) {
					tv_countryName.setText(R.string.select_from_list);
					editText_countryNum.setText(beforText);
				} else if (contentString.length() == 1) {
					if (contentString.equals("+")) {
						tv_countryName.setText(R.string.select_from_list);
					}
				}

				// Puts the cursor at the end, including after the restore above.
				if (contentSeq instanceof Spannable) {
					Spannable spanText = (Spannable) contentSeq;
					Selection.setSelection(spanText, contentSeq.length());
				}

			}
		});

	}

	/**
	 * 从资源文件里获取到矩阵代码和国家名称
	 */
	private void initCountryList() {
		// Each entry is split on "*", with the country name before it and the code after it. An
		// entry without "*" fails at cn[1]. The sort letter comes from the converted sort key,
		// falling back to the name when that gives null.
		String[] country_codeList_ch = getResources().getStringArray(
				R.array.country_code_list_ch);
		int length = country_codeList_ch.length;
		for (int i = 0; i < length; i++) {
			String[] cn = country_codeList_ch[i].split("\\*");
			String countryName = cn[0];
			String countryNumber = cn[1];
			String countrySortKey = characterParserUtil.getSelling(countryName);
			CountrySortModel countrySortModel = new CountrySortModel(
					countryName, countryNumber, countrySortKey);

			String sortLetter = countryChangeUtil
					.getSortLetterBySortKey(countrySortKey);
			if (sortLetter == null) {
				sortLetter = countryChangeUtil
						.getSortLetterBySortKey(countryName);
			}
			countrySortModel.sortLetters = sortLetter;
			mAllCountryList.add(countrySortModel);
		}

	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_rala_chose_country:
			// 友盟统计
			MobclickAgent.onEvent(this, "choose_country");
			Intent intent = new Intent();
			intent.setClass(this, CountryActivity.class);
			intent.putExtra("class_name",
					"com.vallevia.realcast.other.FoundActivity");
			// Request code 12 is matched in onActivityResult.
			startActivityForResult(intent, 12);
			break;
		/*
		 * 发送验证码
		 */
		case R.id.found_send:
			// 友盟统计
			MobclickAgent.onEvent(this, "request_captcha");
			// A captcha is requested only when Utils.iStr accepts the trimmed number. Otherwise a
			// toast asks for it.
			mTel = mPhone.getText().toString().trim();
			if (Utils.iStr(mTel)) {
				RequsetVerificationCode();
			} else {
				Toast.makeText(FoundActivity.this, R.string.username_null, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		/*
		 * 确定
		 */
		case R.id.found_ok:
			mTel = mPhone.getText().toString().trim();
			mCode = mCheck.getText().toString().trim();
			// An empty captcha does nothing, with no message shown.
			if (!TextUtils.isEmpty(mCode)) {
				RequsetForget();
			}
			break;

		/*
		 * 其他找回方式
		 */
		case R.id.other_found:
			Intent intent2 = new Intent(this, FoundActivity2.class);
			startActivity(intent2);
			finish();
			break;
		/*
		 * 确定
		 */
		case R.id.found_ok2:
			mNewPwd1 = mNewPassword.getText().toString().trim();
			mNewPwd2 = mNewPassword2.getText().toString().trim();
			// Blocks empty or mismatched passwords, for example "abc" vs "abd", before any request
			// is made.
			if (TextUtils.isEmpty(mNewPwd1) || !mNewPwd1.equals(mNewPwd2)) {
				Toast.makeText(FoundActivity.this, R.string.password_no_same, Toast.LENGTH_SHORT)
						.show();
			} else {
				RequsetReset();
			}
			break;
		/*
		 * 返回
		 */
		case R.id.login_fanhui:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the result intent is expected to carry both extras. Setting the
				// code runs the country watcher, which updates contentString. The chosen name then
				// overwrites whatever name the watcher showed.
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
	 * Read by the phone field watcher to configure the send button only once.
	 */
	private boolean btnClick = true;

	private NetworkRequest.RequestCallback callbackVerification = new NetworkRequest.RequestCallback() {

		@Override
		public boolean succeed(String result) {
			Log.d("abc", mTel + ";" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					// A successful captcha request starts the button's countdown.
					mSend.StartTimer(mSend);
				} else {
					JSONObject data = jsonObject.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))) {
						String errmsg = data.getString("message");
						// Known codes map to their own toast. "validation_fails" and
						// "system_upgrade" show nothing, and any other message shows the generic
						// failure toast.
						if(errmsg.equals("usertype error")){
							Toast.makeText(FoundActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("validation_fails")){
						}else if(errmsg.equals("phone_number_format_error")){
							Toast.makeText(FoundActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("send_too_frequently")){
							Toast.makeText(FoundActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){
						}else{
							Toast.makeText(FoundActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean failed() {

			System.out.println("请求失败！");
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
		public boolean canceled() {
			return false;
		}
	};

	private NetworkRequest.RequestCallback callbackForget = new NetworkRequest.RequestCallback() {

		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("error")) {
					// On error, the message is itself JSON. For each of the keys "tel", "password"
					// and "captcha", the first array entry becomes a toast, so several errors can
					// give several toasts.
					String msg = jsonObject.getJSONObject("data").getString("message");
					Map<String, Object> resultMap = Utils.getMapForJson(msg);
					if(resultMap.keySet().iterator()!=null){
						Iterator<String> keys = resultMap.keySet().iterator();
						while(keys.hasNext()) {
							String key = keys.next();
							if("tel".equals(key)){
								JSONArray tel = new JSONArray(""+resultMap.get("tel"));
								if(Utils.iStr(tel.getString(0))){
									Toast.makeText(FoundActivity.this, tel.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if("password".equals(key) && !"tel".equals(key)){
								JSONArray password = new JSONArray(""+resultMap.get("password"));
								if(Utils.iStr(password.getString(0))){
									Toast.makeText(FoundActivity.this, ""+password.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if("captcha".equals(key) && !"password".equals(key)){
								JSONArray captcha = new JSONArray(""+resultMap.get("captcha"));
								if(Utils.iStr(captcha.getString(0))){
									Toast.makeText(FoundActivity.this, ""+captcha.getString(0), Toast.LENGTH_SHORT).show();
								}
							}
						}
						return false;
					}
					
				} else {
					// No error: the captcha was accepted, so the password stage replaces the phone
					// stage.
					ll2.setVisibility(View.VISIBLE);
					ll1.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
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
		public boolean canceled() {
			return false;
		}
	};

	/**
	 * 请求验证码
	 */
	private void RequsetVerificationCode() {
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		// Uses mTel as read on the send click, not the field's current text.
		Verification.put("tel", mTel);
		// Drops a leading "+", so "+86" and "86" both give "86".
		Verification.put("countryCode", contentString.replaceFirst("^\\+", ""));
		Log.d("abc", "" + mTel);
		NetworkRequest requestVerification = new NetworkRequest(this,
				ServerUrl.VerificationCode, Verification, mTel,
				callbackVerification);
		requestVerification.execute();
	}

	/**
	 * 请求重新密码
	 */
	private void RequsetForget() {

		HashMap<String, Object> ForgetInfo = new HashMap<String, Object>();
		ForgetInfo.put("tel", mTel);
		ForgetInfo.put("captcha", mCode);
		// Strips the leading "+" the same way as the captcha request, so both requests carry the
		// same code.
		ForgetInfo.put("countryCode", contentString.replaceFirst("^\\+", ""));
		Log.d("abc", String.valueOf(mTel));
		NetworkRequest requestForget = new NetworkRequest(this,
				ServerUrl.REQUEST_FORGETPASSWORD, ForgetInfo, mTel,
				callbackForget);
		requestForget.execute();
	}

	private NetworkRequest.RequestCallback callbackReset = new NetworkRequest.RequestCallback() {

		@Override
		public boolean succeed(String result) {
			Log.d("abc", "" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("error")) {
					// Any server error gives only the generic unknown-error toast. The message in
					// the reply is not shown.
					Toast.makeText(FoundActivity.this, R.string.err_unknown,
							Toast.LENGTH_SHORT).show();
				} else {
					// On success the screen closes right after the switch.
					ll2.setVisibility(View.VISIBLE);
					ll1.setVisibility(View.GONE);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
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
		public boolean canceled() {
			return false;
		}
	};

	/**
	 * 请求重置密码
	 */
	private void RequsetReset() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Both fields get mNewPwd1. mNewPwd2 is only compared locally. The request carries no
		// captcha, only the passwords and mTel.
		params.put("password", mNewPwd1);
		params.put("passconf", mNewPwd1);
		NetworkRequest requestReset = new NetworkRequest(this,
				ServerUrl.REQUEST_RESETPASSWORD, params, mTel,
				callbackReset);
		requestReset.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the calls in onPause to count page time.
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(this); 

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(this);

	}


		
		/**
		 * 销毁
		 */
	    @Override
	    protected void onDestroy() {
	    	// Same teardown as the other screens: once the shared activity list is empty, both DAO
	    	// tables are cleared.
	    	super.onDestroy();
	    	// 当应用因某种原因退出时，将列表和状态数据表的数据清空
	    	UIUtils.getActivityDatas().remove(this);
	    	Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
	    	if(UIUtils.getActivityDatas().size() == 0){
	    		Log.d("tag", "应用退出了");
	    		GoodChannelDao mGoodDao = new GoodChannelDao(FoundActivity.this);
	    		mGoodDao.deleteAllData();
	    		PrivateStateDao mPrivateDao = new PrivateStateDao(FoundActivity.this);
	    		mPrivateDao.deleteAllData();
	    	}
	    	
	    }
	    
}
