/*
 * Runs the sign-in screen for phone and password, with QQ, WeChat and Weibo sign-in as
 * alternatives. onCreate builds the views and then the country-code list; a text watcher and the
 * country picker both keep the dial-code field and the country label in step. The phone path goes
 * onClick, then RequsetLogin, then callbackLogin. The third-party path goes onClick, where
 * ThirdType is set, then ShareHelper, then loginEnd, RequsetThirdLogin and callbackThirdLogin. A
 * successful response is saved to the "user_info" preferences through Utils.putJsonData and the
 * activity finishes.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.ShareHelper;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UserId;
import com.vallevia.realcast.view.UploadFailDialog;
import com.vallevia.realcast.view.UploadSuccessDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
	// 页面命名
	private final String mPageName = "LoginActivity";

	private TextView mTitle;
	private EditText mPhone;// 电话输入
	private EditText mPassword;// 密码输入
	private ImageView mFanhui;// 返回键

	private Button mOk;
	private TextView mForgetPw;
	private TextView mRegist;
	private TextView mOtherLogin;
	/**
	 * Holds the dial-code text as it was before each edit, so afterTextChanged can put it back
	 * when the field is cleared.
	 */
	String beforText = null;

	// 国家选择相关的
	private Button mDialogOk;
	private List<CountrySortModel> mAllCountryList;// 国家类
	private EditText editText_countryNum;// 用于输入国际代码
	/**
	 * Defaults to "+86" and is sent, minus its leading plus, as the countryCode parameter even if
	 * the user never touches the field.
	 */
	private String contentString = "+86";// 输入的国际区号
	private TextView tv_countryName;// 用于显示国家名称
	private CharacterParserUtil characterParserUtil;// 汉字转换成拼音的类
	private GetCountryNameSort countryChangeUtil;// 根据拼音来排列ListView里面的数据类

	// 国家|地区数据适配
	private int mCountryCode;// 电话区号

	// 失败提示dialog
	private UploadFailDialog mDialogFail;
	// 成功提示dialog
	private UploadSuccessDialog mDialogSuccess;
	private Button mDialogFailConfig;
	private Button mDialogFailConcel;

	// QQ微博微信登录
	private ShareHelper mShareHelper;
	private LinearLayout mQQ_ll;
	private LinearLayout mWeixin_ll;
	private LinearLayout mWeibo_ll;

	// 国家的选择
	private RelativeLayout relative_choseCountry;

	// 第三方登录标识
	private String ThirdType;
	private String mTel;
	private String mPwd;
	private String mLoginCookie;
	private String mAutoToken;
	private String mOpenid;
	// 存储信息的
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters. initWidgets creates the views and the pinyin and
		// sort helpers that initData and initCountryList use. initListener comes last, so the text
		// watcher only ever searches a country list that is already filled.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Registers this activity in the shared list that onDestroy counts, to tell when the last
		// screen has closed.
		UIUtils.getActivityDatas().add(LoginActivity.this);
		mShareHelper = new ShareHelper(this);
		initWidgets();
		initData();
		initCountryList();
		initListener();
	}

	private void initWidgets() {
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);

		mPhone = (EditText) findViewById(R.id.login_phone);
		mPassword = (EditText) findViewById(R.id.login_password);
		mOk = (Button) findViewById(R.id.login_ok);
		mForgetPw = (TextView) findViewById(R.id.login_forget);
		mRegist = (TextView) findViewById(R.id.login_regist);
		mOtherLogin = (TextView) findViewById(R.id.other_login);
		mQQ_ll = (LinearLayout) findViewById(R.id.login_qq);
		mWeixin_ll = (LinearLayout) findViewById(R.id.login_weixin);
		mWeibo_ll = (LinearLayout) findViewById(R.id.login_weibo);

		mTitle.setText(getResources().getString(R.string.login));

		// 选择国家择控件
		relative_choseCountry = (RelativeLayout) findViewById(R.id.login_rala_chose_country);
		editText_countryNum = (EditText) findViewById(R.id.login_chosed_country_num);// 国际电话号码
		tv_countryName = (TextView) findViewById(R.id.login_tv_chosed_country);

		// 国家列表初始化
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mForgetPw.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mOtherLogin.setOnClickListener(this);
		mQQ_ll.setOnClickListener(this);
		mWeixin_ll.setOnClickListener(this);
		mWeibo_ll.setOnClickListener(this);

		relative_choseCountry.setOnClickListener(this);
		// 电话号码手动输入监听
		editText_countryNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				contentString = editText_countryNum.getText().toString();
				CharSequence contentSeq = editText_countryNum.getText();
				Log.i("abc", "contentString :" + contentString.length());

				// Any text of two or more characters is looked up in the country list, and the
				// name is shown only when exactly one entry matches. For example, if "+86" yields
				// a single match its name is shown, while zero or several matches show the
				// invalid-code message.
				if (contentString.length() > 1) { // 输入自定义区域码查询
					List<CountrySortModel> fileterList = countryChangeUtil
							.search(contentString, mAllCountryList);

					if (fileterList.size() == 1) {
						tv_countryName.setText(fileterList.get(0).countryName);// 更改国际名称
					} else {
						tv_countryName.setText(R.string.invalid_country_code);
					}

				} else if (contentString.length() == 0) {
					tv_countryName.setText(R.string.select_from_list);
					editText_countryNum.setText(beforText);
				} else if (contentString.length() == 1
						&& contentString.equals("+")) {
					tv_countryName.setText(R.string.select_from_list);
				}

				// setText leaves the cursor at the start, so the selection is moved to the end to
				// let typing continue after the code.
				if (contentSeq instanceof Spannable) { // 当将数据放入到EditText中时，光标位置在最开头，通过此方法使光标定位到最后
					Spannable spanText = (Spannable) contentSeq;
					Selection.setSelection(spanText, contentSeq.length());
				}

			}
		});

	}

	// 将资源中的国家数据放入到List<CountrySortModel>集合中
	private void initCountryList() {
		String[] countryList = getResources().getStringArray(
				R.array.country_code_list_ch);
		int length = countryList.length;
		for (int i = 0; i < length; i++) {
			// The "*" is escaped because split takes a regular expression. Every resource entry
			// must have the form name*number, or reading country[1] throws.
			String[] country = countryList[i].split("\\*");// 通过*来获取对应国家名称和对应数字
			String countryName = country[0];
			String countryNumber = country[1];

			String countrySortKey = characterParserUtil.getSelling(countryName);// 将汉字转换成对应的对应的字母
			CountrySortModel countrySortModel = new CountrySortModel(
					countryName, countryNumber, countrySortKey);

			String sortLetter = countryChangeUtil
					.getSortLetterBySortKey(countrySortKey);
			// When the sort key gives no letter, the raw country name is tried instead.
			if (sortLetter == null) {
				sortLetter = countryChangeUtil
						.getSortLetterBySortKey(countryName);
			}
			countrySortModel.sortLetters = sortLetter;
			mAllCountryList.add(countrySortModel);// 填充整个ListView的集合
		}
	}

	private void initData() {
		preferences = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		mLoginCookie = preferences.getString("logincookie", "");
		mDialogFail = new UploadFailDialog(this);
		mPhone.setFocusable(true);
		mPhone.setFocusableInTouchMode(true);
		mPhone.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_rala_chose_country: // 选择国际的监听
			// 在此跳转到国家选择页
			MobclickAgent.onEvent(LoginActivity.this, "choose_country");
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, CountryActivity.class);
			intent.putExtra("class_name",
					"com.vallevia.realcast.other.LoginActivity");
			// Request code 12 is the one onActivityResult checks to read back the chosen country.
			this.startActivityForResult(intent, 12);
			break;
		case R.id.login_regist:
			MobclickAgent.onEvent(LoginActivity.this, "regist");
			Intent intentRegist = new Intent(this, RegistActivity.class);
			startActivity(intentRegist);
			// Finishing here keeps the login screen off the back stack while the user registers.
			finish();
			break;
		case R.id.login_forget:
			MobclickAgent.onEvent(LoginActivity.this, "intent_forgot_password");
			Intent intentForget = new Intent(this, FoundActivity.class);
			startActivity(intentForget);
			break;
		case R.id.login_ok:
			MobclickAgent.onEvent(LoginActivity.this, "login_phone");
			mTel = mPhone.getText().toString().trim();
			mPwd = mPassword.getText().toString().trim();

			// Both fields must pass Utils.iStr, and the phone number must then pass
			// Utils.checkPhoneNumber. Only then is a network request sent; otherwise a toast
			// explains which check failed.
			if (Utils.iStr(mTel) && Utils.iStr(mPwd)) {
				if (Utils.iStr(mTel) && Utils.iStr(mPwd)) {
					if (!Utils.checkPhoneNumber(mTel)) {
						Toast.makeText(LoginActivity.this,
								R.string.phonenumber_not_match,
								Toast.LENGTH_SHORT).show();
					} else {
						RequsetLogin();
					}
				}

			} else {
				Toast.makeText(UIUtils.getContext(), R.string.userandword_null,
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.other_login:
			MobclickAgent.onEvent(LoginActivity.this, "intent_login_email");
			Intent intent2 = new Intent(this, LoginActivity2.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.login_qq:
			MobclickAgent.onEvent(LoginActivity.this, "login_qq");
			// ThirdType must be set before the third-party flow starts, because loginEnd stores
			// and sends it once that flow calls back.
			ThirdType = "qq";
			mShareHelper.login(SHARE_MEDIA.QQ, 1);
			break;
		case R.id.login_weixin:
			MobclickAgent.onEvent(LoginActivity.this, "login_weixin");
			ThirdType = "weixin";
			mShareHelper.login(SHARE_MEDIA.WEIXIN, 1);
			break;
		case R.id.login_weibo:
			MobclickAgent.onEvent(LoginActivity.this, "login_weibo");
			ThirdType = "weibo";
			mShareHelper.login(SHARE_MEDIA.SINA, 1);
			break;
		case R.id.login_fanhui:
			finish();
			break;
		}
	}

	private RequestCallback callbackLogin = new RequestCallback() {
		@Override
		public boolean succeed(String response) {
			Log.d("abc", response + "////");
			try {
				JSONObject object = new JSONObject(response);
				boolean error = object.getBoolean("error");

				if (error) {
					// On error, data.message is itself a JSON string that maps field names to
					// arrays of messages. It is parsed again into a map so that each field's first
					// message can be shown.
					String message = object.getJSONObject("data").getString(
							"message");
					JSONObject messageObject = new JSONObject(message);
					Map<String, Object> RegistMap = Utils.getMapForJson(message);

					// Every key in the map shows the same reused dialog. When several keys are
					// present, the last one processed sets the message that stays visible.
					if (RegistMap.keySet().iterator() != null) {
						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {

							String key = keys.next();
							if ("tel".equals(key)) {
								// Prefixing "" turns the map value into text, so it can be parsed
								// back into a JSONArray and its first element read.
								JSONArray array = new JSONArray("" + (RegistMap.get("tel")));
								if (Utils.iStr(array.getString(0))) {
									showLoginFailDialog(array.getString(0));
								}
							} else if ("password".equals(key)
									&& !"tel".equals(key)) {
								JSONArray array = new JSONArray(""
										+ RegistMap.get("password"));
								if (Utils.iStr(array.getString(0))) {
									showLoginFailDialog(array.getString(0));
								}
							} else {
								// 其他情况
								showLoginFailDialog(getResources().getString(
										R.string.err_unknown));
							}

						}
						return false;
					}
				} else {
					// The success data is stored under mTel and ThirdType before the activity
					// finishes and returns to the previous screen.
					JSONObject jsonObject = object.getJSONObject("data");
					Utils.putJsonData(UIUtils.getContext(), preferences,
							jsonObject, mTel, ThirdType);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showLoginFailDialog(getResources().getString(R.string.err_unknown));
			}

			return false;
		}

		// 请求失败
		@Override
		public boolean failed() {
			return false;
		}

		// 请求取消
		@Override
		public boolean canceled() {
			return false;
		}

		// 网络不可用
		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		// 请求超时
		@Override
		public boolean timeout() {
			return false;
		}
	};
	private RequestCallback callbackThirdLogin = new RequestCallback() {
		@Override
		public boolean succeed(String response) {
			Log.d("abc", "" + response);
			try {
				JSONObject object = new JSONObject(response);
				boolean error = object.getBoolean("error");

				// An error response is expected to carry an "openid" array. If that key is
				// missing, a JSONException is thrown and the generic error toast is shown instead.
				if (error) {
					String message = object.getJSONObject("data").getString(
							"message");
					JSONObject messageObject = new JSONObject(message);
					JSONArray array = messageObject.getJSONArray("openid");
					if (Utils.iStr(array.getString(0))) {
						Toast.makeText(UIUtils.getContext(), array.getString(0),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					JSONObject jsonObject = object.getJSONObject("data");
					// The account is stored under the open id, not a phone number.
					Utils.putJsonData(UIUtils.getContext(), preferences,
							jsonObject, mOpenid, ThirdType);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UIUtils.getContext(), R.string.err_unknown,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		// 请求失败
		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		// 请求取消
		@Override
		public boolean canceled() {
			return false;
		}

		// 网络不可用
		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		// 请求超时
		@Override
		public boolean timeout() {
			return false;
		}
	};
	private RequestCallback callbackAutoLogin = new RequestCallback() {
		@Override
		public boolean succeed(String response) {
			Log.d("abc", "" + response);
			try {
				JSONObject object = new JSONObject(response);
				boolean error = object.getBoolean("error");
				// Only success is handled here. An error flag or bad JSON leaves the screen open
				// without telling the user anything.
				if (!error) {
					JSONObject jsonObject = object.getJSONObject("data");
					Utils.putJsonData(UIUtils.getContext(), preferences,
							jsonObject, mTel, ThirdType);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		// 请求失败
		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		// 请求取消
		@Override
		public boolean canceled() {
			return false;
		}

		// 网络不可用
		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		// 请求超时
		@Override
		public boolean timeout() {
			return false;
		}
	};

	/**
	 * Runs after third-party authorization has filled UserId.OpenID. The id is saved under the
	 * ThirdType key in "third_login"; commit writes synchronously, so the entry is stored before
	 * the login request goes out.
	 */
	public void loginEnd() {
		mOpenid = UserId.OpenID;
		SharedPreferences preferenceThrid = this.getSharedPreferences(
				"third_login", Context.MODE_PRIVATE);
		Editor editor = preferenceThrid.edit();
		editor.putString(ThirdType, UserId.OpenID);
		editor.commit();
		Log.d("abc", "loginEnd");
		RequsetThirdLogin();
	}


	/**
	 * 分享指定文件
	 * */
	public void showShare(String path) {
		String title = "天眼";// 文字
		String subtitle = "天眼-用心看世界，虚拟可视，未来可触。";// 副标题
		String url = "http://www.app.example";
		UMImage image = new UMImage(this, path);

		mShareHelper.sharePhoto(title, subtitle, url, image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				Log.d("abc", countryName + countryNumber);

				// Setting the code fires the text watcher, which may write its own label. The next
				// line runs afterwards, so the name picked from the list always wins.
				editText_countryNum.setText(countryNumber); // 更改电话前面的区域码
				tv_countryName.setText(countryName);// 更改国际名称
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed to the matching SSO handler, if there is one, so that
		// third-party authorization can finish.
		UMSsoHandler ssoHandler = mShareHelper.getController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	private void RequsetLogin() {
		String url = ServerUrl.REQUEST_LOGIN;
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Only one leading plus is stripped, so "+86" is sent as "86"; text without a plus is sent
		// unchanged.
		params.put("countryCode", contentString.replaceFirst("^\\+", ""));
		params.put("tel", mTel);
		params.put("password", mPwd);
		Log.d("abc", mTel);

		// callbackLogin receives the outcome. All of its non-success hooks return false and show
		// nothing.
		NetworkRequest requestLogin = new NetworkRequest(this, url, params, mTel,
				callbackLogin);
		requestLogin.execute();
	}

	private void RequsetThirdLogin() {
		String url = ServerUrl.REQUEST_THIRDLOGIN;
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("thirdParty", ThirdType);
		// mOpenid must already hold the id that loginEnd copied from UserId.OpenID.
		params.put("openid", mOpenid);
		Log.d("abc", ThirdType + mOpenid);
		NetworkRequest requestThirdLogin = new NetworkRequest(this, url, params, mOpenid,
				callbackThirdLogin);
		requestThirdLogin.execute();
	}

	public void showLoginFailDialog(String msg) {
		// The one dialog made in initData is reused. Its message and its button listeners are set
		// again on every call.
		mDialogFail.setCanceledOnTouchOutside(false);
		mDialogFail.show();
		mDialogFailConfig = (Button) mDialogFail
				.findViewById(R.id.upload_fail_btn_config);
		mDialogFailConcel = (Button) mDialogFail
				.findViewById(R.id.upload_fail_btn_cancel);
		mDialogFail.setDialogMsg(msg);
		mDialogFailConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming clears the password and returns focus to the phone field for another
				// try; cancel only closes the dialog.
				mPassword.setText("");
				mPhone.requestFocus();
				mDialogFail.dismiss();
			}
		});
		mDialogFailConcel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFail.dismiss();
			}
		});
	}

	private void RequsetAutoLogin() {
		String url = ServerUrl.REQUEST_AUTOLOGIN;
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends mAutoToken as accessToken and passes mLoginCookie to NetworkRequest where the
		// other requests pass the phone number or open id.
		params.put("accessToken", mAutoToken);
		Log.d("abc", "RequsetAutoLogin");
		NetworkRequest requestAutoLogin = new NetworkRequest(this, url, params,
				mLoginCookie, callbackAutoLogin);
		requestAutoLogin.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume are paired with page end and pause in onPause, so the analytics
		// count time spent on this screen.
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
		UIUtils.getActivityDatas().remove(LoginActivity.this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// 当应用退出时
        if(UIUtils.getActivityDatas().size() == 0){
        	Log.d("tag", "应用退出了");
        	GoodChannelDao mGoodDao = new GoodChannelDao(LoginActivity.this);
        	mGoodDao.deleteAllData(); // 清空收藏展空的选中状态
        	PrivateStateDao mPrivateDao = new PrivateStateDao(LoginActivity.this);
        	mPrivateDao.deleteAllData();// 付费标签
        }
	}
}
