/*
 * Shows a paged list of channels that share one tag, where the tag arrives in the launching intent
 * as a LabelBean. onCreate builds the views, reads the login state from the "user_info"
 * preferences, binds SearchChannelAdapter to the list newAdd and requests page 1; the scroll
 * listener requests each later page when the last row comes into view. Every response goes through
 * callbackSameLabel, which turns the items into RecommdBean objects, appends them to newAdd,
 * advances currentPage, stores the page count from "_meta" and refreshes the adapter. Tapping a
 * row passes its bean and the login state to Utils.isAbleEnterChannel.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.adapter.SearchChannelAdapter;
import com.vallevia.realcast.bean.LabelBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SameLabelChannelActivity extends Activity implements
		OnClickListener {
	private TextView mTitle;
	private ImageView mFanhui;
	private final String mPageName = "SameLabelChannelActivity";
	private AnimationDrawable rocketAnimation;
	private ImageView rocketImage;
	private ListView mListView;
	private SearchChannelAdapter mAdapter;
	private SharedPreferences preferencesUser;
	private boolean isLogin;
	private int userId;
	private LabelBean labelBean;
	/**
	 * 网络异步请求new处理
	 */
	private ArrayList<RecommdBean> newAdd = new ArrayList<>();
	/**
	 * The next page to request. It starts at 1 and is advanced only after a response whose "error"
	 * is false, so a page whose request failed is asked for again.
	 */
	private int currentPage = 1;
	/**
	 * These three are copied from "_meta" of the latest successful response.
	 */
	private int mCurrentPage;
	/**
	 * Stays 0 until the first response arrives, so the scroll check currentPage <= mTotalPageCount
	 * is false until page 1 is answered. Example: with pageCount 3, pages 1 to 3 are fetched;
	 * after page 3 currentPage is 4 and scrolling asks for nothing more.
	 */
	private int mTotalPageCount;
	private int mCurrentPageItems;
	private int mTotalItemCount;
	private boolean canLoadMore = true;
	/** Set while a scroll load is pending, so reaching the bottom again does not repeat it. */
	private boolean mLoading;
	private RelativeLayout mNoFoundChannelTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_samelabelchannel);
		// The activity registers itself in the shared activity list; onDestroy removes it, and
		// that list's size decides when the database tables are cleared.
		UIUtils.getActivityDatas().add(this);
		initView();
		// initData must follow initView because it sets the adapter on mListView and starts the
		// animation held by rocketImage.
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.channels));
		mListView = (ListView) findViewById(R.id.samelabelchannel_lv);
		mNoFoundChannelTv = (RelativeLayout) findViewById(R.id.samelabel_not_found_channel);
		// 加载页面动画
		rocketImage = (ImageView) findViewById(R.id.samelabelchannel_loading);
		rocketImage.setBackgroundResource(R.anim.zhuye_loading_animation);
		// The cast works only because the background resource set just above is an animation list.
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
	}

	private void initData() {
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		isLogin = preferencesUser.getBoolean("islogin", false);
		// Without stored values, isLogin is false and userId is -1; both are passed on with each
		// tapped channel.
		userId = preferencesUser.getInt("id", -1);
		// labelBean supplies the tagId for every request, so the intent is expected to carry
		// "label_info".
		labelBean = (LabelBean) getIntent().getSerializableExtra("label_info");
		// 请求网络数据，组装adapter
		mAdapter = new SearchChannelAdapter(newAdd, this);
		mListView.setAdapter(mAdapter);
		showLoadingAnimation();
		// The first page is requested sorted by "-id", ten items per page.
		RequsetNetSameLabelChannel("-id", currentPage, 10);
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
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					int lastVisiblePosition = view.getLastVisiblePosition();
					if (lastVisiblePosition == (totalItemCount - 1)
							&& canLoadMore && !mLoading
							&& currentPage <= mTotalPageCount) {
						Log.d("abc", lastVisiblePosition + "......."
								+ totalItemCount);
						// onScroll fires repeatedly while the last row stays visible. Clearing
						// canLoadMore allows only one request per arrival at the bottom, and it is
						// set again only after the user scrolls away from the end; mLoading holds off
						// another request until this one is answered. If a request fails, the same
						// page is requested on the next arrival.
						canLoadMore = false;
						mLoading = true;
						// 刷新数据
						Log.d("abc", "....currentPage..." + currentPage);
						showLoadingAnimation();
						RequsetNetSameLabelChannel("-id", currentPage, 10);
					}

					// Any scroll that leaves the last row out of view re-arms loading for the next
					// arrival at the bottom.
					if (lastVisiblePosition != (totalItemCount - 1)) {
						canLoadMore = true;
					}

				}

			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into newAdd, the list the adapter was
				// built on.
				RecommdBean mBean = newAdd.get(position);
				Utils.isAbleEnterChannel(mBean, SameLabelChannelActivity.this,
						isLogin, userId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取同标签频道和显示频道列表
	 * 
	 * @param sort
	 * @param page
	 * @param pageItem
	 */
	private void RequsetNetSameLabelChannel(String sort, int page, int pageItem) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Example: sort "-id", page 2 and pageItem 10 give the query
		// "?expand=author,tags,qrcodeUrl,viewCount&sort=-id&page=2&per-page=10"; the tag id is
		// sent separately in params.
		String mUrl = ServerUrl.REQUEST_SAMELABELCHANNEL
				+ "?expand=author,tags,qrcodeUrl,viewCount&sort=" + sort
				+ "&page=" + page + "&per-page=" + pageItem;
		params.put("tagId", labelBean.labelId);
		// The reply comes back through callbackSameLabel, shared by the first load and every
		// scroll load.
		NetworkRequest request = new NetworkRequest(UIUtils.getContext(),
				mUrl, params, null, callbackSameLabel);
		request.execute();

	}

	RequestCallback callbackSameLabel = new RequestCallback() {

		@Override
		@SuppressLint("ShowToast")
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
			// mLoading is cleared on every reply, whatever its content, so a later arrival at the
			// bottom can request again.
			mLoading = false;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					currentPage++;
					Log.d("abc",
							jsonObject.getBoolean("error") + "");
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject jsonObjectMeta = data
							.getJSONObject("_meta");
					mCurrentPage = jsonObjectMeta.getInt("currentPage");
					mTotalPageCount = jsonObjectMeta.getInt("pageCount");
					mCurrentPageItems = jsonObjectMeta.getInt("perPage");
					mTotalItemCount = jsonObjectMeta.getInt("totalCount");
					JSONArray jsonArray = data.getJSONArray("items");
					// An empty items array, on any page, hides the list and shows the not-found
					// view instead.
					if (jsonArray.length() != 0) {
						mListView.setVisibility(View.VISIBLE);
						mNoFoundChannelTv.setVisibility(View.GONE);
						RecommdBean bean = null;
						// The loop body is itself a try, so a JSONException stops only the current
						// item.
						for (int i = 0; i < jsonArray.length(); i++) try {
							bean = new RecommdBean();
							JSONObject item = jsonArray.getJSONObject(i);
							// Author and dev are optional. If they are absent, the bean keeps its
							// defaults. Every field parsed below is required, and a missing one
							// skips this item.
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
							bean.description = item
									.getString("description");
							bean.icon = item.getString("icon");
							bean.channelId = item.getInt("id");
							bean.qrcodeUrl = item.getString("qrcodeUrl");
							bean.praise = item.getInt("praise");
							bean.privateC = item.getInt("private");
							bean.viewCount = item.getInt("viewCount");
							bean.ChannelNumber = item.getString("uniqid");
							JSONArray tags = item
									.getJSONArray("tags");
							Log.d("tag", "1::" + tags.toString());
							// The tags are kept as the raw JSON array text, not parsed into
							// separate labels.
							bean.label = tags.toString();
							newAdd.add(bean);
						} catch (JSONException e) {
							// An item that lacks a required field is skipped alone; the items after it
							// are still read.
							e.printStackTrace();
						}
						mAdapter.notifyDataSetChanged();
						stopLoadingAnimation();
					} else {
						mListView.setVisibility(View.GONE);
						stopLoadingAnimation();
						mNoFoundChannelTv.setVisibility(View.VISIBLE);
					}
				} else {
					// A reply with "error" true is handled like a failed request: loading is
					// cleared and the animation stops, while currentPage stays unchanged.
					failed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
				stopLoadingAnimation();
			}
			// Every path of this callback returns false.
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			mLoading = false;
			stopLoadingAnimation();
			return false;
		}

		@Override
		public boolean timeout() {
			// Timeout, cancellation and lack of network all end in failed, so each stops the
			// animation and allows the same page to be requested again.
			return failed();
		}

		@Override
		public boolean canceled() {
			return failed();
		}

		@Override
		public boolean networkNotAvaliable() {
			return failed();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// The two DAO tables are emptied only when this was the last activity left in the shared
		// list.
		if (UIUtils.getActivityDatas().size() == 0) {
			// 当应用程序全部退出的时候，才清理数据库数据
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
		// Umeng page tracking is opened here and closed in onPause under the same page name.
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
