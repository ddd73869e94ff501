/*
 * Shows a list of channels fetched from the server in pages of ten, with pull-to-refresh and a
 * load of the next page when the last row scrolls into view. initData starts page 1, and the
 * scroll listener and onRefresh call RequsetNetNewAdd. That method's shared callback parses the
 * JSON reply into newAdd, the list whose rows the adapter shows. currentPage is the next page to
 * ask for and only a successful reply advances it, while refreshFlag marks a refresh so the reply
 * for page 1 replaces the rows instead of adding to them. The activity registers itself in a
 * shared list in onCreate, and when it is the last one to leave, onDestroy clears two local
 * tables.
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

public class MostAddChannelActivity extends Activity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView mListView;
	private SearchChannelAdapter mAdapter;
	private ImageView mFanhui;
	private TextView mTitle;
	
	
	private boolean isLogin;
	private int userId;
	private SharedPreferences preferencesUser;
	private final String mPageName = "MostAddChannelActivity";
	private View header;
	private RefreshLayout swipeLayout;
	/**
	 * Holds the parsed rows in display order. Item clicks index into it by list position, so it
	 * must stay in step with what the adapter shows.
	 */
	private ArrayList<RecommdBean> newAdd = new ArrayList<RecommdBean>();
	private ImageView rocketImage;
	private AnimationDrawable rocketAnimation;
	/**
	 * Next page to request, starting at 1. succeed increments it after each accepted reply and
	 * onRefresh resets it to 1. For example, after the first reply it is 2, so the next scroll
	 * load asks for page 2.
	 */
	private int currentPage = 1;
	
	private int mCurrentPage;
	/**
	 * Copied from the reply's _meta object. Of these four, only mTotalPageCount is read, by the
	 * scroll check that stops requests once currentPage passes it.
	 */
	private int mTotalPageCount;
	private int mCurrentPageItems;
	private int mTotalItemCount;
	private boolean canLoadMore = true;
	
	/**
	 * Set by onRefresh and cleared only by a successful reply for page 1. While it is set, that
	 * reply empties newAdd first and stops the swipe indicator.
	 */
	private boolean refreshFlag  = false;
	/** Set while a scroll load is pending, so reaching the bottom again does not repeat it. */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mostadd);
		// onDestroy removes the activity from this shared list and treats an empty list as the app
		// closing.
		UIUtils.getActivityDatas().add(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		 mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		 mTitle = (TextView) findViewById(R.id.login_title_title2);
		 mListView = (ListView) findViewById(R.id.most_add_lv);
		 mTitle.setText(getResources().getString(R.string.mostadd_title));
		 rocketImage = (ImageView) findViewById(R.id.most_add_loading);
			rocketImage.setBackgroundResource(R.anim.zhuye_loading_animation);
			// The cast relies on the background set just above being a frame animation resource.
			rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
			header = getLayoutInflater().inflate(R.layout.header, null);
			swipeLayout = (RefreshLayout) findViewById(R.id.most_add_swipe_container);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
		 
	}
	private void initData() {
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		isLogin = preferencesUser.getBoolean("islogin", false);
		// Is -1 when no user id is stored. It is passed with isLogin to the channel-entry check on
		// item click.
		userId = preferencesUser.getInt("id", -1);
		mAdapter = new SearchChannelAdapter(newAdd, this);
		mListView.setAdapter(mAdapter);
		showLoadingAnimation();
		// Every later request uses the same sort key and page size; only the page number changes.
		RequsetNetNewAdd("-create_time", currentPage, 10);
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
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 快速滑动
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 挂起状态
					// Pull-to-refresh is enabled only when the list stops with its first row at
					// the top, so the swipe gesture cannot start while the list is scrolled down.
					if (view.getFirstVisiblePosition() == 0) {
						swipeLayout.setEnabled(true);
					} else {
						swipeLayout.setEnabled(false);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸移动时
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount is zero before the first rows arrive, so an empty list never
				// triggers a load here; the first page comes from initData.
				if (totalItemCount > 0) {
					int lastVisiblePositionY = view.getLastVisiblePosition();
					if (lastVisiblePositionY == totalItemCount - 1 && canLoadMore && !mLoading) {
						// mTotalPageCount is 0 until a reply arrives, so this check fails before
						// then. With 3 pages, loads run while currentPage is 2 or 3; once it
						// reaches 4, reaching the bottom no longer sends requests.
						if (currentPage <= mTotalPageCount) {
							Log.d("abc", lastVisiblePositionY + "......."
									+ totalItemCount);
							// This flag blocks a second request while the last row stays visible.
							// It is reset only after the last row scrolls out of view; mLoading
							// blocks one until this request is answered.
							canLoadMore = false;
							mLoading = true;
							Log.d("abc", "....currentPage..." + currentPage);
							showLoadingAnimation();
							RequsetNetNewAdd("-create_time",
									currentPage, 10);
						}
					}
					if (lastVisiblePositionY != totalItemCount - 1) {
						canLoadMore = true;
					}
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes newAdd directly, matching the adapter built on that list.
				RecommdBean mBean = newAdd.get(position);
				Utils.isAbleEnterChannel(mBean, MostAddChannelActivity.this, isLogin, userId);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_fanhui:
			finish();
			break;
		default:
				break;
		}
	}
	
	private void  RequsetNetNewAdd(String sort,int page,int pageItem){

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The parameters go in the URL and the params map sent along is empty. For page 2 the
		// suffix is &sort=-create_time&page=2&per-page=10.
		String mUrl = ServerUrl.REQUEST_NEWADDCHANNEL+"&sort="+ sort +"&page="+page+ "&per-page="+pageItem;
		NetworkRequest request = new NetworkRequest(UIUtils.getContext(),
				mUrl, params, null, callbackNewAdd);
		request.execute();
	
	}
	
	
	/**
	 * One callback serves the first load, scroll loads and refreshes. It tells them apart only by
	 * the values of currentPage and refreshFlag when the reply arrives.
	 */
	private NetworkRequest.RequestCallback callbackNewAdd = new NetworkRequest.RequestCallback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			mLoading = false;
			try {
				JSONObject status = new JSONObject(result);
				// Only a reply whose error field is false is parsed; any other value goes to
				// failed. A missing error key throws into the outer catch, which also calls
				// failed.
				if (status.getBoolean("error") == false) {
					// The list is emptied only once a refresh response arrives, so old rows stay
					// visible while the request runs. A reply with error set to true keeps them.
					if (currentPage == 1) {
						if(refreshFlag){
							Log.d("tag", "刷新清空数据。。。");
							newAdd.clear();
						}
					
					}
					// The page counter advances before the items are parsed. If parsing throws
					// partway, the counter stays advanced and the items added so far stay in the
					// list and are shown.
					currentPage++;
					Log.d("abc", status.getBoolean("error") + "");
					JSONObject data = status.getJSONObject("data");
					JSONObject meta = data.getJSONObject("_meta");
					// Page metadata is read before the items, so a missing _meta field throws
					// before any item is added.
					mCurrentPage = meta.getInt("currentPage");
					mTotalPageCount = meta.getInt("pageCount");
					mCurrentPageItems = meta.getInt("perPage");
					mTotalItemCount = meta.getInt("totalCount");

					JSONArray items = data.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) try {
						RecommdBean mRecommdBean = new RecommdBean();
						JSONObject item = items.getJSONObject(i);
						try {
							// Author and dev are optional: if one is missing, the bean keeps its
							// default value and the item is still added.
							JSONObject author = item.getJSONObject("author");
							mRecommdBean.authorId = author.getInt("id");
							Log.d("abc", author.getInt("id")+"");
							mRecommdBean.authorName = author
									.getString("nickname");
						} catch (Exception e) {
						}

						try {
							mRecommdBean.dev = item.getInt("dev");
						} catch (Exception e) {
						}
						// Every field from here on is required. One missing key skips this item.
						mRecommdBean.shareUrl = item.getString("shareUrl");
						mRecommdBean.title = item.getString("name");
						mRecommdBean.description = item.getString("description");
						mRecommdBean.icon = item.getString("icon");
						mRecommdBean.channelId = item.getInt("id");
						mRecommdBean.qrcodeUrl = item.getString("qrcodeUrl");
						mRecommdBean.praise = item.getInt("praise");
						mRecommdBean.privateC = item.getInt("private");
						mRecommdBean.viewCount = item.getInt("viewCount");
						mRecommdBean.ChannelNumber = item
								.getString("uniqid");
						JSONArray tags = item.getJSONArray("tags");
						Log.d("tag", "1::"+tags.toString());
						// The tags are stored as the raw JSON array text.
						mRecommdBean.label = tags.toString();

						newAdd.add(mRecommdBean);
					} catch (JSONException e) {
						// An item that lacks a required field is skipped alone; the items after it
						// are still read.
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					// currentPage - 1 is the page just loaded. Only a refresh reply for page 1
					// stops the swipe indicator and clears the flag; a scroll reply leaves
					// refreshFlag alone.
					if (currentPage-1==1&&refreshFlag) {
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
				// The adapter is notified even on failure, because rows may have been cleared or
				// added before the exception.
				mAdapter.notifyDataSetChanged();
				failed();
			}
			return false;
		}

		/**
		 * Stops the loading animation and the refresh indicator. refreshFlag stays set, so the
		 * next load of page 1 still replaces the rows.
		 */
		@Override
		public boolean failed() {
			// On an error reply currentPage is not advanced, so clearing mLoading lets the next
			// scroll to the bottom ask for the same page again.
			mLoading = false;
			stopLoadingAnimation();
			swipeLayout.setRefreshing(false);
			return false;
		}


		@Override
		public boolean networkNotAvaliable() {
			// Lost network, timeout and cancel are all handled the same way as a failed reply.
			return failed();
		}

		@Override
		public boolean timeout() {
			return failed();
		}

		@Override
		public boolean canceled() {
			return failed();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		// An empty list means no registered activity is left, and both tables are wiped at that
		// point.
		if(UIUtils.getActivityDatas().size()==0){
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
		// Page start and page end calls are paired in onResume and onPause under mPageName.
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
	public void onRefresh() {
		// The reload is posted to the swipe layout's message queue with no delay, so it runs after
		// this callback returns. The old rows stay on screen until the reply arrives.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				 refreshFlag = true;
				RequsetNetNewAdd("-create_time", currentPage, 10);
			}
		}, 0);
		
	}
}
