/*
 * Shows the detail page for one channel, taken from the RecommdBean in the launching intent, and
 * handles the page's actions: like, favorite, share, open, open the markers screen, toggle
 * privacy, clear the cached folder and set the home channel. onCreate builds the views, then fills
 * them from the bean, merged with the counts kept in local DAO tables. onClick sends each action
 * to a branch that checks network, login and authorship. Server replies come back through three
 * RequestCallback fields, which update the shared mBean, the local tables and the labels. When the
 * last registered activity is destroyed, the like and privacy records are wiped.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.Pinerest.MarkersActivity;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.util.DataCleanManager;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ScreenCodeUtil;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.UmengShareUtils;
import com.vallevia.realcast.view.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNameActivity extends Activity implements View.OnClickListener {
	/**
	 * View references bound in initView; all later code assumes initView has run first.
	 */
	private ImageView mFanhui, mSharePic;
	private TextView mTitle;
	private RelativeLayout mOpen, mFavirate, mMaker, mClearCache;
	private String mChannel;
	private File file;
	/**
	 * preferences and preferencesUser both open the same "user_info" file; the first supplies
	 * userId, the second the cookie and login flag.
	 */
	private SharedPreferences preferences;
	/**
	 * Logged-in user's id, or -1 when none is stored; it is compared with mBean.authorId to gate
	 * privacy, sharing and the markers screen.
	 */
	private int userId;
	private UmengShareUtils umengShareUtils;
	private SaveChannelDao mSaveDB;
	private SharedPreferences preferencesUser;

	private final String mPageName = "ChannelNameActivity";
	private Dialog lDialog;
	private HadChannelDao mHadDao;
	private GoodChannelDao mGoodDao;
	private LookChannelDao mLookDao;

	private String mLoginCookie;
	private boolean isLogin;
	private ImageView mIcon, mErweima;
	private TextView mChannelName, mAuthor, mLookTime, mLikeTime, mPrivate,
			mDes, mCacheSize;
	private LinearLayout mLabelContainer, mLabelContainerLl;
	/**
	 * The channel shown on this page. Click handlers and network callbacks change its praise,
	 * viewCount and privateC in place, and setHomeChannel persists it.
	 */
	private RecommdBean mBean;
	private ImageView mLikePic, mLookPic, mPrivatePic;
	private RelativeLayout mLookContainer, mLikeContainer, mPrivateContainer;
	private RecordBeanChangeDao mChangeDao;
	private PrivateStateDao mPrivateStateDao;
	private LookRecordDao mLookDB;
	private RelativeLayout mHomeChannel;
	private ImageView mHomePic;
	/** "home_channel": the channel that SplashActivity and SettingActivity open. */
	private SharedPreferences mHomePrefs;

	private ArrayList<RecommdBean> info;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_name);
		
		// Adds this activity to the shared activity list; onDestroy removes it and runs the
		// cleanup once that list is empty.
		UIUtils.getActivityDatas().add(this);
		
		// Order matters: initData writes into the views that initView binds, and the listeners are
		// attached only after the bean is loaded.
		initView();
		initData();
		initListener();
		
		// The launching intent must carry a RecommdBean under "recommdbean"; initData reads its
		// fields without a null check.
		Log.d("abc", mBean.qrcodeUrl+"");
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mSharePic = (ImageView) findViewById(R.id.login_title_right_share);
		mSharePic.setVisibility(View.VISIBLE);

		mIcon = (ImageView) findViewById(R.id.channel_name_channelicon);
		mChannelName = (TextView) findViewById(R.id.channel_name_channelname);
		mAuthor = (TextView) findViewById(R.id.channel_name_author_tv);
		mLookPic = (ImageView) findViewById(R.id.channel_name_look_icon);
		mLookTime = (TextView) findViewById(R.id.channel_name_look_tv);
		mLookContainer = (RelativeLayout) findViewById(R.id.channel_name_look);
		mLikePic = (ImageView) findViewById(R.id.channel_name_like_icon);
		mLikeTime = (TextView) findViewById(R.id.channel_name_like_tv);
		mLikeContainer = (RelativeLayout) findViewById(R.id.channel_name_like);
		mPrivate = (TextView) findViewById(R.id.channel_name_private_tv);
		mPrivatePic = (ImageView) findViewById(R.id.channel_name_private_icon);
		mPrivateContainer = (RelativeLayout) findViewById(R.id.channel_name_private);
		mLabelContainer = (LinearLayout) findViewById(R.id.channel_name_label_container);
		mLabelContainerLl = (LinearLayout) findViewById(R.id.channel_name_label_container_ll);
		mDes = (TextView) findViewById(R.id.channel_name_des);
		mErweima = (ImageView) findViewById(R.id.channel_name_erweima);
		mOpen = (RelativeLayout) findViewById(R.id.channel_name_openchannel);
		mFavirate = (RelativeLayout) findViewById(R.id.channel_name_favoritechannel);
		mMaker = (RelativeLayout) findViewById(R.id.channel_name_channelmaker);
		mClearCache = (RelativeLayout) findViewById(R.id.channel_name_clear_cache);
		mCacheSize = (TextView) findViewById(R.id.channel_name_clear_cache_tv);
		mHomeChannel = (RelativeLayout) findViewById(R.id.home_channel_rl);
		mHomePic = (ImageView) findViewById(R.id.home_channel_iv);
	}

	/**
	 * Loads user state, opens the DAOs, reads the bean and fills every label. Counts shown are the
	 * larger of the intent's value and the locally stored one.
	 */
	private void initData() {
		preferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		userId = preferences.getInt("id", -1);
		Log.d("tag", userId + "..");

		mSaveDB = new SaveChannelDao(ChannelNameActivity.this);
		mGoodDao = new GoodChannelDao(ChannelNameActivity.this);
		mLookDao = new LookChannelDao(ChannelNameActivity.this);
		mHadDao = new HadChannelDao(ChannelNameActivity.this);
		mChangeDao = new RecordBeanChangeDao(ChannelNameActivity.this);
		mPrivateStateDao = new PrivateStateDao(ChannelNameActivity.this);
		mLookDB = new LookRecordDao(ChannelNameActivity.this);
		preferencesUser = this.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		isLogin = preferencesUser.getBoolean("islogin", false);
		// Image options for the icon and QR code: stub while loading, fallback images for empty or
		// failed URIs, cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub)		
				.showImageForEmptyUri(R.drawable.icon_empty)			
				.showImageOnFail(R.drawable.icon_error)		
				.cacheInMemory(true)							
				.cacheOnDisc(true)								
				.build();
		info = new ArrayList<RecommdBean>();
		mBean = (RecommdBean) getIntent().getSerializableExtra("recommdbean");
		mChannel = mBean.ChannelNumber;
		// Per-channel cache folder, also used by the clear-cache dialog. Its size is measured
		// recursively and formatted; a missing folder shows "0M".
		file = new File(UIUtils.SavePath + "channel/" + mChannel);

		if (!file.exists()) {
			mCacheSize.setText("0M");
		} else {
			long blockSizeLong = Utils.getFolderSize(file);
			String formatShortFileSize = Utils.getFormatSize(blockSizeLong);
			mCacheSize.setText(formatShortFileSize + "");
		}
		
		mTitle.setText(mBean.title);
		ImageLoader.getInstance()
		.displayImage(mBean.icon, mIcon,options);
		ImageLoader.getInstance()
		.displayImage(mBean.qrcodeUrl, mErweima,options);
		mChannelName.setText(mBean.title);
		mAuthor.setText(mBean.authorName);

		// The local look record only raises the count. For example, intent 120 and stored 125
		// shows 125, while stored 110 keeps 120.
		if (mLookDao.checkIsExist(mBean)) {
			mLookPic.setImageResource(R.drawable.main_click_yan);
			RecommdBean queryBean = mLookDao.queryBean(mBean.channelId);
			int viewCount = queryBean.viewCount;
			if (viewCount >= mBean.viewCount) {
				mBean.viewCount = viewCount;
			}
			// Counts above 9999 are shown as "9999+"; 10000 displays that way, 9999 as the number.
			if(mBean.viewCount>9999){
				mLookTime.setText("9999+");
			}else{
			mLookTime.setText(String.valueOf(mBean.viewCount));
			}

		} else {
			mLookPic.setImageResource(R.drawable.main_normal_yan);
			if(mBean.viewCount>9999){
				mLookTime.setText("9999+");
			}else{
			mLookTime.setText(String.valueOf(mBean.viewCount));
			}
		}
		// Same merge and 9999 cap as the view count. The filled heart marks channels this user
		// already liked in the current session.
		if (mGoodDao.checkIsExist(mBean)) {
			mLikePic.setImageResource(R.drawable.main_click_xin);
			int praise = mGoodDao.queryBean(mBean.channelId).praise;
			if (praise >= mBean.praise) {
				mBean.praise = praise;
			}
			if(mBean.praise>9999){
				mLikeTime.setText("9999+");
			}else{
			mLikeTime.setText(String.valueOf(mBean.praise));
			}
		} else {
			mLikePic.setImageResource(R.drawable.main_normal_xin);
			if(mBean.praise>9999){
				mLikeTime.setText("9999+");
			}else{
			mLikeTime.setText(String.valueOf(mBean.praise));
			}
		}

		// privateC 0 means public; any other value is drawn as private.
		if (mBean.privateC == 0) {
			mPrivatePic.setImageResource(R.drawable.channelname_nosimi);
			mPrivate.setText(R.string.channel_name_nosimi);
		} else {
			mPrivatePic.setImageResource(R.drawable.channelname_simi);
			mPrivate.setText(R.string.channel_name_simi);
		}
		Log.d("tag", mBean.privateC + "..");

		// label is a JSON array of objects, each with a "name". Each name becomes a 14sp TextView,
		// 20dp tall with 2dp side padding, placed in a FlowLayout.
		String labels = mBean.label;
		Log.d("channelname", labels + "..");
		try {
			// 解析json数据
			JSONArray jsonLabel = new JSONArray(labels);
			// An empty array hides the label row. A parse failure, including a null label, shows a
			// toast and leaves the row as the layout defined it.
			if (jsonLabel.length() != 0) {
				mLabelContainerLl.setVisibility(View.VISIBLE);
				FlowLayout fl = new FlowLayout(UIUtils.getContext());
				for (int i = 0; i < jsonLabel.length(); i++) {
					JSONObject object = jsonLabel.getJSONObject(i);
					String label = object.getString("name");
					TextView tv = new TextView(UIUtils.getContext());
					tv.setText(label);
					tv.setTextColor(getResources().getColor(
							R.color.channel_name_label_color));
					tv.setTextSize(14);
					int padding = ScreenCodeUtil.dpToPx(UIUtils.getContext(), 2);
					tv.setPadding(padding, 0, padding, 0);
					int layoutheight = ScreenCodeUtil.dpToPx(this, 20);
					int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							layoutWidth, layoutheight);
					fl.addView(tv, params);
				}
				mLabelContainer.addView(fl);
			} else {
				mLabelContainerLl.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "解析错了", Toast.LENGTH_LONG).show();
		}
		mDes.setText(mBean.description);
		mHomePrefs = getSharedPreferences("home_channel", Activity.MODE_PRIVATE);
		// equals on the channel number is false when no home channel is stored (null), so the
		// unselected icon is shown.
		mHomePic.setImageResource(mChannel.equals(mHomePrefs.getString("HomeChannelNum", null))
				? R.drawable.select : R.drawable.noselect);
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mSharePic.setOnClickListener(this);
		mLikeContainer.setOnClickListener(this);
		mPrivateContainer.setOnClickListener(this);
		mOpen.setOnClickListener(this);
		mFavirate.setOnClickListener(this);
		mMaker.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mHomeChannel.setOnClickListener(this);
	}

	// 分享
	public void showShare(String title, String text, String channelId) {
		umengShareUtils = new UmengShareUtils(ChannelNameActivity.this, title,
				text, channelId);
		umengShareUtils.share();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 赞
		case R.id.channel_name_like:
			MobclickAgent.onEvent(ChannelNameActivity.this, "click_like");
			if (Utils.isNetworkConnected(ChannelNameActivity.this)) {
				if (!mGoodDao.checkIsExist(mBean)) {
					boolean insertData = mGoodDao.insertData(mBean);
					if (insertData) {
						mLikePic.setImageResource(R.drawable.main_click_xin);
						// The count is raised by one locally for immediate feedback;
						// callbackGoodChannel later replaces it with the server's total.
						mBean.praise = mBean.praise+1;
						mGoodDao.updateData(mBean);
						
						insertChange(mBean);
						if(mBean.praise>9999){
							mLikeTime.setText("9999+");
						}else{
						mLikeTime.setText(String.valueOf(mBean.praise));
						}
						RequsetGoodChannel(mBean);
					} else {
						Toast.makeText(UIUtils.getContext(), R.string.praise_fail,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(UIUtils.getContext(), R.string.had_praised,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(UIUtils.getContext(),
						R.string.no_internet_praise_fail, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// 私密
		case R.id.channel_name_private:
			MobclickAgent.onEvent(ChannelNameActivity.this, "click_lock");
			if (Utils.isNetworkConnected(ChannelNameActivity.this)) {
				if (isLogin) {
					// authorId is a nullable Integer; the null check must come first, because
					// comparing it with the int userId unboxes it and would throw.
					if (mBean.authorId == null) {
						Toast.makeText(UIUtils.getContext(),
								R.string.no_power,
								Toast.LENGTH_SHORT).show();
					} else if (userId == mBean.authorId) {
						// Only the channel's author, while logged in and online, can toggle
						// privacy; the UI changes only after the server confirms.
						RequsetChangePrivate(mBean);
					} else {
						Toast.makeText(UIUtils.getContext(),
								R.string.no_power,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UIUtils.getContext(),
							R.string.no_power,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UIUtils.getContext(), R.string.no_net,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.channel_name_openchannel:
			// Utils.isAbleEnterChannel decides, from the bean, login state and user id, whether
			// and how the channel opens.
			Utils.isAbleEnterChannel(mBean, ChannelNameActivity.this, isLogin, userId);
			break;
		case R.id.channel_name_channelmaker:
			// Private channels open the markers screen only for their author; public ones open it
			// for anyone, passing the bean as "channel_info".
			if (mBean.privateC==1) {
				if (mBean.authorId == null) {
					Toast.makeText(UIUtils.getContext(),
							R.string.channel_private,
							Toast.LENGTH_SHORT).show();
				} else {
					if (userId == mBean.authorId) {
						Intent intentDis = new Intent(ChannelNameActivity.this,
								MarkersActivity.class);
						intentDis.putExtra("channel_info", mBean);
						startActivity(intentDis);
					} else {
						Toast.makeText(UIUtils.getContext(),
								R.string.channel_private,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
			Intent intentDis = new Intent(ChannelNameActivity.this,
					MarkersActivity.class);
			intentDis.putExtra("channel_info", mBean);
			startActivity(intentDis);
		}
			break;
		case R.id.channel_name_favoritechannel:
			MobclickAgent.onEvent(ChannelNameActivity.this, "collection");
			// Channel numbers starting with "ty" cannot be favorited; the tap does nothing beyond
			// the analytics event.
			if (!mBean.ChannelNumber.startsWith("ty")) {
				if (Utils.isNetworkConnected(ChannelNameActivity.this)) {
					if (isLogin) {
						Log.d("abc", "已经登录,上传到服务器");
						// Favorites are capped at 100 local rows. When logged in and online, the
						// row is stored locally and then uploaded, and the success toast comes
						// from callbackSaveItem.
						if (!mSaveDB.checkIsExist(mBean)) {
							if (mSaveDB.queryAll().size() >= 100) {
								Toast.makeText(UIUtils.getContext(),
										R.string.had_enough, Toast.LENGTH_LONG)
										.show();
							} else {
								mSaveDB.insertData(mBean);
								insertChange(mBean);
								RequsetSaveItem(mBean.channelId);
							}
						} else {
							Toast.makeText(UIUtils.getContext(),
									R.string.had_saved, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Log.d("abc", "未登录，保存到本地");
						// 未登录
						if (!mSaveDB.checkIsExist(mBean)) {
							if (mSaveDB.queryAll().size() >= 100) {
								Toast.makeText(UIUtils.getContext(),
										R.string.had_enough, Toast.LENGTH_LONG)
										.show();

							} else {
								boolean insertData = mSaveDB.insertData(mBean);
								if (insertData) {
									insertChange(mBean);
									Toast.makeText(UIUtils.getContext(),
											R.string.save_success,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(UIUtils.getContext(),
											R.string.save_fail,
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							Toast.makeText(UIUtils.getContext(),
									R.string.had_saved, Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					if (!mSaveDB.checkIsExist(mBean)) {
						if (mSaveDB.queryAll().size() >= 100) {
							Toast.makeText(UIUtils.getContext(),
									R.string.had_enough, Toast.LENGTH_LONG)
									.show();

						} else {
							boolean insertData = mSaveDB.insertData(mBean);
							if (insertData) {
								insertChange(mBean);
								Toast.makeText(UIUtils.getContext(),
										R.string.save_success, Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(UIUtils.getContext(),
										R.string.save_fail, Toast.LENGTH_LONG)
										.show();
							}
						}
					} else {
						Toast.makeText(UIUtils.getContext(),
								R.string.had_saved, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case R.id.channel_name_clear_cache:
			MobclickAgent.onEvent(ChannelNameActivity.this,
					"clear_channel_cache");
			showDialog();
			break;
		case R.id.login_fanhui:
			finish();
			break;
		case R.id.home_channel_rl:
			// Sets this channel as the home channel, or unsets it when it already is.
			if (mChannel.equals(mHomePrefs.getString("HomeChannelNum", null))) {
				// clear() empties the whole "home_channel" file, not just the channel number, so
				// none of the stored home-channel details remain.
				mHomePrefs.edit().clear().commit();
				mHomePic.setImageResource(R.drawable.noselect);
				Toast.makeText(UIUtils.getContext(), R.string.no_set_homechannel, Toast.LENGTH_SHORT).show();
			} else {
				setHomeChannel();
				mHomePic.setImageResource(R.drawable.select);
				Toast.makeText(UIUtils.getContext(), R.string.channel_is_home, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_title_right_share:
			MobclickAgent.onEvent(ChannelNameActivity.this,"share_channel_url");
			Log.d("tag", mBean.shareUrl+"[]");
			// Sharing uses the same author-only rule for private channels as the markers screen,
			// and sends the title, description and shareUrl.
			if (mBean.privateC==1) {
				if (mBean.authorId == null) {
					Toast.makeText(UIUtils.getContext(),
							R.string.channel_private,
							Toast.LENGTH_SHORT).show();
				} else {
					if (userId == mBean.authorId) {
						showShare(mBean.title, mBean.description, mBean.shareUrl);
					} else {
						Toast.makeText(UIUtils.getContext(),
								R.string.channel_private,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				showShare(mBean.title, mBean.description, mBean.shareUrl);
			}
			break;

		default:
			break;
		}
	}

	// 保存item
	private NetworkRequest.RequestCallback callbackSaveItem = new NetworkRequest.RequestCallback() {

		@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result) {
			Log.d("abc", "result=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean error = jsonObject.getBoolean("error");
				if (error == false) {
					Toast.makeText(UIUtils.getContext(), R.string.save_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Two-step parse: first take the message string, then parse that string as
					// JSON and show the first element of its "channelId" array. Any mismatch is
					// caught and logged.
					String json = jsonObject.getJSONObject("data").getString(
							"message");
					String data = new JSONObject(json).getJSONArray("channelId").getString(0);
					Toast.makeText(UIUtils.getContext(), data,
							Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public boolean failed() {
			Toast.makeText(UIUtils.getContext(), R.string.send_request_fail, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}
	};

	// 点赞
	private NetworkRequest.RequestCallback callbackGoodChannel = new NetworkRequest.RequestCallback() {

		@Override
		public boolean succeed(String result) {
			Log.d("abc", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					int praise = jsonObject.getInt("data");
					// A fresh DAO on the application context, separate from the mGoodDao field; it
					// writes to the same store through the updateData call below.
					GoodChannelDao mGoodDao = new GoodChannelDao(
							UIUtils.getContext());
					mBean.praise = praise;
					mGoodDao.updateData(mBean);
					if(mBean.praise>9999){
						mLikeTime.setText("9999+");
					}else{
					mLikeTime.setText(String.valueOf(mBean.praise));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};

	// 私密
	private NetworkRequest.RequestCallback callbackprivate = new NetworkRequest.RequestCallback() {

		@Override
		public boolean succeed(String result) {
			Log.d("abc", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getBoolean("error")) {
					Log.d("abc", "成功。。。。");
					if (mBean.privateC == 0) {
						Log.d("abc", "公有。。。。");
						mBean.privateC = 1;
						mPrivatePic.setImageResource(R.drawable.channelname_simi);
						mPrivate.setText(R.string.channel_name_simi);
					} else {
						Log.d("abc", "私有。。。。");
						mBean.privateC = 0;
						mPrivatePic
								.setImageResource(R.drawable.channelname_nosimi);
						mPrivate.setText(R.string.channel_name_nosimi);
					}

					// Keeps one privacy-state row per channel: insert when absent, otherwise
					// update it with the new flag.
					if (!mPrivateStateDao.checkIsExist(mBean)) {
						mPrivateStateDao.insertData(mBean);
					} else if (mPrivateStateDao.checkIsExist(mBean)) {
						mPrivateStateDao.updateDataPrivate(mBean);
					}
					insertChange(mBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean timeout() {
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};

	@Override
	// 分享授权回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		umengShareUtils.authSSO(requestCode, resultCode, data);
	}

	// 保存到个人中心
	private void RequsetSaveItem(int id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channelId", id);
		NetworkRequest request = new NetworkRequest(ChannelNameActivity.this,
				ServerUrl.REQUEST_SAVEITEM, params, mLoginCookie,
				callbackSaveItem);
		request.execute();
	}

	// 点赞请求
	private void RequsetGoodChannel(RecommdBean bean) {
		HashMap<String, Object> GoodChannel = new HashMap<String, Object>();
		GoodChannel.put("channelId", bean.channelId);
		// hit is sent as 1, matching the single local increment made before this request.
		GoodChannel.put("hit", 1);
		NetworkRequest requestGoodChannel = new NetworkRequest(
				ChannelNameActivity.this, ServerUrl.REQUEST_GOODCHANNEL,
				GoodChannel, mLoginCookie, callbackGoodChannel);
		requestGoodChannel.execute();
	}

	// 私密请求
	private void RequsetChangePrivate(RecommdBean bean) {
		// Sends the opposite of the current flag. A privateC other than 0 or 1 sends -1.
		int newPrivate = -1;
		if (bean.privateC == 0) {
			newPrivate = 1;
		} else if (bean.privateC == 1) {
			newPrivate = 0;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channelId", bean.channelId);
		params.put("private", newPrivate);
		NetworkRequest request = new NetworkRequest(
				ChannelNameActivity.this, ServerUrl.REQUEST_CHANNELSIMIANDGONGKAI,
				params, mLoginCookie, callbackprivate);

		request.execute();
	}

	// 首次 onResume 不刷新，之后返回本页时刷新浏览数
	private boolean hasResumed = false;

	/**
	 * Page analytics start here and end in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// After the first resume, the look count is reloaded from the local record, for example
		// after coming back from an opened channel. Here the stored count is shown directly,
		// without the max merge done in initData.
		if (hasResumed) {
			if (mLookDao.checkIsExist(mBean)) {
				mLookPic.setImageResource(R.drawable.main_click_yan);
				RecommdBean bean = mLookDao.queryBean(mBean.channelId);
				if(bean.viewCount>9999){
					mLookTime.setText("9999+");
				}else{
				mLookTime.setText(String.valueOf(bean.viewCount));
				}
			} else {
				mLookPic.setImageResource(R.drawable.main_normal_yan);
				if(mBean.viewCount>9999){
					mLookTime.setText("9999+");
				}else{
				mLookTime.setText(String.valueOf(mBean.viewCount));
				}
			}
		} else {
			hasResumed = true;
		}
	}

	/**
	 * Builds a new translucent confirmation dialog on each call; cancel only dismisses it, and
	 * confirm deletes the channel's cache.
	 */
	private void showDialog() {
		lDialog = new Dialog(ChannelNameActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.clear_dialog);
		lDialog.setCanceledOnTouchOutside(true);
		Button mCancel = (Button) lDialog
				.findViewById(R.id.clear_dialog_cancel);
		Button mConfig = (Button) lDialog
				.findViewById(R.id.clear_dialog_config);

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		mConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// file is the per-channel cache folder built in initData. A missing folder still
				// reports success, and the size label is only reset when something was deleted.
				// The channel's stored Last-Modified goes too, so the next open downloads it again.
				getSharedPreferences("down", Activity.MODE_PRIVATE).edit().remove(mChannel).commit();
				if (!file.exists()) {
					Toast.makeText(UIUtils.getContext(), R.string.clear_success,
							Toast.LENGTH_LONG).show();
				} else {
					DataCleanManager.deleteFile(file);
					mCacheSize.setText("0M");
					Toast.makeText(UIUtils.getContext(), R.string.clear_success,
							Toast.LENGTH_LONG).show();
				}
				lDialog.dismiss();
			}
		});

		lDialog.show();

	}

	/**
	 * Stores this channel under the "home_channel" keys that SplashActivity and SettingActivity
	 * read, switched on.
	 */
	private void setHomeChannel() {
		// clear() first, so an authorId or dev left by an earlier home channel cannot remain when
		// this bean has none, since those two keys are written only when non-null.
		SharedPreferences.Editor editor = mHomePrefs.edit().clear()
				.putString("HomeChannelNum", mBean.ChannelNumber).putBoolean("Home_isOpen", true)
				.putString("Home_title", mBean.title).putString("Home_description", mBean.description)
				.putInt("Home_channelId", mBean.channelId).putInt("Home_praise", mBean.praise)
				.putInt("Home_viewCount", mBean.viewCount).putInt("Home_privateC", mBean.privateC)
				.putString("Home_authorName", mBean.authorName).putString("Home_icon", mBean.icon)
				.putString("Home_label", mBean.label).putString("Home_qrcodeUrl", mBean.qrcodeUrl)
				.putString("Home_max_version", mBean.max_version).putString("Home_min_version", mBean.min_version);
		if (mBean.authorId != null) {
			editor.putInt("Home_authorId", mBean.authorId);
		}
		if (mBean.dev != null) {
			editor.putInt("Home_dev", mBean.dev);
		}
		// commit writes synchronously, so the new keys are on disk before the toast that follows
		// in onClick.
		editor.commit();
	}

	/**
	 * Records the bean once in the change table; a second call for a channel already recorded does
	 * nothing. Like, favorite and privacy actions all call it.
	 */
	public void insertChange(RecommdBean bean) {
		if (!mChangeDao.checkIsExist(bean)) {
			mChangeDao.insertData(bean);
		}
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
	 Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
	 // When no registered activity is left, all like and privacy-state rows are deleted, so
	 // "already liked" and stored privacy flags last only until then.
	 if(UIUtils.getActivityDatas().size()==0){
		 Log.d("tag", "应用退出了");
			// 删除点赞记录
			GoodChannelDao mGoodDao = new GoodChannelDao(ChannelNameActivity.this);	
			mGoodDao.deleteAllData();
			// 删除私密状态记录
			PrivateStateDao mPrivateDao = new PrivateStateDao(
					ChannelNameActivity.this);
			mPrivateDao.deleteAllData();
	 }
	}

}
