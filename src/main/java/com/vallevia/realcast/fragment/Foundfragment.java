/*
 * Fills three horizontal lists with the first ten channels sorted by view count, creation time and
 * modification time. Each list is an ArrayList shared with its adapter: RequsetChannels fetches
 * one page, parseChannel turns each JSON item into a RecommdBean that is appended to that list,
 * and the adapter is then told to redraw. A counter of open requests is set before the three calls
 * and lowered by every callback, and it hides the loading animation once all three have ended. A
 * like or favourite change in any list is passed to all three, so every card for that channel
 * rebinds.
 */
package com.vallevia.realcast.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vallevia.realcast.R;
import com.vallevia.realcast.adapter.FoundAddAdapter;
import com.vallevia.realcast.adapter.FoundHotAdapter;
import com.vallevia.realcast.adapter.FoundUpdateAdapter;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.other.HotChannelActivity;
import com.vallevia.realcast.other.MostAddChannelActivity;
import com.vallevia.realcast.other.MostUpdateChannelActivity;
import com.vallevia.realcast.other.SearchActivity;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页（Activity）：热门、最新、最近更新频道的三个横向列表，各有"更多"，顶部是搜索入口。
 */
public class Foundfragment extends Activity implements View.OnClickListener {
	/**
	 * Name reported to MobclickAgent when the page starts in onResume and ends in onPause.
	 */
	private final String mPageName = "Foundfragment";
	private ImageView mFanhui;
	private TextView mTitle;
	private TextView mSearch;
	private TextView mHotMore, mAddMore, mUpdateMore;
	private RecyclerView mHotRv, mAddRv, mUpdateRv;
	private ImageView rocketImage;
	private AnimationDrawable rocketAnimation;
	/** 三个列表的数据，适配器持有同一对象 */
	private ArrayList<RecommdBean> mHotDatas = new ArrayList<RecommdBean>();
	private ArrayList<RecommdBean> mAddDatas = new ArrayList<RecommdBean>();
	private ArrayList<RecommdBean> mUpdateDatas = new ArrayList<RecommdBean>();
	private FoundHotAdapter mHotAdapter;
	private FoundAddAdapter mAddAdapter;
	private FoundUpdateAdapter mUpdateAdapter;
	/** 尚未返回的请求数，为0时关闭加载动画 */
	private int mPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_fg);
		// Joins the shared list of open screens; onDestroy removes it again, and an empty list is
		// what triggers wiping the local state tables.
		UIUtils.getActivityDatas().add(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mTitle.setText(R.string.found);
		mSearch = (TextView) findViewById(R.id.found_pic);
		mHotMore = (TextView) findViewById(R.id.found_hot_channel);
		mAddMore = (TextView) findViewById(R.id.found_new_more_channel);
		mUpdateMore = (TextView) findViewById(R.id.found_update_more_channel);
		mHotRv = horizontal(R.id.found_recyclerview_horizontal1);
		mAddRv = horizontal(R.id.found_recyclerview_horizontal2);
		mUpdateRv = horizontal(R.id.found_recyclerview_horizontal3);
		rocketImage = (ImageView) findViewById(R.id.found_loading_anim2);
		// The animation resource becomes the view's background, and getBackground returns that
		// drawable for the cast, so this call must come first.
		rocketImage.setBackgroundResource(R.anim.zhuye_loading_animation);
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
	}

	/** 横向的RecyclerView */
	private RecyclerView horizontal(int id) {
		RecyclerView recyclerView = (RecyclerView) findViewById(id);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		return recyclerView;
	}

	private void initData() {
		// The adapters hold the same list objects that the requests fill later, so appending to
		// these lists and calling notifyDataSetChanged is all an update needs.
		mHotAdapter = new FoundHotAdapter(mHotDatas, this);
		mAddAdapter = new FoundAddAdapter(mAddDatas, this);
		mUpdateAdapter = new FoundUpdateAdapter(mUpdateDatas, this);
		mHotRv.setAdapter(mHotAdapter);
		mAddRv.setAdapter(mAddAdapter);
		mUpdateRv.setAdapter(mUpdateAdapter);
		// 一个列表中点赞或收藏后，刷新三个列表中同一频道的卡片
		mHotAdapter.setOnChangeUpdateItemListener(new FoundHotAdapter.onChangeHotItemListener() {
			@Override
			public void changeUpdateItem(RecommdBean bean) {
				refreshChannel(bean);
			}
		});
		mAddAdapter.setOnChangeAddItemListener(new FoundAddAdapter.onChangeAddItemListener() {
			@Override
			public void changeUpdateItem(RecommdBean bean) {
				refreshChannel(bean);
			}
		});
		mUpdateAdapter.setOnChangeUpdateItemListener(new FoundUpdateAdapter.onChangeUpdateItemListener() {
			@Override
			public void changeUpdateItem(RecommdBean recommdBean) {
				refreshChannel(recommdBean);
			}
		});
		rocketAnimation.start();
		rocketImage.setVisibility(View.VISIBLE);
		// Must equal the number of RequsetChannels calls below, because every callback path calls
		// requestDone once. It is set before the requests start, so no callback can decrement an
		// unset count.
		mPending = 3;
		// The three URLs use the same endpoint and differ only in the sort key. A leading minus
		// sorts descending, and each request asks for page 1 with 10 items.
		RequsetChannels(ServerUrl.REQUEST_HOTCHANNEL + "&per-page=10&page=1&sort=-viewCount", mHotDatas, mHotAdapter);
		RequsetChannels(ServerUrl.REQUEST_NEWADDCHANNEL + "&sort=-create_time&page=1&per-page=10", mAddDatas, mAddAdapter);
		RequsetChannels(ServerUrl.REQUEST_NEWUPDATECHANNEL + "&sort=-modify_time&page=1&per-page=10", mUpdateDatas, mUpdateAdapter);
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mHotMore.setOnClickListener(this);
		mAddMore.setOnClickListener(this);
		mUpdateMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.found_pic:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.found_hot_channel:
			startActivity(new Intent(this, HotChannelActivity.class));
			break;
		case R.id.found_new_more_channel:
			startActivity(new Intent(this, MostAddChannelActivity.class));
			break;
		case R.id.found_update_more_channel:
			startActivity(new Intent(this, MostUpdateChannelActivity.class));
			break;
		default:
			break;
		}
	}

	/** 刷新三个列表中与bean同一频道的卡片，卡片绑定时从本地表读取点赞、收藏状态 */
	private void refreshChannel(RecommdBean bean) {
		notifyChannel(mHotDatas, mHotAdapter, bean);
		notifyChannel(mAddDatas, mAddAdapter, bean);
		notifyChannel(mUpdateDatas, mUpdateAdapter, bean);
	}

	/**
	 * Scans the whole list, so a channel that appears twice in one list has both positions
	 * refreshed, and a list without it gets no notification.
	 */
	private void notifyChannel(List<RecommdBean> datas, RecyclerView.Adapter<?> adapter, RecommdBean bean) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).channelId.equals(bean.channelId)) {
				adapter.notifyItemChanged(i);
			}
		}
	}

	/**
	 * 请求一页频道（与列表页同样的JSON），放入datas
	 */
	private void RequsetChannels(String url, final List<RecommdBean> datas, final RecyclerView.Adapter<?> adapter) {
		// No parameters are sent beyond the query string. Every outcome ends by updating the list
		// and lowering the counter.
		NetworkRequest request = new NetworkRequest(UIUtils.getContext(), url, new HashMap<String, Object>(), null,
				new NetworkRequest.RequestCallback() {

					@Override
					public boolean succeed(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a reply whose error flag is false is read. Otherwise nothing is
							// added, but the code still falls through to the notify and
							// requestDone below.
							if (!jsonObject.getBoolean("error")) {
								JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("items");
								// A parse failure other than JSONException leaves the loop through
								// the outer catch, and the items already added stay in the list.
								for (int i = 0; i < jsonArray.length(); i++) try {
									datas.add(parseChannel(jsonArray.getJSONObject(i)));
								} catch (JSONException e) {
									// An item that lacks a required field is skipped alone; the
									// items after it are still read.
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when parsing failed, so the list shows whatever was added and
						// the pending count still drops.
						adapter.notifyDataSetChanged();
						requestDone();
						return false;
					}

					@Override
					public boolean failed() {
						// Failure, timeout, cancellation and no network add nothing, but they must
						// still count down or the animation would stay visible.
						requestDone();
						return false;
					}

					@Override
					public boolean timeout() {
						requestDone();
						return false;
					}

					@Override
					public boolean canceled() {
						requestDone();
						return false;
					}

					@Override
					public boolean networkNotAvaliable() {
						requestDone();
						return false;
					}
				});
		request.execute();
	}

	/** 解析一个频道 */
	private RecommdBean parseChannel(JSONObject object) throws Exception {
		// A field read with getString or getInt throws when it is absent, which drops the whole
		// item. Author and dev are the only optional ones.
		RecommdBean bean = new RecommdBean();
		// author和dev可以没有
		try {
			JSONObject jsonObjectAuthor = object.getJSONObject("author");
			// If author exists but has no nickname, authorId is already set when the exception is
			// swallowed, so the bean keeps an id without a name.
			bean.authorId = jsonObjectAuthor.getInt("id");
			bean.authorName = jsonObjectAuthor.getString("nickname");
		} catch (Exception e) {
		}
		try {
			bean.dev = object.getInt("dev");
		} catch (Exception e) {
		}
		bean.shareUrl = object.getString("shareUrl");
		bean.title = object.getString("name");
		bean.description = object.getString("description");
		bean.icon = object.getString("icon");
		bean.channelId = object.getInt("id");
		bean.qrcodeUrl = object.getString("qrcodeUrl");
		bean.praise = object.getInt("praise");
		bean.privateC = object.getInt("private");
		bean.viewCount = object.getInt("viewCount");
		bean.ChannelNumber = object.getString("uniqid");
		// Tags are kept as the JSON text of the array, e.g. two tags a and b become the string
		// ["a","b"], not a parsed list.
		bean.label = object.getJSONArray("tags").toString();
		return bean;
	}

	/** 一个请求结束；全部结束时关闭加载动画 */
	private void requestDone() {
		// Decrements first, then tests. Starting from 3 the calls leave 2, then 1, then 0, and
		// only the last one stops and hides the animation.
		if (--mPending == 0) {
			rocketAnimation.stop();
			rocketImage.setVisibility(View.GONE);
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
		UIUtils.getActivityDatas().remove(this);
		// 没有界面时删除点赞和私密状态数据
		if (UIUtils.getActivityDatas().size() == 0) {
			new GoodChannelDao(this).deleteAllData();
			new PrivateStateDao(this).deleteAllData();
		}
	}
}
