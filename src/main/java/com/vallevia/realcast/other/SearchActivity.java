/*
 * Searches channels on the server by typed text and shows the results in a paged list. Tapping the
 * search icon stores the text, empties the results, resets the page to 1 and sends the first
 * request. When scrolling stops on the last row, the next page is requested with the same stored
 * text. The shared callback parses each returned item into a RecommdBean, appends it to
 * mChannelDatas and advances pageID; mLoading is set before each request and cleared when any
 * callback answers. Tapping a row hands its bean, with the login state read at creation, to
 * Utils.isAbleEnterChannel.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.adapter.SearchChannelAdapter;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener
{
	/**
	 * Name reported to MobclickAgent in onResume and onPause, so page start and end are paired
	 * under one label.
	 */
	private final String mPageName = "SearchActivity";
	private ImageView mFanhui,mSearch_iv;
	private ListView mListView;
	private RelativeLayout mNoFoundChannelTv;
	private SearchChannelAdapter adapter;
	/**
	 * Given to the adapter in initData and afterwards only cleared or appended in place, never
	 * replaced, each change followed by notifyDataSetChanged.
	 */
	private List<RecommdBean> mChannelDatas = new ArrayList<RecommdBean>();
	/**
	 * Text of the last tapped search; next-page requests reuse it, so editing the box without
	 * tapping search does not change later pages.
	 */
	private String mSearchContent;
	private String mLoginCookie;
	private boolean isLogin;
	/**
	 * pageID is the next page to ask for: 1 for a new search, and raised only after a non-empty
	 * page. userId is -1 when no id is stored.
	 */
	private int userId,pageID = 1;
	/** Set while a search page is pending, so stopping at the bottom again does not repeat it. */
	private boolean mLoading;
	private SharedPreferences preferencesUser;
	
	// 输入框，输入搜索内容
	private EditText mSearch_et;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Registers this screen in the shared activity list; onDestroy removes it and uses the
		// remaining count to detect that the last screen closed.
		UIUtils.getActivityDatas().add(SearchActivity.this);
		initWidgets();
		initData();
		initListener();		
	}
	
	private void initWidgets()
	{
		mFanhui = (ImageView) findViewById(R.id.search_back);
		mSearch_iv = (ImageView) findViewById(R.id.search_iv);
		mNoFoundChannelTv = (RelativeLayout) findViewById(R.id.search_not_found_channel);
		mListView = (ListView) findViewById(R.id.search_list);
		mSearch_et = (EditText) findViewById(R.id.search_channel);
		mSearch_et.setFocusable(true);
	}
	
	private void initData()
	{
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		// These values are read once, so a login or logout while this screen is open is not seen
		// until it is created again.
		mLoginCookie = preferencesUser.getString("logincookie","");
		userId = preferencesUser.getInt("id", -1); 
		isLogin = preferencesUser.getBoolean("islogin", false);
		adapter = new SearchChannelAdapter(mChannelDatas, SearchActivity.this);
		mListView.setAdapter(adapter);
	}
	
	private void initListener()
	{
		mFanhui.setOnClickListener(this);
		mSearch_iv.setOnClickListener(this);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{			
				// Loads the next page once scrolling stops with the last row visible and no page
				// is pending, using the text from the last search.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1) && !mLoading) 
				{
					Log.d("abc", "ScrollListener");
					// 滑到底部时加载下一页搜索结果
					RequsetSearch();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
            {
            	// position is used directly as an index into mChannelDatas, the list the adapter
            	// was built from.
            	RecommdBean mBean = mChannelDatas.get(position);//获取相应条目数据
            	Utils.isAbleEnterChannel(mBean, SearchActivity.this,isLogin,userId);
            }
        });
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回键
		case R.id.search_back:
			finish();
			break;
        case R.id.search_iv:
        	// Trimmed so leading and trailing spaces are not sent as part of the query.
        	mSearchContent = mSearch_et.getText().toString().trim();
        	// 新的搜索从第一页开始
        	mChannelDatas.clear();
        	pageID = 1;
        	// Notified before the request so the old results disappear while the new ones load.
        	adapter.notifyDataSetChanged();
        	RequsetSearch();
			break;
		default:
			break;
		}
	}
	
	private void RequsetSearch()
	{
		HashMap<String, Object> SearchInfo = new HashMap<String, Object>();
		// The query asks for items sorted by id descending, ten per page; for pageID 3 the suffix
		// is "&sort=-id&page=3&per-page=10". The search text goes in the map, not the URL.
		String sort = "&sort=-id";
		String page = "&page=" + pageID;
		String pagenum = "&per-page=10";
		
		Log.d("abc", mSearchContent);
		SearchInfo.put("search",mSearchContent);
		// Set before execute; succeed and failed clear it, and canceled, timeout and
		// networkNotAvaliable all go through failed.
		mLoading = true;
		NetworkRequest requestSearch = new NetworkRequest(SearchActivity.this, ServerUrl.REQUEST_SEARCH+sort+page+pagenum, SearchInfo,mLoginCookie, callbackSearch);
		requestSearch.execute();
	}
	
	private NetworkRequest.RequestCallback callbackSearch = new NetworkRequest.RequestCallback()
	{
		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result)
		{
			JSONObject jsonObject;
			Log.d("abc", "result="+result);
			// Cleared before parsing, so even a malformed response lets a later scroll request
			// again.
			mLoading = false;
			try
			{
				jsonObject = new JSONObject(result);
				// When error is true nothing changes: the list, the not-found view and pageID stay
				// as they were.
				boolean error = jsonObject.getBoolean("error");
				if(!error)
				{
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray array = data.getJSONArray("items");

					// An empty first page hides the list, shows the not-found view, empties the
					// data and resets paging to page 1; an empty later page (past the last one)
					// keeps the results.
					if(array.length()!=0)
					{
						// 显示列表
						mListView.setVisibility(View.VISIBLE);
						mNoFoundChannelTv.setVisibility(View.GONE);
						// 解析JSON数据
						for (int i = 0; i < array.length(); i++) try {
							RecommdBean bean = new RecommdBean();
							JSONObject item = array.getJSONObject(i);

							// Author and dev are optional, and a missing or malformed value leaves
							// the bean's defaults. The fields below are required: if one is
							// missing, this item is skipped.
							try
							{
								JSONObject jsonObjectAuthor = item.getJSONObject("author");
								bean.authorId = jsonObjectAuthor.getInt("id");
								Log.d("abc", jsonObjectAuthor.getInt("id")+"");
								bean.authorName = jsonObjectAuthor.getString("nickname");
							} catch (Exception e)
							{
							}

							try
							{
								bean.dev = item.getInt("dev");
							} catch (Exception e)
							{
							}

							bean.shareUrl = item.getString("shareUrl");
							bean.title = item.getString("name");
							bean.description = item.getString("description");
							bean.icon = item.getString("icon");
							bean.qrcodeUrl = item.getString("qrcodeUrl");
							bean.channelId = item.getInt("id");
							bean.praise = item.getInt("praise");
							bean.privateC = item.getInt("private");
							bean.viewCount = item.getInt("viewCount");
							bean.ChannelNumber = item.getString("uniqid");
							
							JSONArray tags = item.getJSONArray("tags");
				    		Log.d("tag", "1::"+tags.toString());
				    		// label keeps the whole tags array as its JSON text.
				    		bean.label = tags.toString();

							mChannelDatas.add(bean);
						} catch (JSONException e) {
							// An item that lacks a required field is skipped alone; the items after it
							// are still read.
							e.printStackTrace();
						}
						// Advanced once per non-empty response, even if every item in it was
						// skipped; after page 1 returns ten items, pageID becomes 2.
						pageID++;
						adapter.notifyDataSetChanged();
					}else if (pageID == 1) {
						mListView.setVisibility(View.GONE);
						mNoFoundChannelTv.setVisibility(View.VISIBLE);
						// 清空Adapter数据
						mChannelDatas.clear();
						pageID = 1;
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}

			return false;
		}

		@Override
		public boolean canceled()
		{
			// Cancel, timeout and no network share failed so mLoading is cleared and a later
			// scroll can retry.
			return failed();
		}

		@Override
		public boolean timeout()
		{
			return failed();
		}

		@Override
		public boolean failed()
		{
			mLoading = false;
			return false;
		}

		@Override
		public boolean networkNotAvaliable()
		{
			return failed();
		}

	};
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 关闭应用时，删除缓存数据
		UIUtils.getActivityDatas().remove(SearchActivity.this);
		Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
		// Only when the last registered screen closes are the two tables emptied.
		if (UIUtils.getActivityDatas().size() == 0)
		{
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(SearchActivity.this);
			mGoodDao.deleteAllData();

			PrivateStateDao mPrivateDao = new PrivateStateDao(SearchActivity.this);
			mPrivateDao.deleteAllData();
		}
	}
}
