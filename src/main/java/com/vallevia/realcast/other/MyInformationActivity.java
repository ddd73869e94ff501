/*
 * Shows the logged-in user's messages. It first fills the list from the local database, then asks
 * the server for page 1 with the login cookie from the "user_info" preferences. The server
 * callback rebuilds the same list object. Where a stored row's status differs from the server's,
 * it keeps the local status and re-sends a read mark for that id. Tapping a message sends a read
 * mark and opens a detail screen, and a 2000 result flips that message to status 1. Each instance
 * joins a shared activity list, and the last one destroyed wipes two other tables.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.adapter.MyInfoAdapter;
import com.vallevia.realcast.bean.MyInfoBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.MyInfoDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInformationActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	private MyInfoAdapter mAdapter;
	private String mLoginCookie;
	private TextView mTitle;
	private ImageView mFanhui;
	private final String mPageName = "MyInformationActivity";
    private RelativeLayout mNoFoundChannelTv;
    private MyInfoDao myInfoDao;
    private SharedPreferences preferencesUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_my_infomation);
		// Registration here is paired with removal in onDestroy, where an empty shared list
		// triggers the table cleanup.
		UIUtils.getActivityDatas().add(this);
		initWidgets();
		initData();
		initListener();
	}
    private void initWidgets() {
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mFanhui = (ImageView) findViewById(R.id.login_fanhui);
		mListView = (ListView) findViewById(R.id.my_information_lv);
		mNoFoundChannelTv = (RelativeLayout) findViewById(R.id.my_information_no_info);
		mTitle.setText(getResources().getString(R.string.my_info));
	}
	List<MyInfoBean> mChannelDatas = new ArrayList<MyInfoBean>();
	private void initData() {
		myInfoDao = new MyInfoDao(UIUtils.getContext());
		preferencesUser = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		// 1,先从本地获取
		mChannelDatas = myInfoDao.queryAll();
		mAdapter = new MyInfoAdapter(mChannelDatas);
		mListView.setAdapter(mAdapter);
		// 2，再从网络获取
		if (mChannelDatas.size() != 0) {
			Log.d("MyInformationActivity", "。。。。。。。先使用缓存。。。。");
			Log.d("MyInformationActivity", "。。。。。。。再使用网络。。。。");
			// Page 1 with Integer.MAX_VALUE per page asks for every message in one response,
			// sorted by "status".
			RequsetMyInfo(1,Integer.MAX_VALUE,"status");
		} else {
			Log.d("MyInformationActivity", "。。。。。。。使用网络。。。。");
			RequsetMyInfo(1,Integer.MAX_VALUE,"status");
		}
	}
	
	private void initListener() {
		mFanhui.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(MyInformationActivity.this, "click_info_item");
				// position indexes mChannelDatas directly, so this list must stay in the adapter's
				// order.
				MyInfoBean myInfoBean = mChannelDatas.get(position);
				Log.d("tag", "开始。。。。"+myInfoDao.queryBean(myInfoBean.id).status);
				// The read mark is sent before the detail screen opens, and its callback only
				// logs, so the local status is not changed here.
				RequsetHadRead(myInfoBean.id);
				Intent intent = new Intent(MyInformationActivity.this, InfoDetailActivity.class);
				intent.putExtra("myinfobean", myInfoBean); 
				// Request code 1000 is what onActivityResult checks before updating the list.
				startActivityForResult(intent, 1000);
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("tag", requestCode+"()"+resultCode);
	// Only the pair 1000/2000 is handled, and data is read only in that case; a missing "id" extra
	// falls back to 1.
	if (requestCode == 1000 && resultCode == 2000) {
		int id = data.getIntExtra("id",1);
		Log.d("tag", "开始。。。。"+myInfoDao.queryBean(id).status);
		updateStatus(mChannelDatas, id);
	}
	}
	/**
	 * Sets status 1 on every in-memory bean with the matching id, duplicates included, then
	 * redraws; the database row is not touched here.
	 */
	private void updateStatus(List<MyInfoBean> datas,int id) {
		for (MyInfoBean bean : datas) {
			if (id == bean.id) {
				bean.status = 1;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		}
	}
	private int mCurrentPage;
	private int mTotalPageCount;
	private int mCurrentPageItems;
	private int mTotalItemCount;
	
	/**
	 * Every path of this callback returns false; a JSON error or missing key lands in the catch
	 * and shows the about_code toast.
	 */
	private NetworkRequest.RequestCallback callbackMyInfo = new NetworkRequest.RequestCallback() {
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isError = jsonObject.getBoolean("error");
				if (isError == false) {
					mChannelDatas.clear();
					Log.d("abc", isError + "");
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONObject jsonObjectMeta = jsonData.getJSONObject("_meta");
					mCurrentPage = jsonObjectMeta.getInt("currentPage");
					mTotalPageCount = jsonObjectMeta.getInt("pageCount");
					mCurrentPageItems = jsonObjectMeta.getInt("perPage");
					mTotalItemCount = jsonObjectMeta.getInt("totalCount");
					JSONArray jsonArray = jsonData.getJSONArray("items");
					// An empty "items" array hides the list and shows the no-info layout, and any
					// item reverses that.
					if (jsonArray.length() == 0) {
						mListView.setVisibility(View.GONE);
						mNoFoundChannelTv.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mNoFoundChannelTv.setVisibility(View.GONE);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						Log.d("tag", "网络::" + (i+1));
						MyInfoBean bean = new MyInfoBean();
						JSONObject item =  jsonArray.getJSONObject(i);
						bean.title = item.getString("title");
						Log.d("tag", "网络::" + bean.title);
						bean.content =  item.getString("content");
						Log.d("tag", "网络::" + bean.content);
						bean.id = item.getInt("id");
						Log.d("tag", "网络::" + bean.id);
						// created_at is read as an int, widened, and stored as its decimal text,
						// e.g. 1500 becomes "1500".
						long time = item.getInt("created_at");
						bean.time = String.valueOf(time);
						Log.d("tag", "网络::" + bean.time);
						bean.summary = item.getString("summary");
						Log.d("tag", "网络::" + bean.summary);
						bean.status = item.getInt("status");
						Log.d("tag", "网络::" + bean.status);
						// 本地状态与服务器不同时，以本地为准并记下待同步的id
						if (myInfoDao.checkIsExist(bean)) {
							// Example: server status 0 and stored status 1 means the bean shows 1
							// and its id is queued in mDifIds for a new read mark.
							if (myInfoDao.queryBean(bean.id).status != bean.status) {
								bean.status = myInfoDao.queryBean(bean.id).status;
								mDifIds.add(bean.id);
							}
						}
						
						mChannelDatas.add(bean);
						// Only beans not yet stored are inserted, so rows already present keep
						// their old fields.
						if (!myInfoDao.checkIsExist(bean)) {
							myInfoDao.insertData(bean);
						}
					
					}
					mAdapter.notifyDataSetChanged();
					// Runs after the whole array is parsed, so every id queued during this
					// response is sent in one pass.
					uploadLocalDataToNet(mDifIds);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(UIUtils.getContext(),R.string.about_code, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean failed() {
			Toast.makeText(UIUtils.getContext(),R.string.submit_fail, Toast.LENGTH_SHORT).show();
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
	};
	private List<Integer> mDifIds = new ArrayList<Integer>();
	/**
	 * Sends one read request per id. The list is cleared only after the loop, because clearing the
	 * same field during iteration would break the for-each.
	 */
	protected void uploadLocalDataToNet(List<Integer> ids) {
			for (Integer id : ids) {
				RequsetHadRead(id);
				Log.d("tag", myInfoDao.queryBean(id).title+"{}{}}");
			}
			mDifIds.clear();
		}
	/**
	 * 查看网络信息列表
	 * @param page
	 * @param sort 
	 */
	private void RequsetMyInfo(int page, int per_page, String sort) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Query parts are appended with & separators, e.g. page 1, per_page 20, sort "status"
		// gives "&page=1&per-page=20&sort=status"; the params map stays empty.
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_MYINFO
				+ "&page=" + page + "&per-page=" + per_page + "&sort="
				+ sort, params, mLoginCookie, callbackMyInfo);
		request.execute();
	}
	
	/**
	 * 标记信息为已读
	 */
	private void RequsetHadRead(int id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The id goes after "?", e.g. id 7 appends "?id=7".
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_MYHADREAD
				+ "?id=" + id , params, mLoginCookie, callbackHadRead);
		request.execute();
	}
	private NetworkRequest.RequestCallback callbackHadRead = new NetworkRequest.RequestCallback() {
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isError = jsonObject.getBoolean("error");
				if (isError == false) {
					Log.d("tag", "成功");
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
			Toast.makeText(UIUtils.getContext(),R.string.send_request_fail, Toast.LENGTH_SHORT).show();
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
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		// Only when this was the last registered activity are the GoodChannelDao and
		// PrivateStateDao tables emptied.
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
		// Page tracking starts here and is ended in onPause, so each visible period is counted
		// once.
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
