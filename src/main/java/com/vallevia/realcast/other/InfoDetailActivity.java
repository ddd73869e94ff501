/*
 * Shows the HTML content of a MyInfoBean, passed in the "myinfobean" extra, inside a WebView with
 * back, reload and stop buttons. On opening, the bean's id is passed to MyInfoDao.updateData with
 * the value 1. Back first walks the WebView's history; once there is none, the activity finishes
 * with result code 2000 and the bean's id in an "id" extra, while the stop button finishes without
 * setting a result.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.MyInfoBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.MyInfoDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class InfoDetailActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private TextView mTitle;
	private ImageButton mButtonBack;
	private ImageButton mButtonReload;
	private ImageButton mButtonStop;
	private MyInfoBean mBean;
	private MyInfoDao myInfoDao;
	private String url;
	private final String mPageName = "InfoDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects window features
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_detail);
		UIUtils.getActivityDatas().add(this);
		initWidgets();
		initData();
		initListener();
	}

	/**
	 * 实例化布局控件
	 */
	private void initWidgets() {
		mWebView = (WebView) findViewById(R.id.help_webview);
		mTitle = (TextView) findViewById(R.id.infodetail_title);
		mButtonBack = (ImageButton) findViewById(R.id.infodetail_Back);
		mButtonReload = (ImageButton) findViewById(R.id.infodetail_Reload);
		mButtonStop = (ImageButton) findViewById(R.id.infodetail_Stop);
	}

	private void initListener() {
		mButtonBack.setOnClickListener(this);
		mButtonReload.setOnClickListener(this);
		mButtonStop.setOnClickListener(this);
	}

	/**
	 * 初始化Widgets的字符串
	 */
	private void initData() {
		myInfoDao = new MyInfoDao(UIUtils.getContext());
		url = ServerUrl.REQUEST_HELP;
		// The extra must be present: without it mBean is null and the next line throws, so
		// onCreate fails.
		mBean = (MyInfoBean) getIntent().getSerializableExtra("myinfobean");
		myInfoDao.updateData(mBean.id, 1);
		mTitle.setText("" + mBean.title);

		// 设置打开方式
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);// 启用支持缩放模式
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps clicked links inside this
				// WebView.
				view.loadUrl(url);// 设置在自己的WebView组件內打开网页
				return true;
			}
		});

		// The content is loaded as an HTML string rather than from a URL, with the charset given
		// in the MIME type; the encoding argument is null, so the string is not read as base64.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// 加载本地数据
		mWebView.loadData(mBean.content,
				"text/html; charset=UTF-8", null);
		mWebView.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infodetail_Back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				Intent intent = new Intent();
				intent.putExtra("id", mBean.id);
				// The bean's id is returned to the caller with result code 2000.
				setResult(2000, intent);
				finish();
			}
			break;
		case R.id.infodetail_Stop:
			// Stop closes the screen without calling setResult, so no id is returned.
			finish();
			break;
		case R.id.infodetail_Reload:
			mWebView.reload();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// As in HotChannelActivity, the two local tables are emptied when the last registered
		// activity is destroyed.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(
					InfoDetailActivity.this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(
					InfoDetailActivity.this);
			mPrivateDao.deleteAllData();
		}
	}

	// 捕获back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the WebView can go back; otherwise the result is set, finish
		// is called, and the key still passes on to the default handling below. Any exception here
		// is ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", mBean.id);
					setResult(2000, intent);
					finish();
				}
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
