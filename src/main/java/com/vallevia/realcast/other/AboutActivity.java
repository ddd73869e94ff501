/*
 * Shows the About screen: the app version, a tap-to-check update row and a link to the user
 * agreement. The update row writes an isUpdate flag to the "Update" preferences and hands mHandler
 * to UpateVersion, whose 0x01 message resets the row label. Page and resume/pause events are
 * reported to the analytics agent. The activity adds itself to the shared activity list from
 * UIUtils in onCreate, and removes itself in onDestroy. On destroy it also wipes the "Update"
 * preferences, and if no listed activity remains it empties both channel tables.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UpateVersion;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "AboutActivity";
	private Context mContext;
	private ImageView mFanhui;
	private TextView mTitle,mCode,mUpdate_tv;
	private RelativeLayout mUpdate,mHttp;
	private Handler mHandler;
	/**
	 * The "Update" preferences file, opened in initData and cleared in onDestroy.
	 */
	private SharedPreferences update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about);
		UIUtils.getActivityDatas().add(this);
		mContext = this;
		initWidgets();
		initData();
		initListener();
		// Created after initListener, so it is only non-null once onCreate has finished. An update
		// click passes it to UpateVersion.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x01:
					// Puts the label back to the new_code text, the same text initWidgets sets,
					// replacing the "checking" text shown while a check runs.
					mUpdate_tv.setText(getResources().getString(R.string.new_code));
					break;

				}
			};
		};
	}
	
	private void initWidgets() {
		mFanhui = (ImageView) this.getWindow().findViewById(R.id.login_fanhui);
		mTitle=(TextView)findViewById(R.id.login_title_title2);
		mCode=(TextView)findViewById(R.id.about_code);
		mUpdate_tv=(TextView)findViewById(R.id.update_app);
		mUpdate=(RelativeLayout)findViewById(R.id.about_update);
		mHttp=(RelativeLayout)findViewById(R.id.about_user_http);
		mTitle.setText(getResources().getString(R.string.me_about));
		mUpdate_tv.setText(getResources().getString(R.string.new_code));
		// Appends the version string from Utils.getVersion to the about_code label text.
		mCode.setText(getResources().getString(R.string.about_code)+Utils.getVersion(mContext));
	}
	
	private void initListener(){
		mFanhui.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		mHttp.setOnClickListener(this);
	}
	
	private void initData(){
		update=getSharedPreferences("Update", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.about_update:
			MobclickAgent.onEvent(mContext, "update_app");
			mUpdate_tv.setText(getResources().getString(R.string.checking));
			// Commits isUpdate = true synchronously to the "Update" preferences before
			// UpateVersion is created and started.
			SharedPreferences update=getSharedPreferences("Update", MODE_PRIVATE);
			update.edit().putBoolean("isUpdate", true).commit();
			UpateVersion uv=new UpateVersion(this, mHandler);
			uv.updateVersion();

			break;
		case R.id.about_user_http:
			MobclickAgent.onEvent(mContext, "click_http");
			Intent intent=new Intent(this,WebViewActivity.class);
			// The target page goes in an extra whose key is this app's package name followed by
			// ".URL".
			intent.putExtra(getPackageName()+ ".URL", ServerUrl.REQUEST_AGREEMENT);
			startActivity(intent);
			break;
		}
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every key in "Update", including the isUpdate flag set by an update click.
		this.update.edit().clear().commit();
		UIUtils.getActivityDatas().remove(this);
		// When this was the last activity in the shared list, the app-wide cleanup runs: all rows
		// are deleted through both DAOs.
		if (UIUtils.getActivityDatas().size() == 0) {
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao=new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}

}
