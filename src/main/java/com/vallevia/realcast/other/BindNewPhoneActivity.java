/*
 * Android screen where a logged-in user binds a new phone number. The user enters the number,
 * picks or types a country dialing code, asks for a verification code, then submits the number
 * together with that code. onCreate sets up the views, reads the login cookie from the "user_info"
 * preferences, builds the country list from a string array and attaches the listeners. Both server
 * calls go through NetworkRequest with that cookie, and their callbacks read the JSON replies.
 * contentString holds the current dialing code: the country field's watcher writes it, the country
 * picker sets it indirectly, and both requests read it.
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

public class BindNewPhoneActivity extends Activity implements View.OnClickListener {
	/**
	 * Page name reported to MobclickAgent at page start in onResume and page end in onPause, so
	 * the two calls must use the same string.
	 */
	private final String mPageName = "BindNewPhoneActivity";
	private Context mContext;
	private EditText mPhone, mKeyCode;
	private Button  mOk;
	private ImageView mFanhui;
	private SharedPreferences preferencesUser;
	private String mUsername,mPhoneContent,mLoginCookie,code;
	private TextView mTitle;
	private TimeButton mTimeBtn;
	/* 此区域是选择国家区号代码所用变量声明 */
	private RelativeLayout relative_choseCountry;
	private EditText editText_countryNum;
	private TextView tv_countryName;
	private List<CountrySortModel> mAllCountryList;
	private GetCountryNameSort countryChangeUtil;
    private CharacterParserUtil   characterParserUtil;
    /**
     * Text of the country code field just before each edit; afterTextChanged puts it back when the
     * field is cleared, so the field never stays empty.
     */
    String beforText = null;
    /**
     * Starts as "+86" and changes only through the country field's watcher. Until the user edits
     * that field or picks a country, requests use this default.
     */
    private String contentString = "+86"; // 文本框输入的国家区号
    /**
     * True until the first change in the phone field; that change enables the send button once,
     * and the flag then blocks any repeat.
     */
    private boolean btnClick = true;// 控制入口只有一个，其它重复出现时就不会全部出现点击事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		// Registers this activity in a shared list; onDestroy removes it and clears two local
		// tables once the list becomes empty.
		UIUtils.getActivityDatas().add(this);

		mTimeBtn = (TimeButton) findViewById(R.id.bind_phone_send);
		mTimeBtn.onCreate(savedInstanceState);
		// The send button stays unclickable until the phone field first changes (see btnClick in
		// initListener).
		mTimeBtn.setClickable(false);
		mContext=this;
		initView();
		initData();
		// Must run after initView, because it fills mAllCountryList and uses characterParserUtil
		// and countryChangeUtil, which initView creates.
		initCountryList();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) this.getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView)findViewById(R.id.login_title_title2);
		mPhone = (EditText) findViewById(R.id.bind_phone_et);
		mPhone.setHint(R.string.bind_newphone);
		mKeyCode = (EditText) findViewById(R.id.bind_phone_check);
		mOk = (Button) findViewById(R.id.bind_phone_ok);
		mTitle.setText(getResources().getString(R.string.set_newephone_title));
		/* 选择国家区号代码 */
		relative_choseCountry = (RelativeLayout)findViewById(R.id.bind_chose_country);
		editText_countryNum = (EditText) findViewById(R.id.bind_chosed_country_num);
		tv_countryName = (TextView) findViewById(R.id.bind_tv_chosed_country);
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
        characterParserUtil = new CharacterParserUtil();
	}

	private void initData() {
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);// 打开用户sharepreference
		mUsername = preferencesUser.getString("username", "");
		mLoginCookie = preferencesUser.getString("logincookie", "");
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mTimeBtn.setOnClickListener(this);
		mOk.setOnClickListener(this);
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
				// The first edit of the phone number sets the button's before and after labels and
				// its countdown length (UserId.TIME), then makes it clickable; later edits skip
				// this because btnClick is now false.
				if (btnClick) {
					mTimeBtn.setTextAfter(getResources().getString(R.string.get_again)).setTextBefore(
                            getResources().getString(R.string.regist_send_check)).setLenght(UserId.TIME);
					mTimeBtn.setClickable(true);
					mTimeBtn.setOnClickListener(BindNewPhoneActivity.this);
					btnClick =false ;
				}
			}
		});
        
    relative_choseCountry.setOnClickListener(this);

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
				// Any change, whether typed or set by onActivityResult, updates contentString.
				// With more than one character, e.g. "+86", the code searches the country list and
				// shows a name only when exactly one country matches; otherwise it shows the
				// invalid-code message. An empty field gets its previous text back. A lone "+"
				// shows the select prompt. A single character other than "+", e.g. "8", leaves the
				// label as it is.
				contentString = editText_countryNum.getText().toString();
				Editable e =editText_countryNum.getText();
				Log.i("abc", "contentString :" + contentString.length());
				  if(contentString.length() >1) {
					  List<CountrySortModel>  filterDateList = countryChangeUtil.search(contentString, mAllCountryList);
                      if(filterDateList.size() ==1 ) {
                    	  tv_countryName.setText(filterDateList.get(0).countryName);
                      }else {
                    	  tv_countryName.setText(R.string.invalid_country_code);
                      }
				  }else if (contentString.length() ==0) {
					  tv_countryName.setText(R.string.select_from_list);
					  editText_countryNum.setText(beforText);
				  }else if (contentString.length() ==1 && contentString.equals("+")){
                      tv_countryName.setText(R.string.select_from_list);
				  }

				// Moves the cursor to the end of the field, since restoring text with setText does
				// not keep the cursor where the user was typing.
				if (e instanceof Spannable) {
					Spannable spanText = (Spannable) e;
					Selection.setSelection(spanText, e.length());
				}
			}

		});
	}
	/**
	 *  加载存储国家区号的xml文件
	 */
	private void initCountryList() {
		 // 填充完整的国家和区号数据

		 String[] countryList = getResources().getStringArray(R.array.country_code_list_ch);
		 int      listLeng    = countryList.length;
		 for (int i = 0; i < listLeng; i++) {
		     // Each array entry must hold a name and a number separated by '*'; an entry with no
		     // '*' makes country[1] throw and stops onCreate.
		     String[] country = countryList[i].split("\\*");
		     String countryName,countryNumber,countrySortKey,sortLetter;
		     countryName = country[0];
		     countryNumber = country[1];
		     countrySortKey = characterParserUtil.getSelling(countryName);
		     CountrySortModel countrySortModel = new CountrySortModel(countryName, countryNumber,countrySortKey);
		     // The sort letter comes from the sort key when possible; if that gives null, the raw
		     // country name is tried instead.
		     sortLetter = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
		     if(sortLetter == null) {
		    	 sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName);
		     }
		     countrySortModel.sortLetters = sortLetter;
		     mAllCountryList.add(countrySortModel);
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 跳转选择国家 */
           case R.id.bind_chose_country:
               
             MobclickAgent.onEvent(mContext, "choose_country");
               Intent intent = new Intent();
               // 声明要跳转的Activity（CountryActivity）
               intent.setClass(this, CountryActivity.class);
               // CountryActivity receives this class name as an extra. Request code 12 must match
               // the case in onActivityResult, or the chosen country is ignored.
               intent.putExtra("class_name", "com.vallevia.realcast.other.BindNewPhoneActivity");
               startActivityForResult(intent, 12);
             
    	   break;
			case R.id.login_fanhui:
				finish();
				break;
			// Sends a code request only when the trimmed number is non-empty, passes Utils.iStr
			// and passes Utils.checkPhoneNumber. A non-empty number that fails Utils.iStr shows no
			// message and sends nothing.
			case R.id.bind_phone_send:
				MobclickAgent.onEvent(mContext, "request_captcha");
				mPhoneContent = mPhone.getText().toString().trim();
				if (TextUtils.isEmpty(mPhoneContent)) {
			    	Toast.makeText(this, R.string.userandword_null, Toast.LENGTH_SHORT).show();
				}else if (Utils.iStr(mPhoneContent)){
					if (!Utils.checkPhoneNumber(mPhoneContent)) {
						Toast.makeText(this, R.string.phonenumber_not_match, Toast.LENGTH_SHORT).show();
					}else {
						RequsetVerificationCode();
					}
				}
				break;
			// Checks run in order: empty number, then number format, then empty code. Only the
			// first failed check shows a toast; the bind request goes out only when all three
			// pass.
			case R.id.bind_phone_ok:
				MobclickAgent.onEvent(mContext, "bind_new_phone");
				code = mKeyCode.getText().toString().trim();
				mPhoneContent = mPhone.getText().toString().trim();
				if (TextUtils.isEmpty(mPhoneContent)) {
					Toast.makeText(this, R.string.username_null, Toast.LENGTH_SHORT).show();
				}else if(!Utils.checkPhoneNumber(mPhoneContent)){
					Toast.makeText(this, R.string.phonenumber_not_match, Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, R.string.VerificationCode_null, Toast.LENGTH_SHORT).show();
				}else{
					RequsetBindPhone();
				}
				break;
		default:
			break;
		}
	}
    /**
	 *  获取从CoutryActivity传过来的数据
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 12:
            // Only RESULT_OK is handled. Setting the number first fires the country field's
            // watcher, which updates contentString and may rewrite the name label. The name is set
            // afterwards so the picked country's name is what stays on screen.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String countryName = bundle.getString("countryName"); // 获取到Country中的countryName
                String countryNumber = bundle.getString("countryNumber");// 获取到Country中的countryNumber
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
	 * Every method here returns false. Only succeed acts on the reply; failed just prints a
	 * message, and timeout, no network and cancel do nothing.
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
				// "error": false starts the send button's countdown. Otherwise data.message picks
				// a toast. "validation_fails" and "system_upgrade" show nothing, and any message
				// without its own branch shows the generic get_failed text. A reply that cannot be
				// parsed only prints a stack trace.
				if (!object.getBoolean("error")) {
					mTimeBtn.StartTimer(mTimeBtn);
				}else{
					JSONObject data = object.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))){
						String errmsg = data.getString("message");
						if (errmsg.equals("usertype error")){
							Toast.makeText(BindNewPhoneActivity.this, R.string.usertype_error, Toast.LENGTH_SHORT).show();
						}else if (errmsg.equals("validation_fails")){

						}else if (errmsg.equals("phone_number_format_error")){
							Toast.makeText(BindNewPhoneActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("send_too_frequently")){
							Toast.makeText(BindNewPhoneActivity.this, R.string.send_too_frequently, Toast.LENGTH_SHORT).show();
						}else if(errmsg.equals("system_upgrade")){

						}else{
							Toast.makeText(BindNewPhoneActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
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

	private NetworkRequest.RequestCallback callbackBindNewPhone = new NetworkRequest.RequestCallback() {
		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					// On success the new number is saved under "tel" in user_info before the
					// screen closes; commit writes it before finish is called.
					preferencesUser.edit().putString("tel", mPhoneContent).commit();
					BindNewPhoneActivity.this.finish();
				}else{
					// On failure, data.message is itself JSON that maps field names to arrays of
					// messages. For each key "tel", "password" or "captcha", the first array entry
					// is shown as a toast. For example {"captcha":["wrong code"]} shows "wrong
					// code". Other keys are skipped.
					String msg = jsonObject.getJSONObject("data").getString("message");
					Map<String,Object> RegistMap = Utils.getMapForJson(msg);
					if ((RegistMap.keySet().iterator())!= null) {
						Iterator<String> keys = RegistMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							if("tel".equals(key)){
								JSONArray array =new JSONArray(""+RegistMap.get("tel"));
								if (Utils.iStr(array.getString(0))){
									Toast.makeText(BindNewPhoneActivity.this, array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if("password".equals(key)&&!"tel".equals(key)){
								JSONArray array =new JSONArray(""+RegistMap.get("password"));
								if (Utils.iStr(array.getString(0))){
									Toast.makeText(BindNewPhoneActivity.this, ""+array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}else if ("captcha".equals(key)&&!"password".equals(key)){
								JSONArray array =new JSONArray(""+RegistMap.get("captcha"));
								if (Utils.iStr(array.getString(0))){
									Toast.makeText(BindNewPhoneActivity.this, ""+array.getString(0), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BindNewPhoneActivity.this, R.string.err_unknown, Toast.LENGTH_SHORT).show();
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
	 * Sends the trimmed phone number and the dialing code with the login cookie.
	 * callbackVerification handles the reply, and on success starts the countdown.
	 */
	private void RequsetVerificationCode(){
		HashMap<String, Object> Verification = new HashMap<String, Object>();
		Verification.put("tel", mPhoneContent);

        // A leading "+" is dropped here, so "+86" and "86" are both sent as "86". The same rule
        // applies to the bind request below.
        Verification.put("countryCode", contentString.replaceFirst("^\\+", ""));
		NetworkRequest requestVerification = new NetworkRequest(
				BindNewPhoneActivity.this,ServerUrl.VerificationCode ,Verification,mLoginCookie, callbackVerification);
		requestVerification.execute();
	}


	/**
	 * 网络请求新设置
	 */
	private void RequsetBindPhone(){
		// Uses the same tel and countryCode values as the verification request, plus the typed
		// captcha. callbackBindNewPhone handles the reply.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tel", mPhoneContent);
		params.put("countryCode", contentString.replaceFirst("^\\+", ""));
		params.put("captcha", code);
		NetworkRequest request = new NetworkRequest(
				BindNewPhoneActivity.this,ServerUrl.REQUEST_NewBindPhone ,params,mLoginCookie, callbackBindNewPhone);
		request.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent calls in onPause, so the time spent on this page is
		// recorded between the two.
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
		UIUtils.getActivityDatas().remove(this);
		// When this was the last tracked activity, all rows of the good-channel and private-state
		// tables are deleted.
		if (UIUtils.getActivityDatas().size() == 0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
