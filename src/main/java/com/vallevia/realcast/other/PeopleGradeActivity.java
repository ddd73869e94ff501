/*
 * Shows the membership-grade page with a title and a back button. It reads the "member" string
 * from the "user_info" preferences and hides the one grade container whose label matches exactly.
 * Like the messages screen, it joins the shared activity list on create, and the last one
 * destroyed empties the two cached tables.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class PeopleGradeActivity extends Activity implements View.OnClickListener {
	private TextView mTitle;
	private ImageView mFanhui;
	private final String mPageName = "PeopleGradeActivity";
	private SharedPreferences preferencesUser;
	private TextView hadContent,mAuthority;
	private String Member;
	private LinearLayout mRegist,mPrimary,mMiddle,mHigh,mSuper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_grade);
		UIUtils.getActivityDatas().add(this);
		initView();
		initData();
		initListener();
	}
    private void initView() {
    	mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.people_grade));
		hadContent = (TextView) findViewById(R.id.people_grade_had_quanli);
		mRegist = (LinearLayout) findViewById(R.id.people_grade_regist_container);
		mPrimary = (LinearLayout) findViewById(R.id.people_grade_primary_container);
		mHigh = (LinearLayout) findViewById(R.id.people_grade_high_container);
		mSuper = (LinearLayout) findViewById(R.id.people_grade_super_container);
		mMiddle = (LinearLayout) findViewById(R.id.people_grade_middle_container);
		//获取对应成员级别
		preferencesUser = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// An absent key yields "", which matches no branch, so every container stays visible.
		Member = preferencesUser.getString("member", "");
    	// The chain stops at the first exact match, so at most one container is hidden, and a
    	// value outside these five literals hides none.
    	if ("注册会员".equals(Member)) {
    		mRegist.setVisibility(View.GONE);
    	}else if ("初级会员".equals(Member)) {
    		mPrimary.setVisibility(View.GONE);
		}else if ("中级会员".equals(Member)) {
			mMiddle.setVisibility(View.GONE);
		}else if ("高级会员".equals(Member)) {
			mHigh.setVisibility(View.GONE);
		}else if ("超级会员".equals(Member)) {
			mSuper.setVisibility(View.GONE);
		}
	}
	private void initData() {}
	private void initListener() {
		// The back arrow is the only view given a listener, and onClick finishes the activity for
		// it.
		mFanhui.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		// The same last-activity check as the messages screen, so whichever registered screen
		// closes last performs the table cleanup.
		if (UIUtils.getActivityDatas().size() == 0) {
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
		// Paired with the onPageEnd and onPause calls below so this page's visible time is
		// recorded per visit.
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
