/*
 * Pages through a tag list from the server, ten items per request, and opens a same-tag channel
 * screen when a tag is tapped. onCreate builds the views, requests page 1 and then attaches
 * listeners. Reaching the last row asks for the next page, and the shared callback appends the
 * items, advances currentPage and stores the page count that gates further loads. The activity
 * registers itself in a shared activity list, clears two local tables when the last registered
 * activity is destroyed, and reports page start and end to analytics.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.realcast.R;
import com.vallevia.realcast.adapter.LabelAdapter;
import com.vallevia.realcast.bean.LabelBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：分页展示标签列表，点击标签进入同标签频道页面
 */
public class LabelActivity extends Activity implements View.OnClickListener{
	
	private ImageView mFanhui;
	private TextView mTitle;
	private ListView mListView;
	
	private int mCurrentPage;
	/**
	 * Starts at 0, so scroll loads stay blocked until the first response sets it from the server's
	 * pageCount.
	 */
	private int mTotalPageCount;//总共有多少页
	private int mCurrentPageItems;//每页有多少条item
	/**
	 * The next page to request, not the page last shown; it rises by one only after a successful
	 * response.
	 */
	private int currentPage = 1;//默认就是第一页
	private int mTotalItemCount;
	private LabelAdapter mAdapter;
	
	private final String mPageName = "LabelActivity";  
	/**
	 * The adapter is built on this same list, so appending here and notifying the adapter is
	 * enough to show new rows.
	 */
	private ArrayList<LabelBean> labelDatas = new ArrayList<LabelBean>();
	private boolean canLoadMore = true;
	/** Set while a scroll load is pending, so reaching the bottom again does not repeat it. */
	private boolean mLoading;
	
	//加载动画效果
	private ImageView rocketImage;
	/**
	 * The background must be set from the animation resource before this cast, or getBackground
	 * would not return an AnimationDrawable.
	 */
	private AnimationDrawable rocketAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);
		//--记录到活动列表中
		UIUtils.getActivityDatas().add(LabelActivity.this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mListView = (ListView) findViewById(R.id.label_lv);
		mTitle.setText(getResources().getString(R.string.more_category));
		
		//1.定义动画对象
		rocketImage = (ImageView) findViewById(R.id.label_loading);
		//2.设置图片帧动画
		rocketImage.setBackgroundResource(R.anim.zhuye_loading_animation);
		//3.获取AnimationDrawable 对象
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		
	}

	private void initData() {
		mAdapter = new LabelAdapter(labelDatas);
		mListView.setAdapter(mAdapter);
		showLoadingAnimation();
		// Loads page 1 directly, while currentPage is also 1. After it succeeds, currentPage
		// becomes 2, so the first scroll load fetches page 2 rather than repeating page 1.
		RequsetLabel(10, 1);
	}

	//展示加载动画
	private void showLoadingAnimation(){
		rocketAnimation.start();//播放
		rocketImage.setVisibility(View.VISIBLE);
	}
	//关闭加载动画
	private void stopLoadingAnimation() {
		rocketAnimation.stop();
		rocketImage.setVisibility(View.GONE);
	}
	
	private void initListener() {
		mFanhui.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {// 列表为空时不处理
					int lastVisiblePosition = view.getLastVisiblePosition();// 滑动到最后listview的下标
					// Loads the next page only when the last row is visible, canLoadMore is still set
					// and no page is pending. Clearing canLoadMore below stops every further scroll
					// event at the bottom from firing the same request again.
					if (lastVisiblePosition == totalItemCount - 1 && canLoadMore && !mLoading) {
						// Example: with pageCount 3, pages 2 and 3 load on later visits to the
						// bottom. After page 3 succeeds, currentPage is 4, this test fails, and
						// loading stops.
						if (currentPage <= mTotalPageCount) {// 如果当前页码不大于总页码 则去取数据
							Log.d("abc",lastVisiblePosition+"......."+totalItemCount);
							canLoadMore = false;
							mLoading = true;
							Log.d("abc", "....currentPage..."+currentPage);
							showLoadingAnimation();
							RequsetLabel(10, currentPage);
							
						}
					}
					// canLoadMore is set again only after the last row leaves the screen, so each
					// new page needs the user to scroll away from the bottom and back.
					if(lastVisiblePosition != totalItemCount -1){
						canLoadMore = true;
					}
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes labelDatas directly, which holds because the list has no
				// header rows and the adapter shows this list in order.
				LabelBean labelBean = labelDatas.get(position);
				Intent intentDis = new Intent(LabelActivity.this,SameLabelChannelActivity.class);
				// putExtra only accepts the bean as an object if it is Serializable or Parcelable,
				// so it reaches the next screen as a copy.
				intentDis.putExtra("label_info", labelBean);
				startActivity(intentDis);
				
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
	
	private NetworkRequest.RequestCallback callbackLabel = new NetworkRequest.RequestCallback() {
		
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			// Cleared first, on every path, so a bad or error response never leaves scroll loading
			// blocked.
			mLoading = false;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					// This advances only when the server reports no error. A failed page is
					// retried with the same number on the next visit to the bottom.
					currentPage ++;
					Log.d("abc",jsonObject.getBoolean("error")+"");
					JSONObject jsonObjectData = jsonObject.getJSONObject("data");
					JSONObject jsonObjectMeta = jsonObjectData.getJSONObject("_meta");
					mCurrentPage = jsonObjectMeta.getInt("currentPage");// 当前页码
					mTotalPageCount = jsonObjectMeta.getInt("pageCount");// 总页码
					mCurrentPageItems = jsonObjectMeta.getInt("perPage");// 每页条目数量
					mTotalItemCount = jsonObjectMeta.getInt("totalCount");// 总的条目
					JSONArray jsonArrayData = jsonObjectData.getJSONArray("items");
					for (int i = 0; i < jsonArrayData.length(); i++) {
						LabelBean bean = new LabelBean();
						JSONObject item = jsonArrayData.getJSONObject(i);
						bean.labelId = item.getInt("id");
						bean.name = item.getString("name");
						// Rows are appended, never replaced, so each page adds to those already
						// shown.
						labelDatas.add(bean);
					}
					mAdapter.notifyDataSetChanged();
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
		public boolean failed() {
			System.out.println("请求失败！");
			mLoading = false;
			stopLoadingAnimation();
			return false;
		}
		
		@Override
		public boolean timeout() {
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
	
	
	/**
	 * 请求标签
	 */
	private void RequsetLabel(int pageItem,int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Paging goes entirely in the query string, and the params map stays empty. For example,
		// (10, 2) gives "app/v1/tag?per-page=10&page=2" after the base URL.
		String mUrl = ServerUrl.API_URL + "app/v1/tag?" +
				"per-page="+pageItem+"&page="+page;
		NetworkRequest request = new NetworkRequest(UIUtils.getContext(), mUrl, params, null, callbackLabel);
		request.execute();

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//--activity结束了，将其引用从活动列表删除
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>"+ UIUtils.getActivityDatas().size());
		// A size of zero means no registered activity remains, and it is taken as the app exiting,
		// so both local tables are emptied.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			// --当所有界面都被销毁时，删除数据库数据
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
	@Override  
	protected void onResume() {
		super.onResume();  
		//友盟
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(LabelActivity.this);
	}
	/*---------------------------------友盟统计---------------------------------- */
	@Override
	public void onPause() {
		super.onPause();  
		//友盟
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(LabelActivity.this);
	}
}
