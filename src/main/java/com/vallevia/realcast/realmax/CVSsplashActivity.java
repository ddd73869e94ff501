/*
 * Shows a camera preview with a sweeping scan line, runs cloud image matching, and routes each
 * match to a download or AR screen. matchCallback receives results and asks mHandler to stop
 * matching when both type and result pass Utils.iStr. It then parses the result on the UI thread.
 * A "showSingleAR" result opens CVSARdown directly. An "openChannel" result first requests channel
 * details through NetworkRequest; callbackSearch builds a RecommdBean from the reply and picks
 * ARDownActivity1, 2 or 3. onResume and onPause start and stop preview and matching as a pair, and
 * AssetsExtracter extracts bundled assets and opens CVSarelView with a scene file.
 */
package com.vallevia.realcast.realmax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.metaio.sdk.MetaioDebug;
import com.metaio.tools.io.AssetsManager;
import com.vallevia.cloud.sdk.IMatchCallback;
import com.vallevia.cloud.sdk.RealmaxCloudSDK;
import com.vallevia.realcast.ARDownActivity1;
import com.vallevia.realcast.ARDownActivity2;
import com.vallevia.realcast.ARDownActivity3;
import com.vallevia.realcast.R;
import com.vallevia.realcast.RealmaxMain;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVSsplashActivity extends Activity implements IMatchCallback,
		android.view.View.OnClickListener {

	private ArrayList<RecommdBean> ChannelInfo;
	private String mCVSChannel;
	private String mSDK;
	private RecommdBean mBean=new RecommdBean();
	boolean mLaunchingTutorial;
	private Button mCVSstart;
	private AssetsExtracter mTask;
	private WebView mWebView;
	private RealmaxCloudSDK realmaxCloudSDK;
	private TranslateAnimation mAnimation;
	private ImageView mFanhui;
	private ImageView mLine;
	/**
	 * Set from data.arId of a showSingleAR result and passed to CVSARdown as cvs_arid.
	 */
	private int mARid;
	/**
	 * Handles only code 0, sent by matchCallback, and stops matching on the main thread.
	 */
	private Handler mHandler;
	private ArrayList<RecommdBean> mChannelInfos;
	/**
	 * Filled by callbackSearch and sent as channel_info by whichever Start method it chooses.
	 */
	private RecommdBean mChannelBean;
	private String mTYChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cvssplash);
		// The SDK is given this activity, which receives results through matchCallback; the
		// preview is drawn into the view with id cvs_view.
		realmaxCloudSDK = new RealmaxCloudSDK<CVSsplashActivity>(this);
		realmaxCloudSDK.startPreview(R.id.cvs_view);
		
		initWidget();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Log.d("abc", "aaaaaaaaaaaaaaaaaa");
					realmaxCloudSDK.stopMatching();
					break;

				default:
					break;
				}
			};
		};
	}

	private void initWidget() {
		mCVSstart = (Button) findViewById(R.id.cvs_start);
		mFanhui = (ImageView) findViewById(R.id.cvs_splash_fanhui);
		mLine = (ImageView) findViewById(R.id.cvs_scan_line);

		mFanhui.setOnClickListener(this);
		mCVSstart.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);

		// views are animated on the UI thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The line moves from 10% to 90% of the parent's height in 2000 ms, repeats
				// forever (-1) and reverses each pass, giving an even up-and-down sweep.
				mAnimation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.10f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.90f);
				mAnimation.setDuration(2000);
				mAnimation.setRepeatCount(-1);
				mAnimation.setRepeatMode(Animation.REVERSE);
				mAnimation.setInterpolator(new LinearInterpolator());
				mLine.startAnimation(mAnimation);
			}
		});
	}

	/**
	 * 在这里获取到请求完的返回结果
	 * 
	 * @param rc
	 *            : 返回结果
	 * @param typeName
	 *            : 识别类型标识
	 * @param resultString
	 *            : 结果字符串
	 */
	@Override
	public void matchCallback(int rc, String typeName, final String resultString) {

		Log.d("abc", "return code: " + rc);
		Log.d("abc", "identifier: " + typeName);
		Log.d("abc", "metadata: " + resultString);

		// Stopping goes through mHandler so the SDK call runs on the main thread; the toast and
		// parsing below run whether or not this check passes.
		if(Utils.iStr(typeName)&&Utils.iStr(resultString)){
			Message msg=new Message();
			msg.what=0;
			mHandler.sendMessage(msg);
			
		}
		 runOnUiThread(new Runnable() {

		 @Override
		 public void run() {
		 	Toast.makeText(getApplication(), resultString,
		 					Toast.LENGTH_SHORT).show();
		 	// A result whose AppHandleType is showSingleAR and whose data holds channelId "5" and
		 	// arId 12 opens CVSARdown with those two extras; AppUseArSdkType must also be present,
		 	// and any missing key raises JSONException, which is printed and nothing starts.
		 	if(Utils.iStr(resultString)){
		 		JSONObject jsonObj;
		 		try {
		 			jsonObj = new JSONObject(resultString);
		 			if(jsonObj.getString("AppHandleType").equals("openChannel")){
		 				mSDK=jsonObj.getString("AppUseArSdkType");
				 		JSONObject jsonData=jsonObj.getJSONObject("data");
				 		mTYChannel=jsonData.getString("channelId");
					 	RequsetChannelInfo(mTYChannel);
					 	return;
		 			}
		 			else if(jsonObj.getString("AppHandleType").equals("showSingleAR")){
		 				//判断是识别哪种SDK
				 		mSDK=jsonObj.getString("AppUseArSdkType");
				 		JSONObject jsonData=jsonObj.getJSONObject("data");
				 		mCVSChannel=jsonData.getString("channelId");
				 		mARid=jsonData.getInt("arId");
				 		Intent intent=new Intent(CVSsplashActivity.this,CVSARdown.class);
				 		intent.putExtra("cvs_channel", mCVSChannel);
				 		intent.putExtra("cvs_arid", mARid);
				 		startActivity(intent);
				 		// already cancelled when a single AR was opened before
				 		if (mAnimation != null) {
				 			mAnimation.cancel();
				 			mAnimation=null;
				 		}
				 		realmaxCloudSDK.stopPreview();
		 			}
		 			
		 		} catch (JSONException e) {
		 			e.printStackTrace();
		 		}
		 	}
		 }
		 });
	}

	@Override
	public void onClick(View v) {
		// The back arrow opens RealmaxMain, finishes this screen, then stops the scan animation
		// and the preview.
		switch (v.getId()) {
		// 点击返回
		case R.id.cvs_splash_fanhui:
			Intent intent = new Intent(this, RealmaxMain.class);
			startActivity(intent);
			finish();
			// already cancelled when a single AR was opened
			if (mAnimation != null) {
				mAnimation.cancel();
				mAnimation=null;
			}
			realmaxCloudSDK.stopPreview();
			break;

		default:
			break;
		}
	}

	private NetworkRequest.RequestCallback callbackSearch = new NetworkRequest.RequestCallback() {

		// Every method of this callback returns false, including succeed.
		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", result);
			JSONObject jsonData;
			try {
				JSONObject jsonObject = new JSONObject(result);
				/*判断搜索到频道信息是否正常或存在*/
				if (jsonObject.getBoolean("error")) {
					jsonData = jsonObject.getJSONObject("data");
					if (Utils.iStr(jsonData.getString("message"))) {
						if (jsonData.getString("message").equals(
								"channel_not_exists")) {
							Toast.makeText(UIUtils.getContext(),
									R.string.channel_not_exists,
									Toast.LENGTH_SHORT).show();
						}

					}

				} else {
					mChannelInfos = new ArrayList<RecommdBean>();
					mChannelInfos.clear();
					mChannelBean=new RecommdBean();
					jsonData = jsonObject.getJSONObject("data");
					mChannelBean.title=jsonData.getString("name");
					mChannelBean.description=jsonData.getString("description");
					mChannelBean.icon=jsonData.getString("icon");
					mChannelBean.channelId=jsonData.getInt("id");
					mChannelBean.qrcodeUrl=jsonData.getString("qrcodeUrl");
					mChannelBean.praise=jsonData.getInt("praise");
					mChannelBean.privateC=jsonData.getInt("private");
					mChannelBean.viewCount=jsonData.getInt("viewCount");
					mChannelBean.ChannelNumber=jsonData.getString("uniqid");
					//作者信息可能缺失
					try {
						JSONObject authorj=jsonData.getJSONObject("author");
						mChannelBean.authorId=authorj.getInt("id");
						mChannelBean.authorName=authorj.getString("nickname");
					} catch (Exception e) {
					}
					//dev 字段可能缺失
					try {
						mChannelBean.dev=jsonData.getInt("dev");
					} catch (Exception e){
						
					}
					JSONArray jsonTags = jsonData.getJSONArray("tags");
					Log.d("tag", "1::" + jsonTags.toString());
					mChannelBean.label=jsonTags.toString();
					mChannelInfos.add(mChannelBean);
					Log.d("tag", "2" + mChannelInfos.get(0).description);
					// A uniqid of "ty" followed by digits, e.g. "ty123", opens ARDownActivity2;
					// otherwise dev 0 opens ARDownActivity1, dev 1 opens ARDownActivity3, and any
					// other dev value opens nothing.
					if (mChannelBean.ChannelNumber.substring(0, 2).equals("ty")&&Utils.isNumeric(mChannelBean.ChannelNumber.substring(2))) {
						// 跳转天眼频道
						StartTYChannel();
					} else {
						if(mChannelBean.dev==0){
						StartChannel();
						}else if(mChannelBean.dev==1){
							StartChannel2();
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
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};

	/**
	 * Copies bundled assets to storage off the main thread; onPostExecute runs on the UI thread
	 * and finishes the activity when an IOException made the result false.
	 */
	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			} catch (IOException e) {
				MetaioDebug.printStackTrace(Log.ERROR, e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				mWebView.setVisibility(View.VISIBLE);
				// The resolved scene file is passed as a File extra under <package>.AREL_SCENE
				// together with mBean as channel_info.
				final File arelConfigFilePath = AssetsManager
						.getAssetPathAsFile(getApplicationContext(),
								"Ty/1/tianyanShow.xml");
				// Create scene from asset file

				Intent intent = new Intent(getApplicationContext(),
						CVSarelView.class);
				intent.putExtra(getPackageName() + ".AREL_SCENE",
						arelConfigFilePath);

				intent.putExtra("channel_info", mBean);
				startActivity(intent);
				finish();
				mAnimation.cancel();
				mAnimation=null;

			} else {
				MetaioDebug.log(Log.ERROR,
						"Error extracting assets, closing the application...");
				finish();
			}
		}
	}

	/*
	 * 获取频道信息
	 */

	private void RequsetChannelInfo(String mChannel) {
		// The matched channel id is sent as the uniqid parameter; the reply is handled by
		// callbackSearch.
		HashMap<String, Object> ChannelInfo = new HashMap<String, Object>();
		ChannelInfo.put("uniqid", mChannel);
		NetworkRequest requestInfo = new NetworkRequest(this,
				ServerUrl.REQUEST_CHANNELINFO, ChannelInfo, "", callbackSearch);
		requestInfo.execute();
	}

	/**
	 * 跳转天眼SDK页面
	 */
	private void StartTYChannel() {

		// Unlike StartChannel and StartChannel2, this path also stops the preview.
		Intent intent = new Intent(this, ARDownActivity2.class);
		intent.putExtra("channel_info", mChannelBean);
		startActivity(intent);
		realmaxCloudSDK.stopPreview();
	}

	/*
	 * 启动频道
	 */
	private void StartChannel() {

		Intent intent = new Intent(this, ARDownActivity1.class);
		intent.putExtra("channel_info", mChannelBean);
		startActivity(intent);
	}
	
	private void StartChannel2() {

		Intent intent = new Intent(this, ARDownActivity3.class);
		intent.putExtra("channel_info", mChannelBean);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preview and matching restart on every resume, including the first one right after
		// onCreate.
		realmaxCloudSDK.startPreview(R.id.cvs_view);
		mWebView.resumeTimers();
		mLaunchingTutorial = false;
		realmaxCloudSDK.startMatching("e3.ty");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.pauseTimers();
		// onResume starts both again
		realmaxCloudSDK.stopMatching();
		realmaxCloudSDK.stopPreview();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history; only when there is none does the activity handle
		// it.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
