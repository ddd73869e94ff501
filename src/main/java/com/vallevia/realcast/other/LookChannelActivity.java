/*
 * Shows the channels stored in LookRecordDao as browsing history, opens a tapped channel, and
 * clears the history after confirmation. initData reads login state from "user_info", loads every
 * record into mChannelDatas, and switches between the list and the empty view. Before
 * Utils.isAbleEnterChannel decides whether a tapped channel can be entered, the tap refreshes the
 * channel's view and praise counts from LookChannelDao and GoodChannelDao.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.adapter.SavedChannelAdapter;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 查看浏览记录页面
 **/
public class LookChannelActivity extends Activity implements OnClickListener {
	private final String mPageName = "LookChannelActivity";
	private ImageView mFanhui;
	private TextView mTitle;
	private TextView mRight;
	private ListView mListView;
	private RelativeLayout mNoFoundChannelTv;
	private LookChannelDao mLookDao;
	private GoodChannelDao mGoodDao;
	private SharedPreferences preferencesUser;
	private boolean isLogin;
	/**
	 * Holds -1 when no "id" has been stored in the preferences.
	 */
	private int userId;
	private LookRecordDao mLookDB;
	private SavedChannelAdapter adapter;
	/**
	 * Replaced in initData by the queryAll result, which is the same list instance handed to the
	 * adapter. That is why clearLook's in-place removals appear after notifyDataSetChanged.
	 */
	private List<RecommdBean> mChannelDatas = new ArrayList<RecommdBean>();
	private Dialog lDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_look);
		UIUtils.getActivityDatas().add(this);
		initWidgets();
		// Must follow initWidgets, since it sets visibility on the list and empty view and
		// attaches the adapter.
		initData();
		initListener();
	}

	private void initWidgets() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mRight = (TextView) findViewById(R.id.login_title_right);
		mListView = (ListView) findViewById(R.id.me_look_lv);
		mNoFoundChannelTv = (RelativeLayout) findViewById(R.id.look_no_channel);
		mRight.setText(getResources().getString(R.string.look_clear));
		mRight.setVisibility(View.VISIBLE);
		mTitle.setText(getResources().getString(R.string.me_look_channels));
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mChannelDatas directly, because it is the list the adapter
				// displays.
				RecommdBean mBean = mChannelDatas.get(position);
				// Keeps the larger of the two counts. If the record says 5 and LookChannelDao says
				// 8, the bean gets 8; if LookChannelDao says 3, it stays at 5.
				if (mLookDao.checkIsExist(mBean)) {
					int viewCount = mLookDao.queryBean(mBean.channelId).viewCount;
					if (viewCount > mBean.viewCount) {
						mBean.viewCount = viewCount;
					}
				}
				if (mGoodDao.checkIsExist(mBean)) {
					// Praise is refreshed the same way, taking the higher count from
					// GoodChannelDao.
					int praise = mGoodDao.queryBean(mBean.channelId).praise;
					if (praise > mBean.praise) {
						mBean.praise = praise;
					}
				}
				// Login state and user id travel with the bean, and whether the channel opens is
				// decided inside this call.
				Utils.isAbleEnterChannel(mBean, LookChannelActivity.this,
						isLogin, userId);
			}
		});
	}

	private void initData() {
		mLookDao = new LookChannelDao(this);
		mGoodDao = new GoodChannelDao(this);
		preferencesUser = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// 获取是否已经登录及用户id
		isLogin = preferencesUser.getBoolean("islogin", false);
		userId = preferencesUser.getInt("id", -1);
		mLookDB = new LookRecordDao(UIUtils.getContext());
		mChannelDatas = mLookDB.queryAll();
		// An empty history hides the list and shows the "no channel" layout instead.
		if (mChannelDatas.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoFoundChannelTv.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoFoundChannelTv.setVisibility(View.GONE);
		}
		adapter = new SavedChannelAdapter(mChannelDatas, this);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;

		case R.id.login_title_right:

			// 确认清除
			MobclickAgent.onEvent(this, "clear_look_record");
			showDialog();

			break;

		default:
			break;
		}

	}

	private void clearLook() {
		// Deletes each record from LookRecordDao by its channelId as text, while removing the bean
		// from the displayed list.
		Iterator<RecommdBean> it = mChannelDatas.iterator();
		while (it.hasNext()) {
			RecommdBean next = it.next();
			mLookDB.deleteData(String.valueOf(next.channelId));
			it.remove();
			mChannelDatas.remove(next);
		}
		// The adapter is refreshed before visibility is switched, so an emptied list shows the
		// empty layout.
		adapter.notifyDataSetChanged();
		if (mChannelDatas.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoFoundChannelTv.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoFoundChannelTv.setVisibility(View.GONE);
		}
	}

	/** 显示是否清除dialog */
	private void showDialog() {
		// A new translucent dialog is built on every tap. Touching outside it cancels without
		// clearing anything.
		lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		lDialog.setContentView(R.layout.clear_dialog);
		lDialog.setCanceledOnTouchOutside(true);

		Button mCancel = (Button) lDialog.findViewById(R.id.clear_dialog_cancel);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});

		Button mConfig = (Button) lDialog.findViewById(R.id.clear_dialog_config);
		mConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history is cleared before the dialog is dismissed, and only when the confirm
				// button is pressed.
				clearLook();
				lDialog.dismiss();
			}
		});
		lDialog.show();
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
		// 将Activity移除集合
		super.onDestroy();
		// Same last-activity check as at login: when none remain, the good-channel and
		// private-state tables are emptied.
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
