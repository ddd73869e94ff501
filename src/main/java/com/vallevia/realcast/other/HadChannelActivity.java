/*
 * Lists the channels the signed-in user has made, showing the rows cached by HadChannelDao first
 * and then replacing them with the server's list. initData fills mChannelDatas from the cache,
 * binds the adapter and sends one request whose reply goes to callbackHadList. That callback
 * rebuilds the list and the cache table, and pushes newer counts and fields into the other channel
 * tables. A tap merges the higher locally stored view and praise counts into the bean before the
 * app decides whether the channel may be opened. Like other screens, it registers in UIUtils'
 * shared activity list and clears two tables when the last one closes.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.adapter.SavedChannelAdapter;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadChannelActivity extends Activity {
	private final String mPageName = "HadChannelActivity";
	private TextView mTitle;
	private RelativeLayout mNoFoundChannelTv;
	private ListView mListView;
	private ImageView mFanhui;
	private SavedChannelAdapter adapter;
	/**
	 * Parsed channels shown by the adapter; the callback refills this same list object, so the
	 * adapter bound in initData sees the new rows after notifyDataSetChanged.
	 */
	List<RecommdBean> mChannelDatas = new ArrayList<RecommdBean>();
	private HadChannelDao mHadDao;// 已拍数据中心
	private LookChannelDao mLookDao;// 看了和赞了数据中心
	private GoodChannelDao mGoodDao;
	private PrivateStateDao mPrivateDao;// 私有未见公开数据中心
	private LookRecordDao mRecordDao;// 看了的记录数据中心
	private SaveChannelDao mSaveDao;// 收藏数据中心
	private SharedPreferences preferencesUser;
	private boolean isLogin;
	private int userId;
	private String mLoginCookie;
	private int mCurrentPage;// 当前页
	private int mTotalPageCount;// 总页数
	private int mCurrentPageItems;// 每页条目数
	private int mTotalItemCount;// 总的条目数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_had);
		// Joins the shared activity list that onDestroy counts to tell when the app is exiting.
		UIUtils.getActivityDatas().add(this);
		// Widgets must exist before initData binds the adapter; the click listener below uses DAOs
		// created in initData, which is safe because taps come only after onCreate returns.
		initWidgets();
		initData();
	}

	private void initWidgets() {
		mTitle = (TextView) this.findViewById(R.id.login_title_title2);
		mFanhui = (ImageView) this.findViewById(R.id.login_fanhui);
		mListView = (ListView) this.findViewById(R.id.me_had_lv);
		mNoFoundChannelTv = (RelativeLayout) this.findViewById(R.id.had_no_channel);
		mTitle.setText(getResources().getString(R.string.had_channel));
		mFanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HadChannelActivity.this.finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes mChannelDatas directly, so the adapter must show that list in
				// the same order.
				RecommdBean mBean = mChannelDatas.get(position);
				if (mLookDao.checkIsExist(mBean)) {
					// Keeps whichever view count is higher, e.g. bean 10 and local 12 gives 12,
					// while local 8 leaves 10.
					int viewCount = mLookDao.queryBean(mBean.channelId).viewCount;
					if (viewCount > mBean.viewCount) {
						mBean.viewCount = viewCount;
					}
				}
				if (mGoodDao.checkIsExist(mBean)) {
					int praise = mGoodDao.queryBean(mBean.channelId).praise;
					if (praise > mBean.praise) {
						mBean.praise = praise;
					}
				}
				Utils.isAbleEnterChannel(mBean, HadChannelActivity.this, isLogin, userId);
			}
		});
	}

	private void initData() {

		/***** 以下是声明数据管理类 ******/
		mHadDao = new HadChannelDao(this);
		mLookDao = new LookChannelDao(this);
		mGoodDao = new GoodChannelDao(this);
		mPrivateDao = new PrivateStateDao(this);
		mRecordDao = new LookRecordDao(this);
		mSaveDao = new SaveChannelDao(this);
		/***** 以上是声明数据管理类 ******/

		/***** 以下是登陆使用的参数 ******/
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		isLogin = preferencesUser.getBoolean("islogin", false);
		userId = preferencesUser.getInt("id", -1);
		/***** 以上是登陆使用的参数 ******/

		mChannelDatas = mHadDao.queryAll();
		adapter = new SavedChannelAdapter(mChannelDatas, this);
		mListView.setAdapter(adapter);
		// Both branches send the same request; the cached rows only decide what shows while it is
		// in flight.
		if (mChannelDatas.size() != 0) {// 如果缓存数据不为空，就用缓存数据设置，然后再使用网络请求设置
			Log.d("MyInformationActivity", "。。。。。。。先使用缓存。。。。");
			Log.d("MyInformationActivity", "。。。。。。。再使用网络。。。。");
			// Page 1 with per-page Integer.MAX_VALUE, which puts 2147483647 in the URL.
			RequsetHadList("-create_time", 1, Integer.MAX_VALUE);
		} else {// 如果缓存为空了，就使用网络
			Log.d("MyInformationActivity", "。。。。。。。使用网络。。。。");
			RequsetHadList("-create_time", 1, Integer.MAX_VALUE);
		}
	}

	private void RequsetHadList(String sort, int page, int per_page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The query parameters are appended to the URL; the params map stays empty, and the login
		// cookie goes with the request.
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_MYCHANNEL + "&sort=" + sort + "&page="
				+ page + "&per-page=" + per_page, params, mLoginCookie, callbackHadList);
		Log.d("result", ServerUrl.REQUEST_MYCHANNEL + "&sort=" + sort + "&page=" + page + "&per-page=" + per_page);
		request.execute();
	}

	/**
	 * Runs only when a reply arrives; the list changes only if the reply's "error" flag is false.
	 */
	private RequestCallback callbackHadList = new RequestCallback() {
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("result", "result=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {

					// The list and the table are emptied before parsing. An item that lacks a
					// required field is skipped, and both hold the other items. If the reply
					// fails to parse partway, both keep the items parsed before it, and the list
					// shows them.
					mChannelDatas.clear();
					mHadDao.deleteAllData();
					Log.d("result", "111");
					JSONObject data = jsonObject.getJSONObject("data");
					Log.d("result", "222");

					JSONObject jsonObjectMeta = data.getJSONObject("_meta");
					Log.d("result", "333");
					// These paging fields are stored but not read elsewhere in this class.
					mCurrentPage = jsonObjectMeta.getInt("currentPage");
					Log.d("result", "444");
					mTotalPageCount = jsonObjectMeta.getInt("pageCount");
					Log.d("result", "5555");
					mCurrentPageItems = jsonObjectMeta.getInt("perPage");
					Log.d("result", "6666");
					mTotalItemCount = jsonObjectMeta.getInt("totalCount");
					Log.d("result", "7777");

					JSONArray jsonArray = data.getJSONArray("items");
					Log.d("result", "8888");
					// Visibility is switched only on a successful reply; on failure the cached
					// rows stay as they were.
					if (jsonArray.length() == 0) {// 不返还节目，则显示没有频道的背景）
						mListView.setVisibility(View.GONE);
						mNoFoundChannelTv.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mNoFoundChannelTv.setVisibility(View.GONE);
					}
					Log.d("abc", "9999");
					for (int i = 0; i < jsonArray.length(); i++) try {
						// add item to the list
						RecommdBean bean = new RecommdBean();
						JSONObject item = jsonArray.getJSONObject(i);
						Log.d("result", "99990");
						item.toString();
						Log.d("result", "999900");
						// Author and dev are optional: a missing or malformed value leaves the
						// bean's defaults and the item is still kept.
						try {
							JSONObject jsonObjectAuthor = item.getJSONObject("author");
							Log.d("result", "999900a0");
							bean.authorId = jsonObjectAuthor.getInt("id");
							Log.d("result", "999900a1");
							Log.d("abc", jsonObjectAuthor.getInt("id") + "");
							bean.authorName = jsonObjectAuthor.getString("nickname");
							Log.d("result", "999900a2");
						} catch (Exception e) {
						}
						try {
							bean.dev = item.getInt("dev");
						} catch (Exception e) {
						}

						Log.d("result", "1000");
						// From here each field is required; a missing one throws before the bean
						// is added, so the item is left out of both the list and the table.
						bean.title = item.getString("name");
						Log.d("result", "1001");
						bean.description = item.getString("description");
						Log.d("result", "1002");
						bean.shareUrl = item.getString("shareUrl");
						Log.d("result", "1003");
						bean.icon = item.getString("icon");
						Log.d("result", "1004");
						bean.channelId = item.getInt("id");
						Log.d("result", "1005");
						bean.qrcodeUrl = item.getString("qrcodeUrl");
						Log.d("result", "1006");
						bean.praise = item.getInt("praise");
						Log.d("result", "1007");
						bean.privateC = item.getInt("private");
						Log.d("result", "1008");
						bean.viewCount = item.getInt("viewCount");
						Log.d("result", "1009");
						bean.ChannelNumber = item.getString("uniqid");
						Log.d("result", "1010");
						JSONArray tags = item.getJSONArray("tags");
						Log.d("result", "1011");
						Log.d("tag", "1::" + tags.toString());
						// Tags are stored as the array's JSON text, not as separate values.
						bean.label = tags.toString();
						mChannelDatas.add(bean);

						Log.d("result", "1012");
						// Upserts into the cache table, which was emptied above, so it ends up
						// holding only this reply's items.
						if (mHadDao.checkIsExist(bean))
							mHadDao.updateAllData(bean);
						else
							mHadDao.insertData(bean);

						Log.d("result", "1013");
						if (mLookDao.checkIsExist(bean)) {
							int viewCount = mLookDao.queryBean(bean.channelId).viewCount;
							// Only raises the stored count, e.g. local 5 and server 8 updates,
							// local 9 is kept.
							if (viewCount < bean.viewCount) {
								mLookDao.updateData(bean);
							}
						}

						Log.d("result", "1014");
						if (mGoodDao.checkIsExist(bean)) {
							int praise = mGoodDao.queryBean(bean.channelId).praise;
							if (praise < bean.praise) {
								mGoodDao.updateData(bean);
							}
						}

						Log.d("result", "1015");
						// This table and the two below are updated only for channels they already
						// hold; nothing is inserted here.
						if (mPrivateDao.checkIsExist(bean)) {
							mPrivateDao.updateDataPrivate(bean);
						}

						Log.d("result", "1016");
						if (mRecordDao.checkIsExist(bean)) {
							mRecordDao.updateAllData(bean);
						}

						Log.d("result", "1017");
						if (mSaveDao.checkIsExist(bean)) {
							mSaveDao.updateData(bean);
						}

						Log.d("result", "1018");
					} catch (JSONException e) {
						// An item that lacks a required field is skipped alone; the items after it
						// are still read.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					Log.d("result", "1019");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("result", "error..........");
				adapter.notifyDataSetChanged();
			}
			return false;
		}

		// Failure, timeout, cancel and no network all leave the cached list on screen unchanged.
		@Override
		public boolean failed() {
			return false;
		}

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}
	};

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
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// Removing this activity first means size 0 is seen only by the last open screen, which
		// then empties the praise and private tables.
		if (UIUtils.getActivityDatas().size() == 0) {// 从集合中获取activity，当集合为零时，退出应用（数据库删除临时点赞和私有字段）
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
}
