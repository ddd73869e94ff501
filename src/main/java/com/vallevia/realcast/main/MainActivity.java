/*
 * Runs the app's home screen, which shows a looping picture carousel and a list of recommended
 * sections, both received in the launching intent, plus a drop-down menu that leads to scanning,
 * channel browsing and a location fix. Carousel links open either a web page or, for channel
 * links, a server lookup whose JSON reply decides which AR download screen starts. A
 * network-change receiver registered in onCreate sends pending view-count records from
 * LookAcountChannelDao to the server, and each reply moves its record into LookChannelDao. On
 * every onResume after the first, onResume reads changed channel records from RecordBeanChangeDao,
 * refreshes only the matching rows of each section adapter, and then clears that table.
 */
package com.vallevia.realcast.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.metaio.cloud.plugin.view.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.vallevia.realcast.ARDownActivity1;
import com.vallevia.realcast.ARDownActivity2;
import com.vallevia.realcast.ARDownActivity3;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.adapter.PopAdapter;
import com.vallevia.realcast.bean.LookAcountBean;
import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.bean.PopData;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.bean.TotalBean;
import com.vallevia.realcast.cycleviewpager.CycleViewPager;
import com.vallevia.realcast.cycleviewpager.ViewFactory;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.LookAcountChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.fragment.Foundfragment;
import com.vallevia.realcast.fragment.Mefragment;
import com.vallevia.realcast.other.LabelActivity;
import com.vallevia.realcast.other.SearchActivity;
import com.vallevia.realcast.realmax.CVSsplashActivity;
import com.vallevia.realcast.util.NetworkChangeReceive;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.MergeImageAndTv;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序首页
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener {
	// adapter
	private PopAdapter mPopAdapter;
	/**
	 * Backing list for the drop-down menu. getAdapterData fills it and mPopAdapter is built over
	 * this same list, so later edits to the items show after notifyDataSetChanged.
	 */
	private ArrayList<PopData> listData = new ArrayList<>();
	private MainListAdapter adapter;
	private ArrayList<PicsBean> mPicsDatas;
	//数据库
	private LookChannelDao mLookDao;
	private LookAcountChannelDao mAcountDao;
	// UI
	private RelativeLayout mMenu;
	private FrameLayout mFl;
	private EditText mSearch;
	private ListView mListView;
	private ListView pop_listView;
	private TextView mMoreCategory;
	private TextView mMoreChannel;
	private RelativeLayout mMyInfo;
	private ScrollView mScrollView;
	private PopupWindow PopWin;
	
	//监听网络
	private IntentFilter intentFilter;
	private NetworkChangeReceive networkChangeReceive;
	
	// 轮播控件
	private CycleViewPager cycleViewPager;
	// 轮播列表
	private List<MergeImageAndTv> views = new ArrayList<MergeImageAndTv>();
	//DISPLAY
	private DisplayImageOptions options;
	// 上下文
	private Context mContext;
	LocationClient mLocClient;

	/**
	 * Receives fixes from mLocClient once menu entry 3 starts it, and writes them into the
	 * coordinate and accuracy fields below.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private double mLongStart;
	private double mLatStart;
	private float mCurrentAccracy;
	private double mLongEnd;
	private double mLatEnd;
	private Context mActivityContext = null;
	private final String mPageName = "MainActivity";
	//是否已经显示过一次
	private boolean shownBefore = false;
	private RecommdBean mChannelBean;
	private ArrayList<RecommdBean> mChannelInfos;
	//
	private ArrayList<TotalBean> totalDatas;
	//map
	boolean isFirstLoc = true;// 是否首次定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		// Adds this screen to the shared activity list; onDestroy removes it and clears the like
		// and private-state tables when the list becomes empty.
		UIUtils.getActivityDatas().add(this);
		// 获取上下文对象
		mContext = this;
		//DISPLAY初始化
		configImageLoader();
		addReceiver();
		 initView();
		 initData();
		 initListener();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mFl = (FrameLayout) findViewById(R.id.fl);
		mListView = (ListView) findViewById(R.id.main_listview);
		mMyInfo = (RelativeLayout) findViewById(R.id.main_me);
		mMenu = (RelativeLayout) findViewById(R.id.main_menu);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mSearch = (EditText) findViewById(R.id.search_channel);
		// TYPE_NULL keeps the soft keyboard from opening, so the field only works as a tap target
		// for the search screen.
		mSearch.setInputType(InputType.TYPE_NULL);
		mMoreCategory = (TextView) findViewById(R.id.more_category_tv);
		mMoreChannel = (TextView) findViewById(R.id.more_channel_tv);
		
		// Waits for the first layout pass to size the carousel frame, then removes itself so the
		// resize happens only once.
		mFl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				
				mFl.measure(0, 0); // 手动测量指定控件的宽高
				  WindowManager wm = (WindowManager) MainActivity.this
					        .getSystemService(Context.WINDOW_SERVICE);
					    int width = wm.getDefaultDisplay().getWidth();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFl.getLayoutParams();
				// Gives the frame half the screen width, rounded to the nearest pixel, which makes
				// a 2:1 banner. For example, width 1080 gives 540.5, which truncates to 540, and
				// width 1081 gives 541.0, which becomes 541.
				params.height = (int) (width / 2.0 + 0.5); // 重新给控件设置高
				mFl.setLayoutParams(params);
				mFl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}); // 获取该控件的ViewTreeObserver，主要是用于监听视图树中全局事件的变化的。
	}

	/**
	 * 初始化数据
	 */

	private void initData() {
		mAcountDao = new LookAcountChannelDao(MainActivity.this);
		mLookDao = new LookChannelDao(this);
		mListView.setFocusable(false);
		// Scrolls the outer ScrollView near its top. Setting the list as not focusable above keeps
		// the inner list from pulling the scroll position down to itself.
		mScrollView.smoothScrollTo(0, 20);
		//获取启动时传入的数据
		mPicsDatas = (ArrayList<PicsBean>) getIntent().getSerializableExtra("mPicsDatas");
		totalDatas = (ArrayList<TotalBean>) getIntent().getSerializableExtra("totalDatas");
		 if (mPicsDatas.size() != 0) {
				initialize();
			}
		if (totalDatas.size() != 0) {
			adapter = new MainListAdapter(totalDatas,this);
			mListView.setAdapter(adapter);
			// The section list sits inside a ScrollView, so its height is set to fit every row
			// instead of letting it scroll on its own.
			setListViewHeight(mListView);
		}
		    pop_listView = new ListView(this); 
		    getAdapterData();
		    // Built after getAdapterData so the adapter starts with the filled menu items.
		    mPopAdapter = new PopAdapter(listData,this);
		
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mMyInfo.setOnClickListener(this);
		mMenu.setOnClickListener(this);
		mMoreCategory.setOnClickListener(this);
		mMoreChannel.setOnClickListener(this);
		// Opens SearchActivity when the finger lifts. Returning false lets the view's default
		// touch handling continue.
		mSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent(MainActivity.this,SearchActivity.class);
				startActivity(intent);
				}
				return false;
			}
		});
	}
	private void getAdapterData()
	{
		String[] text={UIUtils.getString(R.string.scan_code),UIUtils.getString(R.string.cloud_scanning),UIUtils.getString(R.string.more_channel),UIUtils.getString(R.string.china_Clickswitch)};
		int[] image={R.drawable.qr_code,R.drawable.cloud_scanning,R.drawable.more_channel,R.drawable.location};
		// Adds the first three text and image pairs from the arrays, each as a PopData with check
		// "0" and its drawable decoded to a bitmap.
		for (int i = 0; i < 3; i++) {
			PopData itemData=new PopData(text[i], "0", BitmapFactory.decodeResource(getResources(), image[i]));
			listData.add(itemData);
		}
	}
	

	// 轮播控件
	@SuppressLint("NewApi")
	private void initialize() {
		// Pads the list for endless paging by putting a copy of the last picture before the real
		// pictures and a copy of the first after them. For pictures [A, B, C] the views become [C,
		// A, B, C, A], five in all. This needs at least one picture, which initData checks.
		views.clear();
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView1(this, mPicsDatas.get(mPicsDatas.size() - 1), options));
		for (int i = 0; i < mPicsDatas.size(); i++) {
			views.add(ViewFactory.getImageView1(this , mPicsDatas.get(i), options));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView1(this,  mPicsDatas.get(0), options));
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, mPicsDatas,mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		// Turns on automatic paging every 4000 milliseconds.
		cycleViewPager.setTime(4000);
		cycleViewPager.setIndicatorCenter();
	}
	/**
	 * 监听网络状态
	 */
	private void addReceiver() {
		//设置过滤器，　监听网络状态是否改变
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkChangeReceive = new NetworkChangeReceive();
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(networkChangeReceive, intentFilter);
		networkChangeReceive.setOnReceivedMessageListener(new NetworkChangeReceive.MessageListener() {
			
			@Override
			public void NetworkOn() {
				//网络开启请求上传记录时间次数
				List<LookAcountBean> queryAll = mAcountDao.queryAll();
				for (LookAcountBean lookAcountBean : queryAll) {
					// Wraps the stored count in square brackets before sending, so a stored value
					// v goes out as "[v]". Only the bean in memory changes here; this code writes
					// nothing back to the database.
					lookAcountBean.viewCount = "[" +lookAcountBean.viewCount +"]";
					RequsetLookAcountTime(lookAcountBean.channelId,lookAcountBean.viewCount);
				}
			}
			
			@Override
			public void NetworkOff() {
				
			}
		});
	}
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(PicsBean info, int position, View imageView) {
			MobclickAgent.onEvent(MainActivity.this, "click_cycle_pic");
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			if (info.url.contains("http") || info.url.contains("https"))
			{
				Intent intent_url = new Intent(UIUtils.getContext(),WebViewActivity.class);
				intent_url.putExtra(getPackageName() + ".URL", info.url);
				startActivity(intent_url);	
			}
			else if (info.url.contains("realcast")) {
				// 去掉前缀，得到频道号
				  Pattern prefix  =  Pattern.compile("realcast://openChannel=");
				  Matcher matcher = prefix.matcher(info.url);
				  String channelNumber = matcher.replaceAll("");
				  RequsetChannelInfo(channelNumber);
			}
			}
		}
	};
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_me:
			MobclickAgent.onEvent(mContext, "intent_myinfo");
			skipIntent();
			break;
		case R.id.main_menu:
			 // Inflates a new menu view and PopupWindow on every tap. This replaces the
			 // pop_listView created in initData and reuses the single mPopAdapter.
			 View view = LayoutInflater.from(this).inflate(R.layout.pop_listview, null);
               view.setAlpha(255);
			pop_listView = (ListView) view.findViewById(R.id.poplistView); 
			pop_listView.setSelector(R.color.transparent);
			pop_listView.setAdapter(mPopAdapter);
			pop_listView.setOnItemClickListener(new ListListener());
			
			 PopWin= new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
			 // Setting a background drawable together with outside-touchable and focusable lets a
			 // touch outside the popup or the back key dismiss it.
			 PopWin.setBackgroundDrawable(new BitmapDrawable());
			 PopWin.setOutsideTouchable(true);
			 PopWin.setFocusable(true);
			 PopWin.showAsDropDown(v);
			
			break;
		case R.id.more_category_tv:
			MobclickAgent.onEvent(mContext, "more_category");
			Intent intent1 = new Intent(this,LabelActivity.class);
			startActivity(intent1);
			break;
		case R.id.more_channel_tv:
			MobclickAgent.onEvent(mContext, "more_channel");
			Intent intent2 = new Intent(this,Foundfragment.class);
			startActivity(intent2);
			break;
		}
	}
   private class ListListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Resets the check mark of every menu item to "0", then redraws the list and closes
			// the popup before it opens the chosen screen.
			mPopAdapter.getData().get(position).check = "0";
			for (int i = 0; i < mPopAdapter.getData().size(); i++) {
				 if (i != position) {
					 mPopAdapter.getData().get(i).check = "0";
				}
			}
			mPopAdapter.notifyDataSetChanged();
			if (PopWin!=null) {
				PopWin.dismiss();
			}
			
			switch (position) {
			case 0:
				MobclickAgent.onEvent(mContext, "intent_qrcode");
				Intent intent_scrCode = new Intent(MainActivity.this,CaptureActivity.class);
				startActivity(intent_scrCode);
				break;
			case 1:
				MobclickAgent.onEvent(mContext, "intent_main_cvs");
				Intent intent_upload = new Intent(MainActivity.this, CVSsplashActivity.class);
				startActivity(intent_upload);
				break;
			case 2:
				MobclickAgent.onEvent(mContext, "intent_found");
				Intent intent = new Intent(MainActivity.this, Foundfragment.class);
				startActivity(intent);
				break;
			case 3:
				MobclickAgent.onEvent(mContext, "intent_main_location");
				// Each selection creates a new LocationClient that requests a GPS-enabled fix in
				// bd09ll coordinates every 1000 milliseconds and reports to myListener.
				mLocClient = new LocationClient(MainActivity.this);
				mLocClient.registerLocationListener(myListener);
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setCoorType("bd09ll"); // 设置坐标类型
				option.setScanSpan(1000);
				mLocClient.setLocOption(option);
				mLocClient.start();
				break;
			default:
				break;
			}
			
		}
	   
   }
	/**
	 * 页面跳转
	 */
	private void skipIntent() {
		Intent intentMyInfo = new Intent(this, Mefragment.class);
		startActivity(intentMyInfo);
		// Slides the new screen in from the left with no exit animation for this one.
		overridePendingTransition(R.anim.slide_left_in, 0);
	}
   // 初始化ImageLoad对象的默认图片
 	private void configImageLoader() {

 		// Images show a stub while loading, a separate drawable for an empty address and another
 		// on failure, and are cached in memory and on disk.
 		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub).showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error)
 				.cacheInMemory(true).cacheOnDisc(true).build();
 	}
	/**
	 * 动态设置ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// The adapter must already be set, so call this only after setAdapter.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Measures each row with unspecified size, so a row's height is its natural height for its
		// content.
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Total height is the sum of the row heights plus one divider between each pair of rows.
		// For example, three rows of 200 px with a 2 px divider give 600 + 2 × 2 = 604 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/**
	 * 请求Private频道信息并请求相应ＵＩ
	 * @param channelNumber
	 */
	private void RequsetChannelInfo(String channelNumber) {
		HashMap<String, Object> ChannelInfo = new HashMap<String, Object> ();
		// The server identifies the channel by the "uniqid" value taken from the carousel link.
		ChannelInfo.put("uniqid", channelNumber);
		
		NetworkRequest requestInfo = new NetworkRequest(this, ServerUrl.REQUEST_CHANNELINFO, ChannelInfo,
				"", callbackChannelInfo);

		requestInfo.execute();
	}
	private NetworkRequest.RequestCallback callbackChannelInfo = new NetworkRequest.RequestCallback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A true "error" flag means a failed lookup. Only the message
				// "channel_not_exists", after Utils.iStr accepts it, produces a toast; any other
				// error is silent.
				if (jsonObject.getBoolean("error")) {
					JSONObject object = jsonObject.getJSONObject("data");
					if (Utils.iStr(object.getString("message"))) {
						if (object.getString("message").equals("channel_not_exists")) {

							Toast.makeText(UIUtils.getContext(), R.string.channel_not_exists, Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					mChannelInfos = new ArrayList<RecommdBean>();
					mChannelInfos.clear();
					mChannelBean = new RecommdBean();
					JSONObject object = jsonObject.getJSONObject("data");
					mChannelBean.title = object.getString("name");
					mChannelBean.description = object.getString("description");
					mChannelBean.icon = object.getString("icon");
					mChannelBean.channelId = object.getInt("id");
					mChannelBean.qrcodeUrl = object.getString("qrcodeUrl");
					mChannelBean.praise = object.getInt("praise");
					mChannelBean.privateC = object.getInt("private");
					mChannelBean.viewCount = object.getInt("viewCount");
					mChannelBean.ChannelNumber = object.getString("uniqid");
					
					// Author and dev are read separately and their failures are ignored, so a
					// reply without them still opens a channel, with those fields left at whatever
					// the bean already holds.
					try {
						JSONObject jsonObjectAuthor = object.getJSONObject("author");
						mChannelBean.authorId = jsonObjectAuthor.getInt("id");
						Log.d("abc", jsonObjectAuthor.getInt("id")+"");
						mChannelBean.authorName = jsonObjectAuthor.getString("nickname");

					} catch (Exception e) {

					}
					try {
						mChannelBean.dev = object.getInt("dev");

					} catch (Exception e) {

					}
					// The tag array is stored on the bean as its JSON text.
					JSONArray tags = object.getJSONArray("tags");
					Log.d("tag", "1::"+tags.toString());
					mChannelBean.label = tags.toString();

					mChannelInfos.add(mChannelBean);
					// Channel numbers that start with "ty" and continue with a numeric rest, such
					// as "ty123", open ARDownActivity2. Any other number opens ARDownActivity1
					// when dev is 0, ARDownActivity3 when dev is 1, and nothing for any other dev
					// value.
					if (mChannelBean.ChannelNumber.substring(0, 2).equals("ty")&&Utils.isNumeric(mChannelBean.ChannelNumber.substring(2))) {
						StartTYChannel();
					} else if(mChannelBean.dev==0) {
						
						StartChannel();
					}else if (mChannelBean.dev==1) {
						StartChannel2();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;

		}
		@Override
		public boolean failed() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}
	};
	/**
	 * private跳转ty频道
	 */
	private void StartTYChannel() {
		Intent intent = new Intent(this, ARDownActivity2.class);
		// Each of the three launchers passes the parsed channel bean under the extra name
		// "channel_info".
		intent.putExtra("channel_info", mChannelBean);
		startActivity(intent);		
	}
	/**
	 * private跳转ar频道
	 */
	private void StartChannel() {
		Intent intent = new Intent(this, ARDownActivity1.class);
		intent.putExtra("channel_info", mChannelBean);
		startActivity(intent);
	}
	/**
	 * private跳转ar3频道
	 */
	private void StartChannel2() {
		Intent intent = new Intent(this, ARDownActivity3.class);
		intent.putExtra("channel_info", mChannelBean);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in addReceiver.
		unregisterReceiver(networkChangeReceive);
		UIUtils.getActivityDatas().remove(this);
		// Once the last tracked screen is gone, the like and private-state tables are emptied.
		if (UIUtils.getActivityDatas().size() == 0) {
			//如果没有当前的ACTIVITY就删除喜欢数据库
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() { 
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		//非首次显示时执行这里
		 if (shownBefore) {
			 RecordBeanChangeDao changeDao = new RecordBeanChangeDao(MainActivity.this);
			 // If queryAll returns null, nothing is refreshed and the change table keeps its rows.
			 if (changeDao.queryAll()!=null) {
				List<RecommdBean> sqlDatas = changeDao.queryAll();
				//遍历数据大的RECOMMEND DATA
				if (adapter!=null&&totalDatas != null) {
				// The map is keyed by section index, so section i of totalDatas is refreshed
				// through the adapter stored under i.
				HashMap<Integer, MainAdapter> mainAdapters = adapter.getMainAdapter();
				for (int i = 0; i < totalDatas.size(); i++) {
					//小的RECOMMEND 数据
					List<RecommdBean> listDatas = totalDatas.get(i).listDatas;
					MainAdapter mainAdapter = mainAdapters.get(i);
					List<Integer> changedPositions = checkItemChange(listDatas ,sqlDatas);
					//data 发生变化
					if (changedPositions.size() != 0) {
						for (Integer position : changedPositions) {
							  // Only the rows whose channel appears in the change records are
							  // redrawn, not the whole section.
							  mainAdapter.notifyItemChanged(position);
							}
						}
				}
				}
				// Clears the records once every section has been checked, so a record triggers
				// only one refresh.
				changeDao.deleteAllData();
			}
		}else
		{
			shownBefore = true;
			
		}
		
	}
    @Override
    public void onPause() {
    	super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
    
    public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, which leaves the last stored coordinates in place.
			if (location == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			// Every fix overwrites the stored longitude, latitude and accuracy radius. isFirstLoc
			// only separates the first fix from later ones.
			mLongStart = location.getLongitude();
			mLatStart = location.getLatitude();
			mCurrentAccracy= location.getRadius();
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

				mLongStart = location.getLongitude();
				mLatStart = location.getLatitude();
				MapStatusUpdateFactory.newLatLng(ll);
				
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
    /**
     * 请求上传次数和时间
     * @param id
     * @param times
     */
	private void RequsetLookAcountTime(int id, String times) {
		HashMap<String, Object> params = new HashMap<String, Object> ();
		// Sends the channel id together with the bracketed count text as "viewTime".
		params.put("channelId", id);
		params.put("viewTime", times);
		
		NetworkRequest request = new NetworkRequest(this, ServerUrl.REQUEST_LOOKCHANNEL, params, null,
				callbackLookAcountTime);
		request.execute();
	}
	private NetworkRequest.RequestCallback callbackLookAcountTime = new NetworkRequest.RequestCallback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A reply with "error" false carries the channel id and its new total as "count",
				// which is parsed into an int. A non-numeric count throws, and the outer catch
				// handles it, so the pending record stays for the next reconnect.
				if (!jsonObject.getBoolean("error")) {
					RecommdBean bean = new RecommdBean();
					JSONObject data = jsonObject.getJSONObject("data");
					bean.channelId = data.getInt("id");
					String lookCount = data.getString("count");
					 bean.viewCount = Integer.valueOf(lookCount);
					 Toast.makeText(UIUtils.getContext(), "bean.viewCount:"+bean.viewCount, Toast.LENGTH_LONG).show();
					//第一次看记录在本地数据库记录信息
					if (mLookDao.checkIsExist(bean) == false) {
						mLookDao.insertData(bean);
						mAcountDao.deleteData(bean.channelId);
					} else {//否则更新
						mLookDao.updateData(bean);
						mAcountDao.deleteData(bean.channelId);
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;

		}
		@Override
		public boolean failed() {
			// The pending record is kept, so it will be sent again on the next NetworkOn.
			Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}
	};
	/**
	 * @param datas
	 * @param sqlDatas
	 * 更新UI数据
	 * @return
	 */
	private List<Integer>  checkItemChange(List<RecommdBean> datas,List<RecommdBean> sqlDatas){
		// Returns the positions in datas of channels that appear in sqlDatas, found by comparing
		// channel ids as strings. For example, data ids [7, 9, 12] and records [12, 5] give [2].
		// indexOf returns the first match, so a repeated id in datas reports only its first
		// position, and a record listed twice adds its position twice. Empty inputs give an empty
		// list.
		List<String> ids = new ArrayList<String>();
		List<Integer> listDatas = new ArrayList<Integer>();
		for (int i = 0; i < datas.size(); i++) {
			ids.add(String.valueOf(datas.get(i).channelId));
		}
		for (RecommdBean recommdBean : sqlDatas) {
			if (ids.contains(String.valueOf(recommdBean.channelId))) {
				int indexOf = ids.indexOf(String.valueOf(recommdBean.channelId));
				listDatas.add(indexOf);
			}
		}
		
		return listDatas;
	}
}
