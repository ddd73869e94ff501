/*
 * Drives the account page: it shows login state from the "user_info" preferences and sends each
 * tap to another screen, logging an analytics event first. Preferences are re-read in every
 * onResume, so a login or logout done on another screen shows on return. When logged in, onResume
 * starts two requests. One fetches the message list, whose statuses choose between the unread and
 * read message icon. The other fetches the saved-channel list and copies each item into two local
 * tables, skipping rows those tables already hold. Both callbacks write the same four paging
 * fields.
 */
package com.vallevia.realcast.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.MyInfoBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.MyInfoDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.other.AboutActivity;
import com.vallevia.realcast.other.HadChannelActivity;
import com.vallevia.realcast.other.LoginActivity;
import com.vallevia.realcast.other.LookChannelActivity;
import com.vallevia.realcast.other.MyInformationActivity;
import com.vallevia.realcast.other.RegistActivity;
import com.vallevia.realcast.other.SaveChannelActivity;
import com.vallevia.realcast.other.SettingActivity;
import com.vallevia.realcast.other.SuggestionActivity;
import com.vallevia.realcast.other.UserCenterActivity;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks, so each clickable view registered in initListener must have
 * a case in onClick or the tap does nothing.
 */
public class Mefragment extends Activity implements View.OnClickListener{
	private RelativeLayout had_channel,collect_channel,look_channel,setting,help,suggestion,about_app ;
	/**
	 * Membership text and nickname, refreshed from preferences in each onResume and shown only in
	 * the logged-in layout.
	 */
	private String Member,mNickname;
	private CircleImageView head_photo;//头像
	/**
	 * Only mLoginCookie is assigned here; it is read from preferences in onResume and passed with
	 * both network requests.
	 */
	private String mPassword,mUsername,mLoginCookie; //用户名，密码
	private TextView mLogin,mRegist,mTitle;//title,登陆注册
	private ImageView mFanhui;
	
	private DisplayImageOptions options;
	
	/**
	 * Avatar URL from preferences; it may be null, and the image options then show the default
	 * head.
	 */
	private String mHeadUrl;
	
	private RelativeLayout my_message;
	private RelativeLayout mUserLogin,mNoUserLogin;
	private TextView mUserName_tv,mUserGrade;
	private ImageView mUserPic;
	
	private LinearLayout mDiffShow;
	/**
	 * Opened in onCreate and read by onClick for the "islogin" flag, so it must be set before any
	 * click can arrive.
	 */
	private SharedPreferences preferencesUser;
	
	/**
	 * Page name for the analytics page tracking; onResume starts it and onPause ends it, so both
	 * must use the same string.
	 */
	private final String mPageName = "Mefragment";
	private RecordBeanChangeDao mChangeDao;
	
