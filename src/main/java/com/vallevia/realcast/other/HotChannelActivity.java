/*
 * Shows a paged list of channels fetched from the server, ten per page, with pull-to-refresh at
 * the top and loading of the next page when the list is scrolled to its last row. Each request
 * goes through RequsetNetHot, and callbackHot parses the JSON reply into RecommdBean rows added to
 * mHotDatas, the list given to the adapter. currentPage, canLoadMore, mLoading and refreshFlag are
 * shared between the scroll listener, onRefresh and the callback, and together decide which page
 * is asked for and whether old rows are dropped. Tapping a row passes its bean to
 * Utils.isAbleEnterChannel with the login state read at start.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.adapter.SearchChannelAdapter;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotChannelActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private ImageView mFanhui;
	private TextView mTitle;
	private ListView mListView;
	private View header;
	private RefreshLayout swipeLayout;
	private ImageView rocketImage;
	// 动画界面
	private AnimationDrawable rocketAnimation;

	private boolean isLogin;
	private int userId;

	private int mCurrentPage;// 当前页
	private int mTotalPageCount;// 总页数
	private int mCurrentPageItems;// 当前页条目数
	private int mTotalItemCount;// 总条目数
	private SharedPreferences preferencesUser;
	private SearchChannelAdapter mAdapter;
	private final String mPageName = "HotChannelActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		// Registered in a shared activity list; onDestroy removes it and empties two local tables
		// once that list is empty.
		UIUtils.getActivityDatas().add(this);
		// initView must run first, because initData attaches the adapter to mListView and
		// initListener attaches listeners to views found there.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mListView = (ListView) findViewById(R.id.hot_lv);
		mTitle.setText(getResources().getString(R.string.hot_title));
		rocketImage = (ImageView) findViewById(R.id.hot_loading);
		rocketImage.setBackgroundResource(R.anim.zhuye_loading_animation);
		// The background is set from the animation resource just before it is read back, so this
		// cast depends on that resource being an animation list.
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		header = getLayoutInflater().inflate(R.layout.header, null);
		swipeLayout = (RefreshLayout) findViewById(R.id.hot_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	private void initData() {
		// Login state and user id come from the private "user_info" preferences and default to
		// false and -1 when never saved; they are read once here and passed on every item tap.
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		isLogin = preferencesUser.getBoolean("islogin", false);
		userId = preferencesUser.getInt("id", -1);
		mAdapter = new SearchChannelAdapter(mHotDatas, this);
		mListView.setAdapter(mAdapter);
		showLoadingAnimation();
		// The first load asks for page 1 while refreshFlag is still false, so the callback appends
		// without clearing and moves currentPage to 2.
		RequsetNetHot(10, 1);
	}

	// 显示动画界面
	private void showLoadingAnimation() {
		rocketAnimation.start();
		rocketImage.setVisibility(View.VISIBLE);
	}

	// 关闭动画界面
	private void stopLoadingAnimation() {
		rocketAnimation.stop();
		rocketImage.setVisibility(View.GONE);
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pull-to-refresh is switched only when scrolling stops: it is enabled when row 0
				// is the first visible row and disabled otherwise.
				switch (scrollState) {
				/**
				 * 表示ListView滑动停止
				 */
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					/**
					 * 如果当前滑动到第一条，允许SwipeRefreshLayout可以刷新
					 */
					if (view.getFirstVisiblePosition() == 0) {
						swipeLayout.setEnabled(true);
					} else {
						// 如果不是第一条，则不允许刷新
						swipeLayout.setEnabled(false);
					}
				}
					break;

				default:
					break;
				}
			}

			// 上拉加载更多的重要位置
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					/**
					 * 如果当前刷新到了最后一条，并且当前页号没有超过总页数时候，进行网络请求，注意使用了标志位防止再去进行网络请求o(>﹏<)o
					 */
					int lastItemId = absListView.getLastVisiblePosition();
					// Loads more only when the last row is visible, no load is armed for this
					// bottom reach or still pending, and pages remain. mTotalPageCount is 0 until
					// the first response arrives, so scroll loads start after that. With pageCount
					// 3, loading page 3 moves currentPage to 4, and 4 <= 3 stops further requests.
					if ((lastItemId == totalItemCount - 1) && canLoadMore && !mLoading
							&& currentPage <= mTotalPageCount) {
						Log.d("abc", lastItemId + "......." + totalItemCount);
						canLoadMore = false;
						mLoading = true;
						Log.d("abc", "....currentPage..." + currentPage);

						showLoadingAnimation();
						Log.d("tag", "....开始动画...");
						// 网络请求
						RequsetNetHot(10, currentPage);
					}
					/**
					 * 允许网络请求标志位
					 */
					if (lastItemId != totalItemCount - 1) {
						// Leaving the last row re-arms loading, so each new arrival at the bottom
						// can start at most one request.
						canLoadMore = true;
					}
				}

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is used directly as an index into mHotDatas.
				RecommdBean mBean = mHotDatas.get(position);
				Utils.isAbleEnterChannel(mBean, HotChannelActivity.this,
						isLogin, userId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Posting with no delay runs the reset on the UI thread after the current event;
		// currentPage returns to 1 and refreshFlag makes the callback drop the old rows when page
		// 1 arrives.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				refreshFlag = true;
				RequsetNetHot(10, currentPage);
			}
		}, 0);
	}

	/**
	 * 网络请求
	 *
	 * @param pageItem
	 *            指定的每页条目数
	 * @param page
	 *            指定的页号
	 */
	private void RequsetNetHot(int pageItem, int page) {
		// params stays empty; paging and sorting travel in the URL query. With pageItem 10 and
		// page 2 the appended text is "&per-page=10&page=2&sort=-viewCount".
		HashMap<String, Object> params = new HashMap<String, Object>();
		String mUrl = ServerUrl.REQUEST_HOTCHANNEL + "&per-page=" + pageItem
				+ "&page=" + page + "&sort=-" + "viewCount";
		NetworkRequest request = new NetworkRequest(UIUtils.getContext(),
				mUrl, params, null, callbackHot);
		request.execute();
	}

	NetworkRequest.RequestCallback callbackHot = new NetworkRequest.RequestCallback() {

		@Override
		@SuppressLint("ShowToast")
		public boolean succeed(String result) {
			// mLoading is cleared before parsing, so a later scroll can load again even if the
			// parsing below throws.
			mLoading = false;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					// The list is cleared only for a refresh of page 1, so the first load from
					// onCreate appends. The clear runs before parsing, so a response that fails to
					// parse keeps only the rows read before the failure.
					if (currentPage == 1 && refreshFlag == true) {
						Log.d("tag", "刷新清空数据。。。");
						mHotDatas.clear();
					}
					// currentPage advances before data and _meta are read, so a reply whose data
					// part is malformed still moves on to the next page number.
					currentPage++;
					Log.d("abc", jsonObject.getBoolean("error") + "");
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject jsonObjectMeta = data
							.getJSONObject("_meta");
					mCurrentPage = jsonObjectMeta.getInt("currentPage");
					// pageCount is the only meta value read elsewhere in this class: onScroll
					// compares currentPage against it.
					mTotalPageCount = jsonObjectMeta.getInt("pageCount");
					mCurrentPageItems = jsonObjectMeta.getInt("perPage");
					mTotalItemCount = jsonObjectMeta.getInt("totalCount");
					JSONArray jsonArray = data.getJSONArray("items");
					for (int i = 0; i < jsonArray.length(); i++) try {
						RecommdBean bean = new RecommdBean();
						JSONObject item = jsonArray.getJSONObject(i);
						// author and dev are optional and leave the bean's defaults when absent.
						// Any other missing field skips this item.
						try {
							JSONObject jsonObjectAuthor = item
									.getJSONObject("author");
							bean.authorId = jsonObjectAuthor.getInt("id");
							Log.d("abc", jsonObjectAuthor.getInt("id") + "");
							bean.authorName = jsonObjectAuthor
									.getString("nickname");
						} catch (Exception e) {

						}
						try {
							bean.dev = item.getInt("dev");
						} catch (Exception e) {
						}
						bean.shareUrl = item.getString("shareUrl");
						bean.title = item.getString("name");
						bean.description = item.getString("description");
						bean.icon = item.getString("icon");
						bean.channelId = item.getInt("id");
						Log.d("tag", bean.channelId + "");
						bean.qrcodeUrl = item.getString("qrcodeUrl");
						Log.d("tag", bean.qrcodeUrl + "");
						bean.praise = item.getInt("praise");
						bean.privateC = item.getInt("private");
						bean.viewCount = item.getInt("viewCount");
						bean.ChannelNumber = item.getString("uniqid");
						JSONArray tags = item.getJSONArray("tags");

						Log.d("tag", "1::" + tags.toString());
						// Tags are stored as the raw JSON array text.
						bean.label = tags.toString();
						mHotDatas.add(bean);
					} catch (JSONException e) {
						// An item that lacks a required field is skipped alone; the items after it
						// are still read.
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					// currentPage has already been incremented, so currentPage - 1 is the page
					// just loaded; on a refresh 1 became 2, and 2 - 1 == 1 stops the spinner and
					// clears refreshFlag.
					if (currentPage - 1 == 1 && refreshFlag == true) {
						swipeLayout.setRefreshing(false);
						refreshFlag = false;
						Log.d("tag", "刷新停止动画。。。");
					}

					Log.d("tag", "....关闭动画...");
					stopLoadingAnimation();
				} else {
					failed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The adapter is still notified here, because rows may have been cleared or added
				// before the exception was thrown.
				mAdapter.notifyDataSetChanged();
				failed();
			}
			// Every path of this callback returns false.
			return false;
		}

		/**
		 * Stops the loading animation and the refresh spinner. refreshFlag stays set, so the next
		 * load of page 1 still replaces the rows.
		 */
		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			mLoading = false;
			stopLoadingAnimation();
			swipeLayout.setRefreshing(false);
			return false;
		}

		@Override
		public boolean canceled() {
			// Cancel, timeout and missing network all reuse failed, so each ends with the
			// animation and spinner stopped and mLoading cleared.
			return failed();
		}

		@Override
		public boolean timeout() {
			return failed();
		}

		@Override
		public boolean networkNotAvaliable() {
			return failed();
		}
	};
	private ArrayList<RecommdBean> mHotDatas = new ArrayList<RecommdBean>();

	/**
	 * currentPage holds the next page to request: 1 before the first reply, then one past the last
	 * page loaded.
	 */
	private int currentPage = 1;
	/**
	 * canLoadMore is true while the last row is not visible; onScroll clears it when it starts a
	 * load.
	 */
	private boolean canLoadMore = true;
	/**
	 * refreshFlag is set by onRefresh and cleared only when a page-1 reply is parsed without
	 * error.
	 */
	private boolean refreshFlag = false;
	/** Set while a scroll load is pending, so reaching the bottom again does not repeat it. */
	private boolean mLoading;

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPause under the same page name.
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
		// Once no registered activity remains, all data in the GoodChannelDao and PrivateStateDao
		// tables is deleted.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(
					HotChannelActivity.this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(
					HotChannelActivity.this);
			mPrivateDao.deleteAllData();
		}
	}
}
