/*
 * Shows one channel's marker images in a multi-column grid, each with its title, and opens a
 * detail screen when one is tapped. initData takes the channel from the launching intent, shows
 * any cached JSON for that channel at once, then always asks the server for fresh data. The
 * success callback parses the reply the same way and writes it back to the cache file. resolveJson
 * is the shared path: it refills mPicsDatas, which both the adapter and the click listener read,
 * and switches between the grid and the empty view.
 */
package com.vallevia.realcast.Pinerest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.internal.pinerest.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.pinerest.lib.PLA_AdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.other.DistingGuishShowActivity;
import com.vallevia.realcast.util.Md5;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkersActivity extends Activity implements View.OnClickListener {
	private ImageView mFanhui;
	private TextView mTitle;
	private RecommdBean mDetailBean;
	private int mCurrentPageItems;
	private int mTotalPageCount;
	/**
	 * Page counters are filled from the response's "_meta" block by resolveJson.
	 */
	private int mCurrentPage;
	private String mLoginCookie;
	private int mTotalItemCount;
	private SharedPreferences preferencesUser;
	private MultiColumnListView listView;
	private DisplayImageOptions options;
	private RecommdBean mBean;
	private final String mPageName="MarkersActivity";

	/**
	 * Backing list for the adapter and the item-click handler. It is cleared and refilled in
	 * place, never replaced, so the adapter always sees the current contents.
	 */
	private ArrayList<PicsBean> mPicsDatas = new ArrayList<PicsBean>();
	private PLAAdapter mAdapter;
	private File file;
	/**
	 * Placeholder only; initData replaces it with a path that includes the channel id before
	 * anything reads or writes the file.
	 */
	private String mFileMarkerPath=UIUtils.SavePath+"cachesfile/marker.txt";
	private RelativeLayout mNoFoundChannelTv;
	private String mChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_frag);
		// Registers this screen in the shared activity list; onDestroy removes it and uses the
		// list's size to tell when the last screen has closed.
		UIUtils.getActivityDatas().add(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) this.getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.channel_marker));
		
		mNoFoundChannelTv=(RelativeLayout) findViewById(R.id.marker_no_channel);
		listView = (MultiColumnListView) findViewById(R.id.list);
	}

	private void initData() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// The caller must pass a RecommdBean under "channel_info", because the next line reads its
		// channelId without a null check.
		mBean = (RecommdBean) getIntent().getSerializableExtra("channel_info");
		// each channel's markers are cached in a file of their own
		mFileMarkerPath = UIUtils.SavePath + "cachesfile/marker" + mBean.channelId + ".txt";
		// The session cookie lets the author see a private channel's markers.
		preferencesUser = getSharedPreferences("user_info", MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		//设置适配器
		mAdapter = new PLAAdapter();
		// The adapter must be attached before resolveJson runs, because resolveJson calls
		// notifyDataSetChanged on it.
		listView.setAdapter(mAdapter);
		//判断有没有缓存
		File filePic = new File(mFileMarkerPath);
		if (filePic.exists()) {
			//有的话使用缓存
			String json = Utils.file2String(filePic, "utf-8");
			Log.d("abc", "使用缓存marker图片------:" + json);
			try {
				// A corrupt cache file only logs the parse error; the network request below still
				// runs and can fill the grid.
				resolveJson(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("abc", "再使用网络marker图片------:");
			//再访问网络获取新数据
			RequsetDistingguishPic(mBean.channelId);
		} else {
			//如果没有缓存，就使用网络请求获取新数据
			Log.d("abc", "使用网络marker图片------:");
			RequsetDistingguishPic(mBean.channelId);
		}

	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		// The detail screen receives the whole list plus the tapped index, so it can show the
		// chosen marker among the others.
		listView.setOnItemClickListener(new com.huewu.pla.lib.internal.pinerest.lib.PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					PLA_AdapterView<?> parent, View view, int position, long id) {
				PicsBean bean = mPicsDatas.get(position);
				Intent intent=new Intent(MarkersActivity.this,DistingGuishShowActivity.class);
				intent.putExtra("listdata", mPicsDatas);
				intent.putExtra("position", position);
				startActivity(intent);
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

	private class PLAAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list is never null here, so the null checks only guard against a future change.
			return mPicsDatas != null ? mPicsDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mPicsDatas != null ? mPicsDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycles row views: a new row is inflated and its two child views stored in a
			// ViewHolder tag only once; after that the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(MarkersActivity.this, R.layout.sample_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.distinguish_pic);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.distinguish_dis);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PicsBean picsBean = mPicsDatas.get(position);
			// Images come from the loader with the stub, empty-URI and error drawables set in
			// initData, and are cached in memory and on disc.
			ImageLoader.getInstance().displayImage(picsBean.pic, viewHolder.iv,options);
			viewHolder.tv.setText(picsBean.title);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
	
	/**
	 * 按频道ID请求marker图片数据
	 */
	private void RequsetDistingguishPic(int channelId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// 生成服务器验证码
		String unixTime = Long.toString(System.currentTimeMillis());
		// The request is signed: the current time in milliseconds is appended to a fixed string
		// and MD5-hashed into "ak". The same time is sent as "at", so the server can rebuild and
		// check the hash.
		String ak="YOUR_ACCESS_TOKEN"+unixTime;
		
		String key = "ak=" + Md5.getMD5String(ak);
		// The login cookie goes with the request; it is an empty string when the user has not
		// logged in.
		NetworkRequest request = new NetworkRequest(this, 
				ServerUrl.REQUEST_DISTINGGUISH + "&channelId=" + channelId+"&"+key+"&at="+unixTime,
				
				params, mLoginCookie,
				callbackDistingguishPic);
		Log.d("code", ServerUrl.REQUEST_DISTINGGUISH+ "&channelId=" + channelId+"&"+key+"&at="+unixTime);
		request.execute();
	}

	private NetworkRequest.RequestCallback callbackDistingguishPic = new NetworkRequest.RequestCallback() {

		@Override
		public boolean timeout() {
			return false;
		}

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(final String result) {
			Log.d("abc", "result=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);

				// Only a reply whose "error" is false is shown and cached. A missing "error" key
				// throws, and the catch below swallows it, leaving the cached list on screen.
				boolean error = jsonObject.getBoolean("error");
				if (error == false) {
					resolveJson(result);
					// The cache file is written on a separate thread so that file I/O stays off
					// the callback's thread. The next launch reads this file first.
					new Thread() {
						public void run() {
							Log.d("abc", "存储文件");
							Utils.string2File(result, mFileMarkerPath);
						};
					}.start();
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
			// A toast is the only failure feedback. Any cached markers already shown stay visible.
			Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};
	/**
	 * 解析JSON
	 * 
	 * @throws JSONException
	 */
	private void resolveJson(String result) throws JSONException {

		// Clearing first means the network result replaces the cached one instead of adding to it.
		mPicsDatas.clear();

		JSONObject jsonObject = new JSONObject(result);
		JSONObject data = jsonObject.getJSONObject("data");

		JSONObject jsonObjectMeta = data.getJSONObject("_meta");
		mCurrentPage = jsonObjectMeta.getInt("currentPage");
		mTotalPageCount = jsonObjectMeta.getInt("pageCount");
		mCurrentPageItems = jsonObjectMeta.getInt("perPage");
		mTotalItemCount = jsonObjectMeta.getInt("totalCount");

		JSONArray jsonArray = data.getJSONArray("items");
		// An empty "items" array hides the grid and shows the no-channel view. Otherwise the grid
		// is shown, which undoes an earlier empty state.
		if (jsonArray.length() == 0) {
			listView.setVisibility(View.GONE);
			mNoFoundChannelTv.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			mNoFoundChannelTv.setVisibility(View.GONE);
		}
		// Each item needs both "name" and "trackImageUrl". If one is missing, getString throws
		// partway through the loop, so the list keeps only the items read before that point and
		// the adapter is not notified.
		for (int i = 0; i < jsonArray.length(); i++) {
			PicsBean bean = new PicsBean();
			JSONObject item = jsonArray.getJSONObject(i);
			bean.title = item.getString("name");
			bean.pic = item.getString("trackImageUrl");
			mPicsDatas.add(bean);
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		// When the last registered screen is destroyed, the two DAO tables are wiped, so their
		// data lasts only while some screen is open.
		if (UIUtils.getActivityDatas().size() == 0) {
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page end is reported before the session pause, matching the start-then-resume order
		// in onResume.
		MobclickAgent.onPageEnd( mPageName );
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( mPageName ); //统计页面
		MobclickAgent.onResume(this);
	}
}
