package com.vallevia.realcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>SplashActivity</code>
 * <p>
 * 欢迎界面
 */
public class SplashActivity extends Activity {
	/** 首页频道 */
	private String homeChannel;
	/** 频道 */
	private String mChannel;

	// 延迟1秒
	private static final long SPLASH_DELAY_MILLIS = 1000;
	private static final int GO_HOME = 1000;
	private static final int GO_MAIN = 1001;

	/** 设置首页频道所保存的SharedPreferences */
	private SharedPreferences preferenceshome;
	/** 频道信息 */
	private RecommdBean mBean;

	/**
	 * Built with the default constructor on the main thread, so handleMessage runs on the UI
	 * thread and can start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				// setData must run first because goHome reads mBean.dev, and otherwise mBean is
				// only set on the deep-link paths.
				setData();// 给bean赋值
				goHome();
				break;
			case GO_MAIN:
				goMain();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		UIUtils.getActivityDatas().add(this);
		MobclickAgent.setDebugMode(true);
		/** 更新在线参数 */
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();

		// The deep-link path returns without calling init, so no delayed navigation is scheduled
		// for it.
		if (Intent.ACTION_VIEW.equals(action)) {
			String scheme = null;
			Uri uri = i_getvalue.getData();
			if (uri != null && uri.toString().contains("realcast://")) {
				scheme = uri.toString();
				int i = scheme.indexOf("=");
				String result = scheme.substring(0, i + 1);// 取出前面
				if (result.equals("realcast://openChannel?channelId=")) {
					scheme = scheme.substring(i + 1);
					mChannel = scheme;
					if (mChannel.startsWith("ty")) {
						StartTYChannel();
						return; // 如果是ty频道，则直接打开，其余信息网络获取
					}
					RequsetChannelInfo();
				}
			}
			return;
		}
		init();
	}
	/** 初始化方法 */
	private void init() {
		preferenceshome = getSharedPreferences("home_channel", MODE_PRIVATE);
		homeChannel = preferenceshome.getString("HomeChannelNum", null);
		boolean isHome = preferenceshome.getBoolean("Home_isOpen", false);
		// Going to the home channel needs both a saved channel number accepted by Utils.iStr and
		// the Home_isOpen flag.
		if (Utils.iStr(homeChannel) && isHome) {
			// 跳到首页
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
		}
	}

	/** 进入到首页界面 */
	private void goHome() {
		// ty42 passes because 42 is numeric; anything else is dispatched by the saved dev value,
		// with 0 going to ARDownActivity1 and 1 to ARDownActivity3, while other values start
		// nothing.
		if (homeChannel.substring(0, 2).equals("ty") // ty频道: "ty" + 数字
				&& Utils.isNumeric(homeChannel.substring(2))) {
			mChannel = homeChannel;
			StartTYChannel();
		} else if (mBean.dev.intValue() == 0) {
			StartChannel();
		} else if (mBean.dev.intValue() == 1) {
			StartChannel2();
		}
		finish();
	}

	/** 进入到主页界面 */
	private void goMain() {
		Intent intent = new Intent(SplashActivity.this, ChooseActivity.class);
		startActivity(intent);
		finish();
	}

	/** 给RecommdBean赋值 */
	private void setData() {
		// Rebuilds the bean from keys saved alongside HomeChannelNum; absent keys give null
		// strings and 0 numbers, so a missing Home_dev selects ARDownActivity1.
		mBean = new RecommdBean();
		mBean.title = preferenceshome.getString("Home_title", null);
		mBean.description = preferenceshome.getString("Home_description", null);
		mBean.channelId = preferenceshome.getInt("Home_channelId", 0);
		mBean.praise = preferenceshome.getInt("Home_praise", 0);
		mBean.viewCount = preferenceshome.getInt("Home_viewCount", 0);
		mBean.privateC = preferenceshome.getInt("Home_privateC", 0);
		mBean.authorId = preferenceshome.getInt("Home_authorId", 0);
		mBean.authorName = preferenceshome.getString("Home_authorName", null);
		mBean.icon = preferenceshome.getString("Home_icon", null);
		mBean.label = preferenceshome.getString("Home_label", null);
		mBean.ChannelNumber = preferenceshome.getString("HomeChannelNum", null);
		mBean.qrcodeUrl = preferenceshome.getString("Home_qrcodeUrl", null);
		mBean.max_version = preferenceshome.getString("Home_max_version", null);
		mBean.min_version = preferenceshome.getString("Home_min_version", null);
		mBean.dev = preferenceshome.getInt("Home_dev", 0);
	}

	/** 直接打开ty频道 */
	private void StartTYChannel() {
		// Only ChannelNumber carries data and the other fields get empty strings and zeros; unlike
		// StartChannel and StartChannel2, this method finishes the splash itself.
		mBean = new RecommdBean();
		mBean.title = "";
		mBean.description = "";
		mBean.icon = "";
		mBean.channelId = 0;
		mBean.qrcodeUrl = "";
		mBean.praise = 0;
		mBean.privateC = 0;
		mBean.viewCount = 0;
		mBean.ChannelNumber = mChannel;
		mBean.authorId = 0;
		mBean.authorName = "";
		Intent mIntent = new Intent(SplashActivity.this, ARDownActivity2.class);
		mIntent.putExtra("channel_info", mBean);
		startActivity(mIntent);
		finish();
	}

	/** 打开频道 (dev == 0) */
	private void StartChannel() {
		Intent mIntent = new Intent(SplashActivity.this, ARDownActivity1.class);
		mIntent.putExtra("channel_info", mBean);
		startActivity(mIntent);
	}

	/** 打开频道 (dev == 1) */
	private void StartChannel2() {
		Intent mIntent = new Intent(SplashActivity.this, ARDownActivity3.class);
		mIntent.putExtra("channel_info", mBean);
		startActivity(mIntent);
	}

	/** 请求频道信息 */
	private void RequsetChannelInfo() {
		HashMap<String, Object> ChannelInfo = new HashMap<String, Object>();
		Log.d("abc", "vmChannel:" + mChannel);
		// The server looks the channel up by its uniqid parameter, here the raw id taken from the
		// deep link.
		ChannelInfo.put("uniqid", mChannel);
		NetworkRequest requestInfo = new NetworkRequest(this,
				ServerUrl.REQUEST_CHANNELINFO, ChannelInfo, "", callbackSearch);
		requestInfo.execute();
	}

	private NetworkRequest.RequestCallback callbackSearch = new NetworkRequest.RequestCallback() {

		// Parses the channel-info reply; the splash finishes only when a channel screen has been
		// started.
		@SuppressLint({ "ShowToast", "ShowToast" })
		public boolean succeed(String result) {
			Log.d("abc", result);
			JSONObject jsonObject;
			JSONObject data;
			try {
				jsonObject = new JSONObject(result);
				// A true error flag marks a failed lookup: only the channel_not_exists message
				// gets a toast, and the splash stays open.
				if (jsonObject.getBoolean("error")) {
					data = jsonObject.getJSONObject("data");
					if (Utils.iStr(data.getString("message"))
							&& data.getString("message").equals(
									"channel_not_exists")) {
						Toast.makeText(UIUtils.getContext(),
								R.string.channel_not_exists, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					mBean = new RecommdBean();
					data = jsonObject.getJSONObject("data");
					mBean.title = data.getString("name");
					mBean.description = data.getString("description");
					mBean.icon = data.getString("icon");
					mBean.channelId = data.getInt("id");
					mBean.qrcodeUrl = data.getString("qrcodeUrl");
					mBean.praise = data.getInt("praise");
					mBean.privateC = data.getInt("private");
					mBean.viewCount = data.getInt("viewCount");
					mBean.ChannelNumber = data.getString("uniqid");
					// author and dev are optional, so a missing or mistyped value is swallowed and
					// the bean keeps its defaults for those fields.
					try {
						JSONObject author = data.getJSONObject("author");
						mBean.authorId = author.getInt("id");
						mBean.authorName = author.getString("nickname");
					} catch (Exception e) {

					}
					try {
						mBean.dev = data.getInt("dev");
					} catch (Exception e) {

					}
					Log.d("tag", "1" + mChannel);
					// tags is required, and label stores the whole array as JSON text, e.g.
					// ["a","b"].
					JSONArray array = data.getJSONArray("tags");
					Log.d("tag", "1::" + array.toString());
					mBean.label = array.toString();
					// A dev of 1 opens ARDownActivity3, while 0 and any other value open
					// ARDownActivity1.
					if (mBean.dev.intValue() == 0) {
						StartChannel();
					} else if (mBean.dev.intValue() == 1) {
						StartChannel2();
					} else {
						StartChannel();
					}
					finish();
				}
			} catch (JSONException e) {
				// A JSONException from any required field is only printed, so the splash stays
				// open with no navigation.
				e.printStackTrace();
			}
			return false;
		}

		public boolean failed() {
			return false;
		}

		public boolean canceled() {
			return false;
		}

		public boolean networkNotAvaliable() {
			return false;
		}

		public boolean timeout() {
			return false;
		}
	};
	
	/** onDestroy方法，当应用程序退出销毁时 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list tracks live activities across the app; when this removal empties it, the app is
		// treated as exited and both tables are cleared.
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
