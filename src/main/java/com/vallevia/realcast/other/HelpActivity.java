/*
 * Help screen that shows its own titled layout and at once opens WebViewActivity on the server's
 * help URL, so the web page comes up above it. Going back from the page returns to this screen,
 * whose back arrow closes it. It also offers two text helpers for colouring a label prefix, and
 * joins the shared activity list so the last screen to close empties the praise and private
 * tables.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.vallevia.realcast.R;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity implements OnClickListener {
	private ImageView mFanhui;
	private TextView mTitle;
	private final String mPageName = "HelpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		UIUtils.getActivityDatas().add(this);
		initWidgets();
		initData();
		initListener();
	}

	private void initWidgets() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) this.findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.me_help));
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
	}

	private void initData() {
		// The extra key is the package name plus ".URL"; WebViewActivity must read that same key.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(this.getPackageName() + ".URL", ServerUrl.REQUEST_HELP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		}
	}

	/**
	 * Colours characters 0 to index-1 black; index must not exceed the text length or setSpan
	 * throws.
	 */
	public void setSelectTextColor(TextView tv, int index) {
		SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText().toString());
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
		builder.setSpan(blackSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(builder);
	}

	/**
	 * Returns the position just after the first colon, e.g. "Tel:123" gives 4; with no colon
	 * indexOf is -1, so the result is 0 and a span from it covers nothing.
	 */
	public int getIndex(String text) {
		int index = text.indexOf(":");
		return ++index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// Same last-screen check as the other activities, after this one has been removed.
		if (UIUtils.getActivityDatas().size() == 0) {// 从集合中获取activity，当集合为零时，退出应用（数据库删除临时点赞和私有字段）
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired by mPageName across onResume and onPause.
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
