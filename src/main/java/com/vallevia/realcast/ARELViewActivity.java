/*
 * Runs a full-screen AR channel viewer on top of the Metaio AREL activity. It records the visit,
 * shows a loading percentage until the scene reports ready, and wires a bottom popup of buttons to
 * favorites, sharing, camera switching, torch and photo capture. onCreate builds the popup, views,
 * data and listeners in that order, then starts proThread. The progress ticks and the SDK
 * callbacks reach the UI through mHandler with message codes -1 (scene ready), 0 (progress text)
 * and 1 (share the saved screenshot). Page scripts call back into Java through the newTY object
 * registered as EDITOR. Visit and favorite changes go to local DAOs and, when online, to the
 * server through NetworkRequest callbacks.
 */
package com.vallevia.realcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.ARELActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.ByteBuffer;
import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.vallevia.realcast.bean.LookAcountBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.LookAcountChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.map.LocationDemo;
import com.vallevia.realcast.util.DataCleanManager;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UmengShareUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARELViewActivity extends ARELActivity implements View.OnClickListener{
	private LookRecordDao mRecordDao;
	private LookAcountChannelDao  mAcountDao;
	private LookChannelDao mLookDao;
	private PopupWindow pWindow;
	private ImageView mFanfui;
	private ImageView mRefresh;
	private ImageView mPop;
	private ImageView mXingXing;
	private ImageView mFengxiang;
	private ImageView mXuanzhuang;
	private ImageView mShoudiantong;
	private ImageView mZhaoxiangji;
	private ImageView mRightArrow;
	private LookChannelDao mSaveDao;
	/**
	 * After initData this holds exactly the one bean from the intent; the refresh paths pass
	 * element 0 on to the download screens.
	 */
	private ArrayList<RecommdBean> ChannelInfo;
	private final String mPageName = "ARELViewActivity";
/**
 * Torch state toggled by the flashlight button: true after FLASH_MODE_TORCH was set, false after
 * FLASH_MODE_OFF.
 */
private boolean isOpenCamer = false;
	private Camera mCamera;
	private SharedPreferences preferencesUser;
	private Activity mARELView;
	private IARELInterpreterCallback mARELCallback;
	private String mLoginCookie;
	private boolean isLogin;
	/**
	 * False while the back camera was last requested, true after switching to the front camera;
	 * the rotate button flips it on each press.
	 */
	private boolean changeCamer = false;
	/**
	 * Channel number of the shown bean; a "ty" prefix selects which refresh screen opens and
	 * whether downloaded files are removed once the scene is ready.
	 */
	private String mChannel;
	private SaveChannelDao mSavaDB;
	private FrameLayout mFrame;
	private ImageView mLoading;
	private TextView mLoadText;
	/** 动画. */
	private AnimationDrawable drawable;
	/**
	 * Read from the "thirdload" intent extra; when true, the scene-ready step also deletes this
	 * channel's index.xml.
	 */
	private boolean thirdload = false;
	/**
	 * Inflated popup layout; it must exist before initView runs, because initView looks up the
	 * popup buttons inside it.
	 */
	private View contentView = null;
	private Handler mHandler;
	private proThread mThread;
	/**
	 * Displayed loading percentage: it starts at 80 and proThread adds 2 on each of its 9 ticks,
	 * so the text ends at 98% (80 + 9 × 2).
	 */
	private int progress = 80;
	private RecommdBean mBean;
	/**
	 * Set to 1 by the share button and to 0 by the photo button; onScreenshot posts the share
	 * message only when it is 1.
	 */
	private int showId = 0;
	/**
	 * Name of the last screenshot written by onScreenshot; the handler's share case reads it later
	 * to build the path.
	 */
	private String filename;
	private boolean isShare = false;
	private UmengShareUtils umengShareUtils;
	private RecordBeanChangeDao mChangeDao;
	@Override
	protected int getGUILayout() {
		return R.layout.template;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Registers this screen in the shared activity list; onDestroy removes it and clears two
		// tables once the list becomes empty.
		UIUtils.getActivityDatas().add(this);
		// The popup must be built first: initView finds buttons inside contentView, and
		// initListenter attaches a dismiss listener to pWindow.
		showPop();
		Log.d("abc","ARELViewActivity");
		initView();
		initData();
		initListenter();
		// Created before proThread starts, because the thread posts to mHandler from its first
		// tick. A Handler made here binds to the looper of the thread running onCreate, so every
		// case runs on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// after back the screen is closing: nothing more to show
				if (isFinishing()) return;
				switch (msg.what) {
				case -1:
					Log.d("abc","ARELViewActivity0000000000");
					// Scene ready: switches the SDK camera to continuous autofocus, then hides the
					// loading overlay and stops its animation.
					mCamera = IMetaioSDKAndroid.getCamera(mARELView);
					Camera.Parameters params = mCamera.getParameters();
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

					mCamera.setParameters(params);
					mFrame.setVisibility(View.GONE);
					drawable.stop();
					drawable = null;

					// For channels without the "ty" prefix, the downloaded xml and home.html are
					// deleted once the scene has loaded, and only when both files exist.
					if (!mChannel.substring(0, 2).equals("ty")) {
						File xmlFile = new File(UIUtils.SavePath + "channel/"
								+ mChannel + "/" + mChannel + ".xml");
						File htmlFile = new File(UIUtils.SavePath + "channel/"
								+ mChannel + "/" + "home.html");
						if (xmlFile.exists() && htmlFile.exists()) {
							DataCleanManager.deleteFile(xmlFile);
							DataCleanManager.deleteFile(htmlFile);
						}
					}

					// Third-party loads also remove index.xml; the stored "xml"+channel string in
					// the ChannelJson preferences is only read and logged.
					if (thirdload) {
						File file = new File(UIUtils.SavePath + "channel/"
								+ mChannel + "/" + "index.xml");
						if (file.exists()) {
							DataCleanManager.deleteFile(file);
						}
						SharedPreferences preferences = getSharedPreferences(
								"ChannelJson", MODE_PRIVATE);
						String axml = preferences.getString("xml" + mChannel,
								null);
						Log.d("abc", "axml" + axml);
					}

					break;
				case 0:
					// Progress tick from proThread: redraws the loading string followed by the
					// current value, e.g. 86%.
					mLoadText.setText(getResources().getString(
							R.string.loading)
							+ progress + "%");
					break;
				case 1:
					// Share request posted by onScreenshot after the share button was pressed; it
					// uses the filename that onScreenshot just set.
					showShare("sdcard/DCIM/realcast/" + filename);
					break;
				default:
					break;
				}
			}
		};
		mThread = new proThread();
		mThread.start();
	}

	private void initView() {
		// Header buttons and the loading overlay come from mGUIView, while the popup buttons come
		// from contentView.
		mFanfui = (ImageView) this.mGUIView
				.findViewById(R.id.channel_name_shotphoto_fanhui);
		mRefresh = (ImageView) this.mGUIView
				.findViewById(R.id.channel_name_shotphoto_refresh);
		mPop = (ImageView) this.mGUIView
				.findViewById(R.id.channel_name_shotphoto_left_arrow);
		mXingXing = (ImageView) contentView
				.findViewById(R.id.channel_name_shotphoto_xingxing);
		mFengxiang = (ImageView) contentView
				.findViewById(R.id.channel_name_shotphoto_fengxiang);
		mXuanzhuang = (ImageView) contentView
				.findViewById(R.id.channel_name_shotphoto_xuanzhuang);
		mShoudiantong = (ImageView) contentView
				.findViewById(R.id.channel_name_shotphoto_shoudiantong);
		mZhaoxiangji = (ImageView) contentView
				.findViewById(R.id.channel_name_shotphoto_zhaoxiang);
		mRightArrow = (ImageView) contentView
				.findViewById(R.id.channel_name_shotphoto_right);
		mFrame = (FrameLayout) this.mGUIView.findViewById(R.id.frame);
		mLoading = (ImageView) this.mGUIView.findViewById(R.id.arel_image);
		mLoadText = (TextView) this.mGUIView.findViewById(R.id.arel_text);
		mLoadText.setText(getResources().getString(R.string.loading) + progress
				+ "%");
		// The loading image's background must be an AnimationDrawable for this cast to succeed; it
		// loops until the scene-ready case stops it.
		drawable = (AnimationDrawable) mLoading.getBackground();
		drawable.setOneShot(false);
		drawable.start();
	}

	/**
	 * Reads the login cookie and flag and the channel bean from the intent, then records the
	 * visit. The view count goes up by one locally and the change table is updated. The visit time
	 * is then reported to the server when online, or queued in mAcountDao otherwise.
	 */
	private void initData() {
		mAcountDao = new LookAcountChannelDao(this);
		mLookDao = new LookChannelDao(this);
		mRecordDao = new LookRecordDao(this);
		mSaveDao = new LookChannelDao(this);
		mChangeDao = new RecordBeanChangeDao(this);
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		isLogin = preferencesUser.getBoolean("islogin", false);
		thirdload = getIntent().getBooleanExtra("thirdload", false);
		mARELView = this;
		mSavaDB = new SaveChannelDao(mARELView);
		ChannelInfo = new ArrayList<RecommdBean>();
		mBean = (RecommdBean) getIntent().getSerializableExtra("channel_info");
		// The record-keeping below runs only when Utils.iStr accepts the channel number; the
		// assignments after the block run in either case.
		if(Utils.iStr(mBean.ChannelNumber)){
			ChannelInfo.clear();
			ChannelInfo.add(mBean);
			mChannel = mBean.ChannelNumber;
			Log.d("abc", "channel_info" + mBean.ChannelNumber + mBean.title);
			//更新本地化数据库数据
			if(!mLookDao.checkIsExist(mBean)){
				mBean.viewCount = mBean.viewCount+1;
				mLookDao.insertData(mBean);
				if(!mBean.ChannelNumber.startsWith("ty")){
					mRecordDao.insertData(mBean);
				}
			}else{
				mBean.viewCount = mBean.viewCount+1;
				mLookDao.updateData(mBean);
				if(!mBean.ChannelNumber.startsWith("ty")){
					mRecordDao.updateData(mBean);
				}
			}
			insertChange(mBean);
			// 有网络时上报浏览时间，否则记录到本地
			if(Utils.isNetworkConnected(this)){
				// Dropping the last three digits of the milliseconds gives whole seconds, e.g.
				// "12345678" becomes "12345". That value is then wrapped as "[12345]" for the
				// viewTime parameter.
				String unixTime = Long.toString(System.currentTimeMillis());
				unixTime = unixTime.substring(0, unixTime.length() - 3);
				Log.d("aaa", unixTime);
				unixTime = "[" + unixTime + "]";
				RequsetLookAcountTime(mBean.channelId,unixTime); 
			}else{
				// Offline, the first visit stores the seconds value. Later visits append a comma
				// and the new seconds to the viewCount that queryBean returns, so the stored
				// string grows like "12345,12400".
				LookAcountBean lookAcountBean = new LookAcountBean();
				lookAcountBean.channelId = mBean.channelId;
				if(!mAcountDao.checkIsExist(lookAcountBean)){
					String unixTime = Long.toString(System.currentTimeMillis());
					unixTime = unixTime.substring(0, unixTime.length() - 3);
					Log.d("aaa", unixTime);
					mAcountDao.insertData(mBean.channelId, unixTime);
				}else{
					LookAcountBean bean = mAcountDao.queryBean(mBean.channelId);
					String unixTime = Long.toString(System.currentTimeMillis());
					unixTime = unixTime.substring(0, unixTime.length() - 3);
					Log.d("aaa", unixTime);
					unixTime = bean.viewCount+","+unixTime;
					mAcountDao.updateData(mBean.channelId, unixTime);
				}
			}
		}
		
		// Runs whether or not the block above ran, so ChannelInfo and mChannel are always set from
		// the intent bean.
		ChannelInfo.clear();
		ChannelInfo.add(mBean);
		mChannel = mBean.ChannelNumber;
		Log.d("abc", "channel_info" + mBean.ChannelNumber + mBean.title);
	}

	private void initListenter() {
		// Dismissing the popup in any way restores the arrow button that opened it.
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPop.setVisibility(View.VISIBLE);
			}
		});
		mFanfui.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mPop.setOnClickListener(this);
		mXingXing.setOnClickListener(this);
		mFengxiang.setOnClickListener(this);
		mXuanzhuang.setOnClickListener(this);
		mShoudiantong.setOnClickListener(this);
		mZhaoxiangji.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_name_shotphoto_right:
			pWindow.dismiss();
			mPop.setVisibility(View.VISIBLE);
			break;
		// Favorites apply only to non-"ty" channels, and every path first checks for a duplicate,
		// showing had_saved instead. Saving is capped: with 100 or more saved rows, nothing is
		// inserted and had_enough is shown.
		case R.id.channel_name_shotphoto_xingxing:
			MobclickAgent.onEvent(mARELView, "collection");
			if(!mBean.ChannelNumber.startsWith("ty")){
				if(Utils.isNetworkConnected(this)){
					// Logged in and online: saves locally, then sends the channel id to the
					// server. The success or error toast comes from callbackSaveItem, not from
					// this branch.
					if(isLogin){
						Log.d("abc", "已经登录,上传到服务器");
						if(mSavaDB.checkIsExist(mBean)==false){
							List<RecommdBean> querys=mSavaDB.queryAll();
							int num = querys.size();
							if(num>=100){
								Toast.makeText(UIUtils.getContext(), R.string.had_enough,Toast.LENGTH_LONG).show();
							}else{
								mSavaDB.insertData(mBean);
								insertChange(mBean);
								RequsetSaveItem(mBean.channelId); 
							}
						}else{
							Toast.makeText(UIUtils.getContext(), R.string.had_saved,Toast.LENGTH_LONG).show();
						}
					}else{
						// Not logged in: saves locally only and toasts according to the insert
						// result.
						Log.d("abc", "未登录，保存到本地");
						if(mSavaDB.checkIsExist(mBean)==false){
							List<RecommdBean> querys=mSavaDB.queryAll();
							int num = querys.size();
							if(num>=100){
								Toast.makeText(UIUtils.getContext(), R.string.had_enough,Toast.LENGTH_LONG).show();
							}else{
								boolean insertData = mSavaDB.insertData(mBean);
								if(insertData){
									insertChange(mBean);
									Toast.makeText(UIUtils.getContext(), R.string.save_success,Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(UIUtils.getContext(), R.string.save_fail,Toast.LENGTH_LONG).show();
								}
							}
						}else{
							Toast.makeText(UIUtils.getContext(), R.string.had_saved,Toast.LENGTH_LONG).show();
						}
					}
				}else{
					// Offline: the same local-only save, whatever the login state.
					if(mSavaDB.checkIsExist(mBean)==false){
						List<RecommdBean> querys=mSavaDB.queryAll();
						int num = querys.size();
						if(num>=100){
							Toast.makeText(UIUtils.getContext(), R.string.had_enough,Toast.LENGTH_LONG).show();
						}else{
							boolean insertData = mSavaDB.insertData(mBean);
							if(insertData){
								insertChange(mBean);
								Toast.makeText(UIUtils.getContext(), R.string.save_success,Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(UIUtils.getContext(), R.string.save_fail,Toast.LENGTH_LONG).show();
							}
						}
					}else{
						Toast.makeText(UIUtils.getContext(), R.string.had_saved,Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.channel_name_shotphoto_fengxiang:
			MobclickAgent.onEvent(mARELView, "channel_share_imgae");
			// showId=1 makes onScreenshot post the share message. The screenshot is requested from
			// the scene immediately, and the autofocus callback does nothing.
			showId =1;
			mCamera = IMetaioSDKAndroid.getCamera(this);
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
				}
			});
			mWebView.loadUrl("javascript:arel.Scene.shareScreenshot(true)");

			break;
		case R.id.channel_name_shotphoto_xuanzhuang:
			MobclickAgent.onEvent(mARELView, "channel_change_camer");
			// Asks the AREL scene to restart on the other camera; the flag records which face was
			// requested last.
			if (!changeCamer) {
				mWebView.loadUrl("javascript:arel.Scene.startCamera(arel.Camera.FACE_FRONT)");
				changeCamer = true;
			} else if (changeCamer) {
				mWebView.loadUrl("javascript:arel.Scene.startCamera(arel.Camera.FACE_BACK)");
				changeCamer = false;
			}
			break;
		case R.id.channel_name_shotphoto_shoudiantong:
			MobclickAgent.onEvent(mARELView, "channel_open_light");
			// Toggles the torch on the SDK's current camera by changing its flash mode, calling
			// startPreview after each parameter change.
			mCamera = IMetaioSDKAndroid.getCamera(this);
			if (!isOpenCamer) {
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
				mCamera.startPreview();
				isOpenCamer = true;
			} else {
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
				mCamera.startPreview();
				isOpenCamer = false;
			}
			break;

		case R.id.channel_name_shotphoto_zhaoxiang:
			MobclickAgent.onEvent(mARELView, "channel_take_photo");
			// showId=0 keeps the screenshot from being shared. The capture is requested only once
			// autofocus reports back, so the image is taken after focusing.
			showId =0;
			mCamera = IMetaioSDKAndroid.getCamera(this);
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					mWebView.loadUrl("javascript:arel.Scene.shareScreenshot(true)");
				}
			});

			break;

		case R.id.channel_name_shotphoto_fanhui: {
			// Same exit path as the back key: opens ChooseActivity when the Home_isOpen preference
			// is set, then closes this screen.
			boolean isHome = getSharedPreferences("home_channel", MODE_PRIVATE)
					.getBoolean("Home_isOpen", false);
			if (isHome) {
				Intent intent_fanhui = new Intent(mARELView, ChooseActivity.class);
				startActivity(intent_fanhui);
			}
			finish();
		}
			break;

		case R.id.channel_name_shotphoto_refresh:
			MobclickAgent.onEvent(mARELView, "channel_refresh");
			// "ty" channels reopen in ARDownActivity2 and others in ARDownActivity1 through
			// StartChannel, both given the current bean. This screen stays open underneath.
			if (mChannel.substring(0, 2).equals("ty")) {
				Intent intent = new Intent(mARELView, ARDownActivity2.class);
				intent.putExtra("channel_info", ChannelInfo.get(0));
				startActivity(intent);
			} else {
				StartChannel();
			}
			break;

		case R.id.channel_name_shotphoto_left_arrow:
			// Hides the arrow while the popup is shown at the bottom of the window; the dismiss
			// listener and the right-arrow button bring it back.
			mPop.setVisibility(View.GONE);
			pWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			mPop.setFocusable(true);
			mPop.setEnabled(true);
			mPop.setClickable(true);
			break;

		default:
			break;
		}
	}
	/**
	 * 这里是分享
	 */
	public void showShare(String path) {
		// A new share helper is built for each share, wrapping the image found at path.
		umengShareUtils = new UmengShareUtils(ARELViewActivity.this,new UMImage(ARELViewActivity.this,path));
		umengShareUtils.share();
	}
	// 展示底部popupWindow
	private void showPop() {
		// The popup is built once per screen, at full width and content height, and is shown only
		// from the arrow button.
		contentView = ((LayoutInflater) (this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
				.inflate(R.layout.popupwindow_show, null);
		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.WRAP_CONTENT;
		pWindow = new PopupWindow(contentView, width, height);
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(false);
		pWindow.setBackgroundDrawable(new ColorDrawable());
		pWindow.setAnimationStyle(R.style.AnimationFade);
	}
	
	@Override
	protected IARELInterpreterCallback getARELInterpreterCallback() {
		// Creates the callback on first use and returns the same instance on every later call.
		if (mARELCallback == null)
			mARELCallback = new ARELInterpreterCallback();
		return mARELCallback;
	}

	/**
	 * Bridges SDK events into this activity: SDK-ready loads the scene, screenshot bytes go to
	 * onScreenshot, and scene-ready goes to mHandler.
	 */
	class ARELInterpreterCallback extends IARELInterpreterCallback {

		@Override
		public void onSDKReady() {
			loadARELScene();
		}

		@Override
		public boolean shareScreenshot(ByteBuffer image,
				boolean saveToGalleryWithoutDialog) {
			// Decodes the raw image bytes into a Bitmap, lets onScreenshot write it, then recycles
			// it, so onScreenshot must be finished with the bitmap before it returns.
			byte[] bytearray = image.getBuffer();
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytearray, 0,
					bytearray.length);
			boolean result = onScreenshot(bitmap, saveToGalleryWithoutDialog);
			bitmap.recycle();
			return result;
		}

		@Override
		public void onSceneReady() {
			super.onSceneReady();
			// Posts code -1 rather than touching views here, so the camera and overlay work runs
			// in the handler on the UI thread.
			Message msg = new Message(); 
			msg.what = -1;  
			mHandler.sendMessage(msg); 
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadARELScene() {
		super.loadARELScene();
		// After the SDK loads the scene, this configures the WebView on the UI thread. It sets
		// default caching, DOM storage and databases under files/webcache, and enables JavaScript.
		// It also adds the EDITOR bridge and a chrome client that shows alert() as a native
		// dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_DEFAULT);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setDatabaseEnabled(true);
				String cacheDirPath = getFilesDir().getAbsolutePath()
						+ "/webcache";
				mWebView.getSettings().setDatabasePath(cacheDirPath);
				mWebView.getSettings().setAppCachePath(cacheDirPath);
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Page scripts reach newTY's @JavascriptInterface methods under this name, e.g.
				// EDITOR.sendChannel(id).
				mWebView.addJavascriptInterface(new newTY(), "EDITOR");
				mWebView.setWebChromeClient(new WebChromeClient() {
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
					}

					@Override
					public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
						if (consoleMessage.message().contains(
								"Uncaught ReferenceError")) {
						}
						return super.onConsoleMessage(consoleMessage);
					}

					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, JsResult result) {

						// The dialog has no title and cannot be cancelled, and its key listener
						// consumes every key, so only the button closes it. result.confirm() is
						// called at once, so the script resumes without waiting for the user.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								view.getContext());
						builder.setTitle(null).setMessage(message)
								.setPositiveButton("确定", null);

						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								Log.v("onJsAlert", "keyCode==" + keyCode
										+ "event=" + event);
								return true;
							}
						});

						builder.setCancelable(false);

						AlertDialog dialog = builder.create();
						dialog.show();
						result.confirm();

						return true;

					}
				});
			}
		});
	}

	/**
	 * Methods called from page JavaScript; each one starts another screen from this activity.
	 */
	public class newTY {
		@JavascriptInterface
		public void sendChannel(String channelid) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("realcast://openChannel?channelId=" + channelid),
					mARELView, SplashActivity.class));
			finish();
		}

		@JavascriptInterface
		public void sendRoute(String location) {
			Log.d("abc", location);
			// Expects JSON such as {"longtitude":"1.5","latitude":"2.5"}, with the key spelled as
			// in the code, and opens LocationDemo with both values as double extras. Bad JSON or
			// numbers are only printed, and no screen opens.
			double longtitude = 0;
			double latitude = 0;
			try {
				JSONObject jsonObject = new JSONObject(location);
				if (jsonObject.getString("longtitude") != null) {
					longtitude = Double.parseDouble(jsonObject
							.getString("longtitude"));
					latitude = Double.parseDouble(jsonObject
							.getString("latitude"));
				}
				Log.d("abc", longtitude + ";" + latitude);
				Intent intent = new Intent(mARELView, LocationDemo.class);
				intent.putExtra("longtitude", longtitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void playOnlineVideo(String url) {
			Log.d("abc", url);
			// web端调用安卓的播放器
			String name = "" + Utils.getFileUrlName(url);

			// The extensions 3g2, avi and mp4 go to an external player, all declared as video/mp4.
			// Anything else opens in WebViewActivity under the extra key packageName + ".URL".
			if (name.equals("3g2") || name.equals("avi") || name.equals("mp4")) {
				////////////////////////////////////////////调用安卓的视频播放器
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			} else {
				////////////////////////////////////////////调用安卓webview
				 Intent intent2 = new Intent();
				 intent2.setClass(mARELView, WebViewActivity.class);
				 intent2.putExtra(getPackageName() + ".URL", url);// 打开网页
				 startActivity(intent2);
			}

		}

		@JavascriptInterface
		public void openWebsite(String url) {
			Log.d("abc", url);
			////////////////////////////////////////////调用安卓webview
			if (url != null) {
				Intent intent3 = new Intent();
				intent3.setClass(mARELView, WebViewActivity.class);
				intent3.putExtra(getPackageName() + ".URL", url);// 打开网页
				startActivity(intent3);
			}

		}
	}
	/**
	 * 屏幕截屏的回调函数
	 */
	@Override
	protected boolean onScreenshot(Bitmap bitmap,
			boolean saveToGalleryWithoutDialog) {
		//首先判断文件夹是否存在 
		File dir = new File("sdcard/DCIM", "realcast");
		// mkdir creates only the last path level, so sdcard/DCIM must already exist for the
		// realcast folder to be made.
		if (!dir.exists()) {
            dir.mkdir();
        }

		// Time-stamped name built from the pattern realcast-yyyyMMdd-kkmmss.jpg, where kk is the
		// hour from 1 to 24; the field keeps it for the share message.
		filename = "realcast-"+DateFormat.format("yyyyMMdd-kkmmss", new Date())+".jpg";

		// Save screenshot without open preview dialog
		if (saveToGalleryWithoutDialog) {
			// The file is written only when the caller asks to skip the dialog, and both
			// screenshot requests in this class pass true. JPEG quality is 100, and a successful
			// write is handed to the media scanner so the gallery lists the image.
			try {
				boolean result = MetaioCloudUtils.writeToFile(bitmap,
						Bitmap.CompressFormat.JPEG, 100,
						dir.getAbsolutePath(),
						filename, false);

				if (result) {
					MediaScannerConnection.scanFile(this, new String[] { new File(
							dir.getAbsolutePath(),
							filename).getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
				}
			} catch (Exception e) {
				MetaioDebug.log(Log.ERROR,
						"onScreenshot: Error formatting date");
				MetaioDebug.printStackTrace(Log.ERROR, e);
			}
		}
		// This existence check only logs; the method returns true whether or not the file was
		// written.
		File file = new File("sdcard/DCIM/realcast/"+filename);
		if(!file.exists()){
			Log.d("abc","未截图成功");
		}else{
			Log.d("abc","截图成功");
		}
		// The share runs through the handler, so it happens after this callback has returned.
		if(showId==1){
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
		return true;
	}
	private void StartChannel() {
		// Opens the download screen for non-"ty" channels with the current bean; this screen stays
		// open.
		Intent intent = new Intent(mARELView, ARDownActivity1.class);
		intent.putExtra("channel_info", ChannelInfo.get(0));
		startActivity(intent);
	}

	/*
	 * 收藏请求的回调
	 */
	private NetworkRequest.RequestCallback callbackSaveItem = new NetworkRequest.RequestCallback() {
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
				if(!jsonObject.getBoolean("error")){
					Toast.makeText(UIUtils.getContext(), R.string.save_success,Toast.LENGTH_SHORT).show();
				}else{
					//获取 data
					JSONObject data = jsonObject.getJSONObject("data");
					String message = data.getString("message");
					//获取里面又嵌套的json
					JSONObject messageJson = new JSONObject(message);
					//这里里面又嵌套了json数组，获取这个json数组
					JSONArray jsonArray = messageJson.getJSONArray("channelId");
					//去除数组里面的值
					String channelIdError = jsonArray.getString(0);
					Toast.makeText(UIUtils.getContext(), channelIdError,Toast.LENGTH_SHORT).show();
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
			Toast.makeText(UIUtils.getContext(), R.string.send_request_fail,Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};
	
	/**
	 * 请求收藏
	 */

	private void RequsetSaveItem(int id) {
		// Posts the channel id with the login cookie to REQUEST_SAVEITEM; the reply arrives in
		// callbackSaveItem.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channelId",id);
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_SAVEITEM,
				params, mLoginCookie, callbackSaveItem);
		request.execute();
	}
	/**
	 * On a successful view report, the server's count string replaces the locally incremented
	 * viewCount, and the bean is inserted or updated in mLookDao. data must also hold an int "id",
	 * or the catch skips the update.
	 */
	private NetworkRequest.RequestCallback callbackLookAcountTime = new NetworkRequest.RequestCallback() {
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
				if(!jsonObject.getBoolean("error")){
					JSONObject data = jsonObject.getJSONObject("data");
					data.getInt("id");
					String lookCount = data.getString("count");
					Integer viewCount = Integer.valueOf(lookCount);
					mBean.viewCount = viewCount;
					Log.d("abc", "mBean="+mBean.channelId+"::"+mBean.viewCount);
					if(!mLookDao.checkIsExist(mBean)){
						mLookDao.insertData(mBean);
					}else{
						mLookDao.updateData(mBean);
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
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};
	/**
	 * 请求 浏览次数
	 */

	private void RequsetLookAcountTime(int id,String times) {
		// Sends the channel id and the bracketed seconds list built in initData to
		// REQUEST_LOOKCHANNEL, with the login cookie.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channelId", id);
		params.put("viewTime", times);
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_LOOKCHANNEL,
				params, mLoginCookie, callbackLookAcountTime);
		request.execute();
	}
	/**
	 * 在activity可见的时候
	 */
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    // Page start and session resume pair with the onPageEnd and onPause calls in onPause,
	    // using the same page name.
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);        
	}  
	/** 
	* 在activity不可见的时候（即跳转到另外的页面时执行）
	*/ 
	@Override  
	public void onPause() {  
	   super.onPause();  
	   MobclickAgent.onPageEnd(mPageName); 
	   MobclickAgent.onPause(this);    
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; repeated events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if(mHandler!=null){
				// Drops any pending scene-ready message and interrupts proThread, whose catch then
				// leaves its loop, before the screen closes.
				mHandler.removeMessages(-1);
			}
			if(mThread!=null){
				mThread.interrupt();
				mThread=null;
			}
			boolean isHome = getSharedPreferences("home_channel", MODE_PRIVATE)
					.getBoolean("Home_isOpen", false);
			if(isHome){
				Intent intent_fanhui = new Intent(mARELView, ChooseActivity.class);
				startActivity(intent_fanhui);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends nine progress ticks about 300 ms apart, roughly 2.7 s in all. Each loop adds 2 to
	 * progress, sleeps and then posts code 0, so the text shows 82% up to 98%. An interrupt during
	 * sleep ends the loop early.
	 */
	private class proThread extends Thread{
		@Override
		public void run() {
			int i=0;
			while (true) {
				try {
					Message msg = new Message(); 
					msg.what = 0;  
					progress +=2;
					Thread.sleep(300);
					mHandler.sendMessage(msg);  
					i++;
					if(i==9){
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			super.run();
		}
	}
	public void insertChange(RecommdBean bean){
		// Adds the bean to the change table only when it is absent, so repeated calls for the same
		// channel add no row.
		if(!mChangeDao.checkIsExist(bean)){
			mChangeDao.insertData(bean);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		// When this was the last registered activity, both the GoodChannelDao and PrivateStateDao
		// tables are emptied.
		if(UIUtils.getActivityDatas().size()==0){
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