	/**
	 * Builds the DAOs and image options before the widgets because onResume, which always runs
	 * after onCreate, uses all of them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_fg);
		
		// Registers this activity in the shared activity list; onDestroy removes it and clears two
		// tables when the list becomes empty.
		UIUtils.getActivityDatas().add(this);
		
		preferencesUser = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);  
		
		mInfoDao = new MyInfoDao(this);
		mSaveDB = new SaveChannelDao(this);
		mChangeDao = new RecordBeanChangeDao(this);
		/**
		 * 加载图片
		 */
		configImageLoader();
		/**
		 * 实例化控件
		 */
		initWidgets();
		/**
		 * 设置事件监听
		 */
		initListener();
	}
	/**
	 * 实例化控件
	 */
	private void initWidgets() {
		// Each view here is dereferenced in initListener or onResume, so a missing id in me_fg
		// would fail on first use.
		head_photo = (CircleImageView)findViewById(R.id.me_head_photo);
		
		mTitle = (TextView)findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.my_app));
		mLogin = (TextView)findViewById(R.id.me_click_login);
		mRegist = (TextView)findViewById(R.id.me_free_regist);
		my_message = (RelativeLayout)findViewById(R.id.me_message);
		
		mFanhui = (ImageView)findViewById(R.id.login_fanhui);
		
		mInfoImage = (ImageView)findViewById(R.id.me_message_font);
				
		had_channel  = (RelativeLayout)findViewById(R.id.me_had_channel);
		collect_channel = (RelativeLayout)findViewById(R.id.me_collect_channel_rl);
		look_channel  = (RelativeLayout)findViewById(R.id.me_look_channel_rl);
		
		setting = (RelativeLayout)findViewById(R.id.me_setting);
		help = (RelativeLayout)findViewById(R.id.me_help);
		suggestion  = (RelativeLayout)findViewById(R.id.me_suggestion);
		about_app = (RelativeLayout)findViewById(R.id.me_about);
		
		mUserLogin = (RelativeLayout)findViewById(R.id.me_user_login_show);
		mNoUserLogin  = (RelativeLayout)findViewById(R.id.me_user_nologin_show);
		mUserName_tv = (TextView)findViewById(R.id.me_username_show);
		mUserPic = (ImageView)findViewById(R.id.me_username_grade_pic);
		mUserGrade = (TextView)findViewById(R.id.me_username_grade_named);
		
		mDiffShow = (LinearLayout)findViewById(R.id.me_different_show);
	}

	//----------------------------------
	//--设置事件监听                    |
	//----------------------------------
	public void initListener(){
		// The avatar and the name text both route by login state; the login and register texts
		// always open their own screens.
		head_photo.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		mFanhui.setOnClickListener(this);
		my_message.setOnClickListener(this);
		
		had_channel.setOnClickListener(this);
		collect_channel.setOnClickListener(this);
		look_channel.setOnClickListener(this);
		setting.setOnClickListener(this);
		help.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		about_app.setOnClickListener(this);
		
		mUserName_tv.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {		
			// Each case logs its analytics event before starting the target screen, so the event
			// is recorded even if the start fails.
			switch (v.getId()) {
			case R.id.login_fanhui://返回键
				finish();
				overridePendingTransition(0, R.anim.slide_left_out);
				break;
				
			case R.id.me_head_photo:
				// The flag is read at click time rather than cached, so it matches what the last
				// onResume displayed unless another screen changed it since.
				boolean isLogin = preferencesUser.getBoolean("islogin", false);
				if(isLogin){
					MobclickAgent.onEvent(this, "usercenter_center");
					Intent intentUser = new Intent(this, UserCenterActivity.class);
					startActivity(intentUser);
				}else{
					MobclickAgent.onEvent(this, "login");
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				}
				break;	

			case R.id.me_click_login://登陆
				MobclickAgent.onEvent(this, "login");
				Intent intent0 = new Intent(this, LoginActivity.class);
				startActivity(intent0);
				break;
				
			case R.id.me_free_regist://注册
				MobclickAgent.onEvent(this, "regist");
				Intent intentReg = new Intent(this, RegistActivity.class);
				startActivity(intentReg);
				break;
				
			// Same routing as the avatar: user center when logged in, login screen otherwise.
			case R.id.me_username_show://用户名
				boolean isLogin2 = preferencesUser.getBoolean("islogin", false);
				if(isLogin2){
					MobclickAgent.onEvent(this, "usercenter_center");
					Intent intentUser2 = new Intent(this, UserCenterActivity.class);
					startActivity(intentUser2);
				}else{
					MobclickAgent.onEvent(this, "login");
					Intent intentLogin2 = new Intent(this, LoginActivity.class);
					startActivity(intentLogin2);
				}
				break;
				
			case R.id.me_message://消息盒子
				MobclickAgent.onEvent(this, "click_myInfo");
				Intent intentInformation = new Intent(this, MyInformationActivity.class);
				startActivity(intentInformation);
				break;
				
				
			case R.id.me_had_channel://已创建应用
				MobclickAgent.onEvent(this, "had_enter");
				Intent intentHad = new Intent(this, HadChannelActivity.class);
				startActivity(intentHad);
				break;
			case R.id.me_collect_channel_rl://收藏应用
				MobclickAgent.onEvent(this, "save_enter");
				Intent intent = new Intent(this, SaveChannelActivity.class);
				startActivity(intent);
				break;
			case R.id.me_look_channel_rl://最近查看
				MobclickAgent.onEvent(this, "look_enter");
				Intent intentLook = new Intent(this, LookChannelActivity.class);
				startActivity(intentLook);
				break;				


			case R.id.me_setting://设置
				MobclickAgent.onEvent(this, "click_setting");
				Intent intentSet = new Intent(this, SettingActivity.class);
				startActivity(intentSet);
				break;
				
			case R.id.me_help://帮助中心
				MobclickAgent.onEvent(this, "help_center");
				// The help page opens in a web view screen; its URL goes in an extra whose key is
				// the package name plus ".URL".
				Intent intentHelp = new Intent(this, WebViewActivity.class);
				intentHelp.putExtra(getPackageName() +".URL", ServerUrl.REQUEST_HELP);
				startActivity(intentHelp);
				break;
				
			case R.id.me_suggestion://意见反馈
				MobclickAgent.onEvent(this, "suggestion_center");
				Intent intentSug = new Intent(this, SuggestionActivity.class);
				startActivity(intentSug);
				break;
				
			case R.id.me_about://关于
				MobclickAgent.onEvent(this, "about_center");
				Intent intentAbout = new Intent(this, AboutActivity.class);
				startActivity(intentAbout);
				break;
				
			default:
				break;
			} 
	}
	
	//点击back键 activity 返回上一界面
	@Override
	public void onBackPressed() {
		// The base call already finishes the activity; the extra finish is harmless and the
		// transition keeps the same slide-out as the back arrow.
		super.onBackPressed();
		finish();
		overridePendingTransition(0,R.anim.slide_left_out);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	// Only delegates to the base class, so a configuration change gets no extra handling here.
    	super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// When this was the last registered activity, the good-channel and private-state tables
		// are emptied, so their data lasts only while some registered activity is alive.
		UIUtils.getActivityDatas().remove(this);
		if(UIUtils.getActivityDatas().size() == 0){
			GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
			
			PrivateStateDao mPrivateDao = new PrivateStateDao(this);
			mPrivateDao.deleteAllData();

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart and onResume in onResume so the analytics session covers exactly
		// the visible time.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Reads a fresh preferences handle each time so values written by login or profile screens
		// are picked up.
		SharedPreferences preferences=getSharedPreferences("user_info", 
				Context.MODE_PRIVATE);
		
		boolean isLogin = preferences.getBoolean("islogin", false);
		// Missing keys give null for the avatar, membership and nickname, and an empty cookie.
		mHeadUrl = preferences.getString("headurl", null);
		Member = preferences.getString("member", null);
		mNickname = preferences.getString("nickname", null);
		mLoginCookie = preferences.getString("logincookie", "");
		
		if(isLogin){
			// Shows the stored avatar; the options built in configImageLoader show the default
			// head while loading, for an empty URL and on failure.
			ImageLoader.getInstance().displayImage(mHeadUrl, head_photo, options);
			
			// The saved-list request starts on every resume while logged in; its results only add
			// rows the tables lack.
			RequsetSaveList();
			
			if(Utils.isNetworkConnected(this)){
				// Asks for page 1 with a page size of Integer.MAX_VALUE so the whole message list
				// arrives in one response, sorted by "-status".
				RequsetMyInfo(1, Integer.MAX_VALUE,"-status");	
			}else{
				/**
				 * 小红点
				 */
				infoStatuses = mInfoDao.queryAllStatus();
				// Offline, the red dot comes from the statuses stored in the local message table
				// instead of from the server.
				if(isNewInfo(infoStatuses)){
					mInfoImage.setImageResource(R.drawable.new_information);
				}else{
					mInfoImage.setImageResource(R.drawable.iconfont_xiaoxi);
				}
			}
			
			// Concatenating with an empty string turns the nickname into text before display.
			mUserName_tv.setText(""+mNickname);
			mUserPic.setImageDrawable(getResources().getDrawable(R.drawable.huangguan));
			mUserGrade.setText(Member+")");
			
			mNoUserLogin.setVisibility(View.GONE);
			mUserLogin.setVisibility(View.VISIBLE);
			
			mDiffShow.setVisibility(View.VISIBLE);
		}else{
			// Logged out: the default head replaces any avatar from an earlier login, and the
			// logged-in header and extra section are hidden.
			head_photo.setImageResource(R.drawable.default_head);
			
			mNoUserLogin.setVisibility(View.VISIBLE);
			mUserLogin.setVisibility(View.GONE);

			mDiffShow.setVisibility(View.GONE);
		}
	}

	/**
	 * 作用：加载用户头像
	 */
	private void configImageLoader() {

		// Uses the default head in all three fallback states, so a null or broken avatar URL never
		// leaves the view blank; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head) // resource or
														// drawable
				.showImageForEmptyUri(R.drawable.default_head) // resource or
																// drawable
				.showImageOnFail(R.drawable.default_head) // resource or
															// drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
	}
	
	private void RequsetMyInfo(int page,int per_page,String sort){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The query string is built by plain concatenation: page 1, size 2147483647, sort -status
		// gives "&page=1&per-page=2147483647&sort=-status" appended to the base URL.
		NetworkRequest request = new NetworkRequest(this,ServerUrl.REQUEST_MYINFO+"&page="+page+"&per-page="+per_page+"&sort="+sort, params,mLoginCookie,callbackMyInfo);
		request.execute();
	}
	
	/**
	 * Holds message statuses; it is filled by callbackMyInfo and replaced by the offline branch of
	 * onResume, and isNewInfo reads it.
	 */
	List<Integer> infoStatuses = new ArrayList<Integer>();
	
	/**
	 * Paging metadata from the last response; both callbacks overwrite these, so they hold
	 * whichever response parsed last.
	 */
	private int mCurrentPage;
	private int mTotalPageCount;
	private int mCurrentPageItems;
	private int mTotalItemCount;
	
	/**
	 * The message icon switched between the unread and read images.
	 */
	private ImageView mInfoImage;
	
	private MyInfoDao mInfoDao;
	
	/**
	 * Decides the message icon by comparing the server list with the local message table; any
	 * parse failure leaves the icon as it was. Every branch returns false.
	 */
	private NetworkRequest.RequestCallback callbackMyInfo = new NetworkRequest.RequestCallback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			try {				
				JSONObject jsonObject = new JSONObject(result);			
				
				// getBoolean throws if "error" is missing, and the outer catch then skips all
				// processing.
				boolean error = jsonObject.getBoolean("error");
			
				if(!error){	
					
					// infoStatuses is a field that the offline branch of onResume also replaces.
					// Clearing it first keeps statuses from earlier responses from piling up
					// across resumes.
					infoStatuses.clear();
					
					JSONObject data = jsonObject.getJSONObject("data");					
					JSONObject meta = data.getJSONObject("_meta");
					
					// These read "data._meta"; a missing key throws and ends processing before the
					// icon is touched.
					mCurrentPage = meta.getInt("currentPage");
					mTotalPageCount = meta.getInt("pageCount");
					mCurrentPageItems = meta.getInt("perPage");
					mTotalItemCount = meta.getInt("totalCount");
					
					JSONArray jsonArray = data.getJSONArray("items");
					
					/**
					 * 本地数据库
					 */
					List<MyInfoBean> mInfoDatas = mInfoDao.queryAll();

					// With local rows present, the server list decides only when it has more items
					// than the table; otherwise the table's own statuses decide.
					if(mInfoDatas.size() != 0){//本地数据库不为空
						
						List<Integer> newInfoIds = new ArrayList<Integer>();

						// Only the status of each item is kept; the id read on the next line is
						// not stored.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject item = jsonArray.getJSONObject(i);
							Integer id = item.getInt("id");
							Integer status = item.getInt("status");
							
							infoStatuses.add(status);
						}
						
						Log.d("tag", "网络:"+infoStatuses.size());
						Log.d("tag", "数据库:"+mInfoDatas.size());
						for(MyInfoBean mInfoBean : mInfoDatas){
							Log.d("tag", mInfoBean.title+"####");
						}
						
						// Example: 5 server items and 3 local rows take this branch, so an unread
						// status among the 5 lights the dot; 3 and 3, or 2 and 3, go to the local
						// check.
						if(infoStatuses.size() > mInfoDatas.size()){//本地与服务器消息数目不同
							
							Log.d("tag", "infomation::本地与服务器消息数目不同");
							
							if(isNewInfo(infoStatuses)){//网络上最新消息有未读的，返回true
								
								Log.d("tag", "infomation::网络上有未读的");
								
								mInfoImage.setImageResource(R.drawable.new_information);
							}else{
								Log.d("tag", "infomation::网络上有已读的");
								
								mInfoImage.setImageResource(R.drawable.iconfont_xiaoxi);
							}
							
							return false;
							
						}else{
							
							Log.d("tag", "infomation::本地与服务器消息数目相同");
							
							// Re-queries the table instead of using infoStatuses, so local read
							// marks override the server when counts do not grow.
							if(isNewInfo(mInfoDao.queryAllStatus())){//数据库有未读的
								Log.d("tag", "infomation::数据库有未读的");
								mInfoImage.setImageResource(R.drawable.new_information);
							}else{//数据库都是已读的
								Log.d("tag", "infomation::数据库都是已读的");
								mInfoImage.setImageResource(R.drawable.iconfont_xiaoxi);
							}
							
							return false;
							
						}
						
						
					}else{//本地数据库为空
					
					
					// With an empty table there is nothing to compare, so the server statuses
					// alone decide the icon.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject item = jsonArray.getJSONObject(i);
						Integer status = item.getInt("status");
						
						infoStatuses.add(status);
					}
					if(isNewInfo(infoStatuses)){//网络上新消息	
						mInfoImage.setImageResource(R.drawable.new_information);
					}else{//网络上为已读消息
						mInfoImage.setImageResource(R.drawable.iconfont_xiaoxi);
					}
					
						return false;
					}
			
				}
			} catch (Exception e) {
				// Catches everything, including JSON and DAO errors, so a bad response only logs
				// and keeps the current icon.
				e.printStackTrace();
			}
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
		
		@Override
		public boolean failed() {
			return false;
		}
		
		@Override
		public boolean canceled() {
			return false;
		}
	};
	
	/**
	 * Returns true as soon as any status equals 0. Example: [1, 1, 0] gives true at the third
	 * entry; [1, 1] or an empty list gives false.
	 */
	public boolean isNewInfo(List<Integer> datas){
		for(Integer data : datas){
			if(data == 0){
				return true;
			}
		}
		
		return false;
	}

	private void RequsetSaveList(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Like RequsetMyInfo, asks for everything in one page sorted by "-status", with the login
		// cookie.
		NetworkRequest request = new NetworkRequest(this,ServerUrl.REQUEST_SAVELIST+"&page=1&per-page="+Integer.MAX_VALUE+"&sort=-status", params,mLoginCookie,callbackSaveList);
		request.execute();
	}
	
	/**
	 * Local table of saved channels that callbackSaveList adds to.
	 */
	private SaveChannelDao mSaveDB;
	/**
	 * Copies each saved channel from the server into the change table and the saved-channel table.
	 * Rows already present in a table are not inserted there again; nothing is deleted or updated.
	 */
	private NetworkRequest.RequestCallback callbackSaveList = new NetworkRequest.RequestCallback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result="+result);
			try {
				
				JSONObject jsonObject = new JSONObject(result);			
				
				boolean error = jsonObject.getBoolean("error");
			
				if(!error){	
					Log.d("abc", ""+jsonObject.getBoolean("error"));
					JSONObject data = jsonObject.getJSONObject("data");	
					
					JSONObject meta = data.getJSONObject("_meta");
					
					// Writes the same paging fields as callbackMyInfo, so whichever of the two
					// responses parses last leaves its values.
					mCurrentPage = meta.getInt("currentPage");
					mTotalPageCount = meta.getInt("pageCount");
					mCurrentPageItems = meta.getInt("perPage");
					mTotalItemCount = meta.getInt("totalCount");
					
					JSONArray jsonArray = data.getJSONArray("items");
					
					// The try is the loop body, so a JSONException ends only the current item. Any
					// other exception, such as one thrown by a DAO, escapes to the outer catch and
					// stops the remaining items.
					for(int i=0;i<jsonArray.length();i++) try {
						RecommdBean recommdBean = new RecommdBean();
				
						JSONObject item = jsonArray.getJSONObject(i);
						
						// Author id and nickname are optional; if either is missing the bean keeps
						// its defaults for what was not read and the item is still saved.
						try {
							JSONObject author = item.getJSONObject("author");
							recommdBean.authorId = author.getInt("id");
							Log.d("abc", ""+author.getInt("id"));
							recommdBean.authorName = author.getString("nickname");						
						} catch (Exception e) {
							
						}
						
						// The dev flag is optional in the same way.
						try {
							recommdBean.dev = item.getInt("dev");
						} catch (Exception e) {
							
						}
						
						// From here on every field is required. A missing one skips this item.
						recommdBean.shareUrl = item.getString("shareUrl");
						
						recommdBean.title = item.getString("name");
						recommdBean.description = item.getString("description");
						recommdBean.icon = item.getString("icon");
						recommdBean.channelId = item.getInt("id");
						recommdBean.praise = item.getInt("praise");
						recommdBean.privateC = item.getInt("private");
						recommdBean.viewCount = item.getInt("viewCount");
						recommdBean.ChannelNumber = item.getString("uniqid");
						JSONArray tags = item.getJSONArray("tags");						
						Log.d("tag", "1::"+tags.toString());
						recommdBean.label = tags.toString();
						
						// Recorded in the change table before the saved-channel check, so an item
						// goes to both tables even when it is already saved.
						insertChange(recommdBean);
						
						
						// Only new items are inserted, so repeated resumes do not duplicate saved
						// rows, as judged by checkIsExist.
						if(!mSaveDB.checkIsExist(recommdBean)){		
							
							mSaveDB.insertData(recommdBean);
							
						}
					} catch (JSONException e) {
						// An item that lacks a required field is skipped alone; the items after it
						// are still read.
						e.printStackTrace();
					}
					
				}
			} catch (Exception e) {
				// A missing "error", "data", "_meta" or "items" key lands here, and then no item
				// is stored.
				e.printStackTrace();
			}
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
		
		@Override
		public boolean failed() {
			return false;
		}
		
		@Override
		public boolean canceled() {
			return false;
		}
	};

	/**
	 * Inserts the bean into the change table only when checkIsExist reports no match, so calling
	 * it twice for the same channel adds one row.
	 */
	public void insertChange(RecommdBean recommdBean){
		boolean isExist = mChangeDao.checkIsExist(recommdBean);
		if(!isExist){
			mChangeDao.insertData(recommdBean);
		}
	}


}
