/*
 * Lets a signed-in user send a new user name to the server. In onCreate, initData loads the login
 * cookie from the "user_info" preferences. The cookie is later passed with the request. The input
 * watcher only shows a warning in the tip: all digits, a "@", or more than 36 characters. It never
 * blocks the OK button, which sends whatever was typed. The callback either saves the name locally
 * and closes the screen, or writes the server's complaint into the tip. Each instance joins the
 * list in UIUtils.getActivityDatas(). When the last one leaves, onDestroy clears two local tables.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeUserNameActivity extends Activity implements
		View.OnClickListener {

	/**
	 * 页面名
	 */
	private final String mPageName = "ChangeUserNameActivity";

	/**
	 * 标题
	 */
	private TextView mTitle;
	/**
	 * 返回按钮
	 */
	private ImageView mFanhui;
	/**
	 * 修改用户名
	 */
	private EditText mUserName;
	/**
	 * 提示
	 */
	private TextView mTip;
	/**
	 * 确定
	 */
	private Button mOk;

	/**
	 * Set from the input field on OK, just before the request. The success callback stores this
	 * value, not what the field holds later.
	 */
	private String username;

	/**
	 * Opened in initData. The success callback writes the new name through it, so it must be set
	 * before any request finishes.
	 */
	private SharedPreferences preferencesUser;

	/**
	 * Empty string when no "logincookie" entry exists. Sent unchanged with the rename request.
	 */
	private String mLoginCookie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username);
		// Registers this screen so onDestroy can tell when no registered activity is left.
		UIUtils.getActivityDatas().add(this);
		initView();
		// Must run before a click, because RequsetChnageName reads mLoginCookie.
		initData();
		initListener();
	}

	private void initView() {
		// 返回按钮
		mFanhui = (ImageView) findViewById(R.id.login_fanhui);
		// 标题
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.change_username));
		/*
		 * 修改用户名
		 */
		mUserName = (EditText) findViewById(R.id.change_username_name);
		mTip = (TextView) findViewById(R.id.change_username_tip);
		/*
		 * 确定
		 */
		mOk = (Button) findViewById(R.id.change_username_ok);
		/**
		 * 监听输入框内容
		 */
		mUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checked in order, and the first match wins: all digits, then "@", then length.
				// An empty name also matches "[0-9]*", so it gets the all-digits tip. For example,
				// "12345" gets the digits tip, "a@b" gets the "@" tip, and a 37-letter name gets
				// the length tip.
				String name = s.toString().trim();
				Log.d("tag", s.toString());

				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(name);
				if (isNum.matches()) {
					mTip.setText(R.string.username_not_all_is_number);
				} else if (name.contains("@")) {
					mTip.setText(R.string.username_not_include);
				} else if (name.length() > 36) {
					mTip.setText(R.string.username_not_more);
				} else if (Utils.iStr(name) && name.length() > 36
						&& name.contains("@") && isNum.matches()) {

				} else {
					mTip.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Sees the text as it was before the edit. onTextChanged then sets the tip from
				// the new text.
				String name = s.toString().trim();
				Log.d("tag", s.toString());

				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(name);
				if (Utils.iStr(name) && name.length() > 36
						&& name.contains("@") && isNum.matches()) {

				} else {
					mTip.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString().trim();
				// Runs after onTextChanged for the same edit. It can only clear the tip, never set
				// one.
				if (Utils.iStr(name)) {
				} else {
					mTip.setText("");
				}

			}

		});

	}

	private void initData() {
		preferencesUser = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*
		 * 确定
		 */
		case R.id.change_username_ok:
			// Trimmed, so " bob " is sent and stored as "bob".
			this.username = mUserName.getText().toString().trim();
			RequsetChnageName();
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

	/**
	 * 修改用户名
	 * 
	 */
	private NetworkRequest.RequestCallback callbackChangeUserName = new NetworkRequest.RequestCallback() {

		// On success the new name is stored under both "nickname" and "username", and the screen
		// closes. On error, data.message is itself a JSON string, and the first entry of its
		// "username" array is shown in the tip. Any parse failure shows the unknown-error text
		// in the tip.
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					SharedPreferences.Editor editor = preferencesUser.edit();
					editor.putString("nickname", ChangeUserNameActivity.this.username);
					editor.putString("username", ChangeUserNameActivity.this.username);
					editor.commit();
					Toast.makeText(UIUtils.getContext(), R.string.change_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					JSONObject data = jsonObject.getJSONObject("data");
					String message = data.getString("message");
					JSONObject jsonMessage = new JSONObject(message);
					JSONArray nameArray = jsonMessage.getJSONArray("username");
					String showString = nameArray.getString(0);
					mTip.setText(showString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mTip.setText(R.string.err_unknown);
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
	 * 修改用户名
	 */
	private void RequsetChnageName() {
		// The only parameter is the name. The login cookie identifies the user.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		NetworkRequest request = new NetworkRequest(this,
				ServerUrl.REQUEST_CHANGEUSERNAME, params, mLoginCookie,
				callbackChangeUserName);
		request.execute();
	}

	// 判断用户名是否正确
	public int checkIsNoUsername(String str) {
		// Returns 2 when the name contains "@" and 3 when it is over 36 characters, otherwise 0.
		// "@" is checked first, so a 40-character name with "@" gives 2.
		int flag = 0;
		if (str.contains("@"))
			flag = 2;
		else if (str.length() > 36)
			flag = 3;
		return flag;

	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd/onPause in onPause, so page time is counted while the screen is in
		// front.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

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
		super.onDestroy();
		// 当应用因某种原因退出时，将列表和状态数据表的数据清空
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// Zero means this was the last registered activity. Both DAO tables are then emptied.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(ChangeUserNameActivity.this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(
					ChangeUserNameActivity.this);
			mPrivateDao.deleteAllData();
		}

	}

}
