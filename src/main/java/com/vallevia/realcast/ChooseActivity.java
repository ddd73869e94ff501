/*
 * Shows a start screen that offers login and register links, or a link to the user's own channels,
 * depending on a saved login flag, and sends each button to another screen. Each time initData
 * runs, it fills two lists from cache files under UIUtils.SavePath: carousel pictures and groups
 * of recommended channels. It then asks the server for fresh copies, and a good response replaces
 * the list and is written back to the same file on a new thread. The found button hands both lists
 * to MainActivity as extras. The back key finishes the screen only on a second press within two
 * seconds.
 */
package com.vallevia.realcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.bean.TotalBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.main.MainActivity;
import com.vallevia.realcast.other.HadChannelActivity;
import com.vallevia.realcast.other.LoginActivity;
import com.vallevia.realcast.other.RegistActivity;
import com.vallevia.realcast.realmax.CVSsplashActivity;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends Activity implements View.OnClickListener{
	private final String mPageName = "ChooseActivity";
	private Button mFound_btn;
	private Button mCode_btn;
	private Button mConferenceArea_btn;
	private boolean isLogin;
	private LinearLayout mNoLogin_ll;
	private TextView mLogin_tv;
	private TextView mRegist_tv;
	private TextView mInput_My;
	/**
	 * Both lists are sent as Serializable intent extras, so their beans must be serializable; they
	 * are cleared and refilled in place by the parse methods.
	 */
	private ArrayList<PicsBean> mPicsDatas = new ArrayList<PicsBean>();
	private ArrayList<TotalBean> totalDatas = new ArrayList<TotalBean>();
	private Context mContext;
	private String mFilePath = UIUtils.SavePath +"cachesfile/recommd.txt";
	private String mFilePicPath = UIUtils.SavePath+"cachesfile/pics.txt";
	/**
	 * Static, so the two-press back state is shared by every instance of this screen; a timer
	 * resets it after 2000 ms.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		UIUtils.getActivityDatas().add(this);
		mContext = this;
		
		/**
		 * 初始化控件
		 */
		initWidgets();
		
		/**
		 * 初始化数据
		 */
		initData();
		
		/**
		 * 初始化监听器
		 */
		initListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		mFound_btn = (Button) findViewById(R.id.choose_btn_found);
		mCode_btn = (Button) findViewById(R.id.choose_btn_scan);
		mNoLogin_ll = (LinearLayout) findViewById(R.id.choose_no_login);
		mLogin_tv = (TextView) findViewById(R.id.choose_login_iv);
		mRegist_tv = (TextView) findViewById(R.id.choose_regist_iv);
		mInput_My = (TextView) findViewById(R.id.choose_is_login);
		mConferenceArea_btn =(Button) findViewById(R.id.choose_btn_conference_area);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The flag defaults to false when the preference was never written, so a fresh install
		// shows the login and register links.
		isLogin = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("islogin", false);
		if (isLogin) {
			mNoLogin_ll.setVisibility(View.GONE);
			mInput_My.setVisibility(View.VISIBLE);
			mInput_My.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			mInput_My.getPaint().setAntiAlias(true);// 抗锯齿
		}else{
			mNoLogin_ll.setVisibility(View.VISIBLE);
			mInput_My.setVisibility(View.GONE);
		}
		
		// Reading the cache first fills the list before the network replies; the request below is
		// sent whether or not the file exists.
		File filePic = new File(mFilePicPath);
		if (filePic.exists()) {
			String json = Utils.file2String(filePic, "utf-8");
			try {
				resolvePics(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Asks for page 1 with 10 pictures per page, sorted by "-sort".
			RequsetPic("-sort", 1, 10);
		}else {
			RequsetPic("-sort", 1, 10);
		}
		
		// Same cache-then-request order as for the pictures, applied to the recommended channel
		// groups.
		File file = new File(mFilePath);
		if (file.exists()) {
			String json = Utils.file2String(file, "utf-8");
			try {
				resolveJson(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequsetNetMain();
		}else {
			RequsetNetMain();
		}
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mFound_btn.setOnClickListener(this);
		mCode_btn.setOnClickListener(this);
		mLogin_tv.setOnClickListener(this);
		mRegist_tv.setOnClickListener(this);
		mInput_My.setOnClickListener(this);
		mConferenceArea_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_btn_found:
			MobclickAgent.onEvent(mContext, "choose_main");
			Intent intent1 = new Intent(this, MainActivity.class);
			// The extras copy whatever the lists hold at click time: cached data, fresh data, or
			// empty lists if neither has arrived yet.
			intent1.putExtra("mPicsDatas", mPicsDatas);
			intent1.putExtra("totalDatas", totalDatas);
			startActivity(intent1);
			break;
		case R.id.choose_btn_scan:
			MobclickAgent.onEvent(mContext, "choose_cvs");
			Intent intent2 = new Intent(this, CVSsplashActivity.class);
			startActivity(intent2);
			break;
		case R.id.choose_login_iv:
			MobclickAgent.onEvent(mContext, "login");
			Intent intent3 = new Intent(this, LoginActivity.class);
			startActivity(intent3);
			break;
		case R.id.choose_regist_iv:
			MobclickAgent.onEvent(mContext, "regist");
			Intent intent4 = new Intent(this, RegistActivity.class);
			startActivity(intent4);
			break;
		case R.id.choose_is_login:
			MobclickAgent.onEvent(mContext, "choose_mychannel");
			Intent intentHad = new Intent(this, HadChannelActivity.class);
			startActivity(intentHad);
			break;

		default:
			break;
		}
		}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so initData runs twice on first launch; on later resumes
		// it re-reads the login flag, so the header reflects a login done in another screen, and
		// it re-sends both requests.
		initData();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void exitBy2Click() {
		Timer tExit = null;
		// First press: set the flag, schedule its reset in 2000 ms and show a toast. A press
		// before the reset finds the flag true and finishes the activity.
		if (isExit == false) {
			isExit = true; 
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
				}
			}, 2000); 
			Toast.makeText(getApplication(), R.string.re_click_exit, Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed; held-key repeats and all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitBy2Click(); 
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		// When this was the last registered activity, the two local channel tables are emptied.
		if (UIUtils.getActivityDatas().size()==0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
	
	private void resolvePics(String result) throws JSONException{
		// The list is cleared before parsing, so a response missing "data", "items" or any pic,
		// title or url field throws and leaves only the beans read before the failure.
		mPicsDatas.clear();
		JSONObject jsonObject = new JSONObject(result);
		JSONObject data = jsonObject.getJSONObject("data");
		JSONArray jsonArray = data.getJSONArray("items");
		for (int i = 0; i < jsonArray.length(); i++) {
			PicsBean bean = new PicsBean();
			JSONObject item = jsonArray.getJSONObject(i);
			String pic = item.getString("pic");
			bean.pic = pic;
			String title = item.getString("title");
			bean.title = title;
			String url = item.getString("url");
			bean.url = url;
			
			mPicsDatas.add(bean);
		}
	}
	
	/**
	 * Handles the carousel reply, which is used only when its "error" field is false.
	 */
	NetworkRequest.RequestCallback callbackPic = new NetworkRequest.RequestCallback() {
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(final String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					// Parsing happens before the file write, so a reply that fails to parse throws
					// into the catch and never replaces the cached file.
					resolvePics(result);
					new Thread(){
						@Override
						public void run() {
							Utils.string2File(result, mFilePicPath);
						}
					}.start();
				}
			} catch (Exception e) {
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
	};
	
		/**
		 * 请求轮播图
		 *
		 */
		private void  RequsetPic(String sort,int page,int per_page) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// With page 1 and 10 per page the address becomes REQUEST_CAROUSELPIC +
			// "?sort=-sort&page=1&per-page=10"; the params map is empty.
			NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_CAROUSELPIC +"?sort="+sort+"&"+"page="+page+"&"+"per-page="+per_page, params, null, callbackPic);
			request.execute();
	}
		
		/**
		 * Handles the recommended-channels reply, which is used only when its "error" field is
		 * false.
		 */
		NetworkRequest.RequestCallback callbackMain = new NetworkRequest.RequestCallback() {
			@SuppressLint("ShowToast")
			@Override
			public boolean succeed(final String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean error = jsonObject.getBoolean("error");
					if (!error) {
						// Unlike the picture callback, the write thread starts before parsing, so
						// a reply that fails in resolveJson is still saved to the cache file.
						new Thread(){
							@Override
							public void run() {
								Utils.string2File(result, mFilePath);
							}
						}.start();
						resolveJson(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					}
				return false;
			}

			@Override
			public boolean failed() {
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
		};
		
		/**
		 * 请求网络数据
		 */
		private void RequsetNetMain() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_RECOMMD, params, null, callbackMain);
			request.execute();
		}
		
		/**
		 * Expects data.items[], each with a name and a channel array. Only author and dev may be
		 * missing, and then the bean keeps its defaults. A channel that lacks any other field is
		 * skipped.
		 */
		private void resolveJson(String result) throws JSONException{
			// A category missing "name" or "channel" throws out of the whole method, keeping only
			// the categories already added.
			totalDatas.clear();
			JSONObject jsonObject = new JSONObject(result);
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				TotalBean tBean = new TotalBean();
				JSONObject category = jsonArray.getJSONObject(i);
				String name = category.getString("name");
				tBean.name = name;
				
				ArrayList<RecommdBean> channelinfo = new ArrayList<RecommdBean>();
				JSONArray channels = category.getJSONArray("channel");
				for (int j = 0; j < channels.length(); j++) try {
					RecommdBean bean = new RecommdBean();
					JSONObject item = channels.getJSONObject(j);
					try {
						// If "author" exists but has no "nickname", authorId is already set while
						// authorName keeps its default.
						JSONObject author = item.getJSONObject("author");
						bean.authorId = author.getInt("id");
						bean.authorName = author.getString("nickname");
					} catch (Exception e) {
					}
					try {
						bean.dev = item.getInt("dev");
					} catch (Exception e) {
					}
					String shareUrl = item.getString("shareUrl");
					bean.shareUrl = shareUrl;
					String title = item.getString("name");
					bean.title = title;
					String max_version = item.getString("max_version");
					bean.max_version = max_version;
					String min_version = item.getString("min_version");
					bean.min_version = min_version;
					String description = item.getString("description");
					bean.description = description;
					String icon = item.getString("icon");
					bean.icon = icon;
					String qrcodeUrl = item.getString("qrcodeUrl");
					bean.qrcodeUrl =qrcodeUrl;
					bean.channelId = item.getInt("id");
					bean.praise = item.getInt("praise");
					bean.privateC = item.getInt("private");
					bean.viewCount = item.getInt("viewCount");
					bean.ChannelNumber = item.getString("uniqid");
					JSONArray tags = item.getJSONArray("tags");
					Log.d("tag", "1::"+tags.toString());
					// Tags are kept as the JSON array's text, for example ["a","b"], not as
					// separate strings.
					bean.label = tags.toString();
					
					// Only beans that pass this check are shown; the rest are dropped from their
					// category.
					boolean checkChannelIsShow = Utils.checkChannelIsShow(bean, this);
					if (checkChannelIsShow) {
						channelinfo.add(bean);
					}
				} catch (JSONException e) {
					// An item that lacks a required field is skipped alone; the items after it
					// are still read.
					e.printStackTrace();
				}
				tBean.listDatas = channelinfo;
				
				totalDatas.add(tBean);
			}
		}
}
