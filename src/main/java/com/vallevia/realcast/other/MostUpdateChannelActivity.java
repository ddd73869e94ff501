/*
 * Shows a paged list of channels fetched from the server with sort "-modify_time" and ten items
 * per page, with pull-to-refresh and loading of the next page when scrolled to the bottom.
 * onCreate builds the views and requests page 1. Every request goes through RequsetNetNewUpdate to
 * callbackNewUpdate, which parses the JSON into newUpdate, the list the adapter also displays.
 * currentPage, refreshFlag, canLoadMore and mLoading are shared between the scroll listener,
 * onRefresh and the callback to decide which page comes next and whether to clear rows. When the
 * last activity in UIUtils' list is destroyed, two local tables are emptied.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

public class MostUpdateChannelActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private ImageView mFanhui;
	private TextView mTitle;
	private ListView mListView;
	private ImageView rocketImage;
	private AnimationDrawable rocketAnimation;
	private SharedPreferences preferencesUser;
	private int userId;
	private boolean isLogin;
	private View header;
	private RefreshLayout swipeLayout;
	private int mCurrentPage;// 当前页数
	private int mCurrentPageItems;// 一页条目
	/**
	 * Set from the server's _meta on each successful page; the scroll listener compares
	 * currentPage with it to decide whether pages remain.
	 */
	private int mTotalPageCount;// 总页数
	private int mTotalItemCount;// 条目总数
	private SearchChannelAdapter mAdapter;
	private final String mPageName = "MostUpdateChannelActivity";
	private ArrayList<RecommdBean> newUpdate = new ArrayList<RecommdBean>();
	/**
	 * Next page to request: starts at 1, goes up by one after each successful response, and is
	 * reset to 1 by a refresh. After the first load it is 2; with pageCount 3, bottom loads
	 * continue while it is 2 or 3.
	 */
	private int currentPage = 1;
	/**
	 * Cleared when a bottom load starts and set again once the last row stops being the last
	 * visible one, so each arrival at the bottom fires at most one load.
	 */
	private boolean canLoadMore = true;
	/**
	 * Set by onRefresh; tells the callback to clear the rows before adding page 1 and to stop the
	 * swipe spinner afterwards.
	 */
	private boolean refreshFlag = false;
	/** Set while a scroll load is pending, so reaching the bottom again does not repeat it. */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mostupdate);
		// Registers this activity in a shared list; onDestroy removes it and checks whether the
		// list is empty.
		UIUtils.getActivityDatas().add(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mListView = (ListView) findViewById(R.id.most_update_lv);
		mTitle.setText(getResources().getString(R.string.mostupdate_title));
		rocketImage = (ImageView) findViewById(R.id.most_update_loading);
		// The animation must be set as the background first, because the next line casts
		// getBackground() to AnimationDrawable.
		rocketImage.setBackgroundResource(R.anim.zhuye_loading_animation);
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		header = getLayoutInflater().inflate(R.layout.header, null);
		swipeLayout = (RefreshLayout) findViewById(R.id.most_update_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	};

	private void initData() {
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		isLogin = preferencesUser.getBoolean("islogin", false);
		userId = preferencesUser.getInt("id", -1);
		mAdapter = new SearchChannelAdapter(newUpdate, this);
		mListView.setAdapter(mAdapter);
		showLoadingAnimation();
		// refreshFlag is still false here, so page 1 is appended to the empty list and not
		// cleared; on success currentPage becomes 2.
		RequsetNetNewUpdate("-modify_time", 1, 10);
	}

	private void showLoadingAnimation() {
		rocketAnimation.start();
		rocketImage.setVisibility(View.VISIBLE);
	}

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
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Pull-to-refresh is enabled only when the list rests at the top, so a
					// downward drag further down scrolls the list instead of refreshing.
					if (view.getFirstVisiblePosition() == 0) {
						swipeLayout.setEnabled(true);
					} else {
						swipeLayout.setEnabled(false);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 3.获取到当前listView最后一个Item的值 如果和总数-1一样. 说明到了最后一个Item
				if (totalItemCount > 0) {// 防止程序刚运行的时候 空集合异常
					// 4.当总数据的数量和当前item的位置数相等,认为到底了,加载更多
					int lastVisiblePosition = view.getLastVisiblePosition();// 获取最后一个Item位置
					// Load the next page only when the last row is visible, no request is already
					// armed from this bottom visit or still pending, and pages remain.
					// mTotalPageCount is 0 until the first page arrives, so nothing loads more
					// before then.
					if (lastVisiblePosition == totalItemCount - 1 && canLoadMore && !mLoading && (currentPage <= mTotalPageCount)) {

						Log.d("abc", lastVisiblePosition + "......." + totalItemCount);
						// 加载更多
						canLoadMore = false;
						mLoading = true;
						Log.d("abc", "....currentPage..."+ currentPage);
						showLoadingAnimation();
						RequsetNetNewUpdate("-modify_time", currentPage, 10);
					}
					// Leaving the bottom re-arms canLoadMore, so the next visit to the bottom can
					// load again once mLoading is cleared.
					if(lastVisiblePosition!=totalItemCount-1) {
						canLoadMore = true;
					}
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as the index into newUpdate, the adapter's backing
				// list.
				RecommdBean mBean = newUpdate.get(position);
				Utils.isAbleEnterChannel(mBean, MostUpdateChannelActivity.this, isLogin, userId);
			};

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
		// A zero delay still posts the work to the UI thread, so it runs after the current refresh
		// callback returns.
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage = 1;
				refreshFlag = true;
				RequsetNetNewUpdate("-modify_time", 1, 10);

			}
		}, 0);

	}

	private NetworkRequest.RequestCallback callbackNewUpdate = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return failed();
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			mLoading = false;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A true "error" is handled like a failed request.
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					// Only a refresh of page 1 clears the list, before its items are parsed.
					if (currentPage == 1 && refreshFlag) {
						Log.d("tag", "刷新清空数据。。。");
						newUpdate.clear();
					}
					// Incremented before parsing, so after a refresh of page 1 it becomes 2 and
					// the next bottom load asks for page 2.
					currentPage += 1 ;
					Log.d("abc", error + "");
					JSONObject data = jsonObject.getJSONObject("data");
					// 寻找分页参数
					JSONObject jsonObjectMeta = data.getJSONObject("_meta");
					mCurrentPage = jsonObjectMeta.getInt("currentPage");
					mTotalPageCount = jsonObjectMeta.getInt("pageCount");
					// 获取分页的条目
					mCurrentPageItems = jsonObjectMeta.getInt("perPage");
					// 获取总条目
					mTotalItemCount = jsonObjectMeta.getInt("totalCount");
					// 寻找数组items
					JSONArray jsonArray = data.getJSONArray("items");
					// Each item has its own try, so one bad item does not stop the loop.
					for (int i = 0; i < jsonArray.length(); i++) try {
						RecommdBean mBean = new RecommdBean();
						JSONObject item = jsonArray.getJSONObject(i);
						// Author and dev are optional: if missing, the bean keeps its default
						// values for them and the item is still added.
						try {
							JSONObject jsonObjectAuthor = item.getJSONObject("author");
							mBean.authorId = jsonObjectAuthor.getInt("id");
							Log.d("abc", jsonObjectAuthor.getInt("id") + "");
							mBean.authorName = jsonObjectAuthor.getString("nickname");

						} catch (Exception e) {

						}

						try {
							mBean.dev = item.getInt("dev");
						} catch (Exception e) {

						}
						// The remaining fields are required; a missing one skips this item.
						mBean.shareUrl = item.getString("shareUrl");
						mBean.title = item.getString("name");
						mBean.description = item.getString("description");
						mBean.icon = item.getString("icon");
						mBean.channelId = item.getInt("id");
						mBean.qrcodeUrl = item.getString("qrcodeUrl");
						mBean.praise = item.getInt("praise");
						mBean.privateC = item.getInt("private");
						mBean.viewCount = item.getInt("viewCount");
						mBean.ChannelNumber = item.getString("uniqid");
						JSONArray tags  =item.getJSONArray("tags");
						Log.d("tag", "1::"+tags.toString()+"");
						// The tags array is stored as its JSON text, for example ["a","b"].
						mBean.label = tags.toString();
						newUpdate.add(mBean);
						Log.d("abc", "newUpdate::"+newUpdate.toString()+"");
					} catch (JSONException e) {
						// An item that lacks a required field is skipped alone; the items after it
						// are still read.
						e.printStackTrace();
					}
					// One notify after the loop redraws all rows added by this page.
					mAdapter.notifyDataSetChanged();
					// currentPage has already been incremented, so currentPage-1 is the page just
					// loaded; the spinner stops here only when a refresh of page 1 succeeded.
					if ((currentPage-1 == 1) && refreshFlag) {
						swipeLayout.setRefreshing(false);
						refreshFlag = false;
						Log.d("tag", "刷新停止动画。。。");
					}
					stopLoadingAnimation();
				} else {
					failed();
				}

			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
				failed();
			}
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return failed();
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
			return failed();

		}
	};

	/**
	 * Appends sort, page and per-page to the base URL with an empty params map, and the response
	 * goes to callbackNewUpdate. For page 2 the URL ends in
	 * "&sort=-modify_time&page=2&per-page=10".
	 */
	private void RequsetNetNewUpdate(String sort, int page, int pageItem) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String mUrl = ServerUrl.REQUEST_NEWUPDATECHANNEL + "&sort=" + sort + "&page=" + page + "&per-page=" + pageItem;
		NetworkRequest request = new NetworkRequest(UIUtils.getContext(), mUrl, params, null,
				callbackNewUpdate);
		request.execute();
	}

	/**
	 * Sets the list's height to fit every row, so it can sit inside another scrolling view without
	 * scrolling itself.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Builds and measures every row, not just the visible ones, so the cost grows with the
		// item count.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. Three rows of 100 px with a 2 px divider
		// give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// When no tracked activity remains, both tables are emptied, treating the app as exiting.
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
		// Page start and end for the analytics page name are paired in onResume and onPause.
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
