/*
 * Settings screen that shows the size of the cached channel folder and can delete it, opens the
 * system language settings, saves two on/off flags, and opens the home channel. The home channel
 * code comes from the "home_channel" preferences; a code starting with "ty" opens ARDownActivity2
 * directly with a bean that holds little but the code, and any other code is first fetched from
 * the server and, when parsed, opened in ARDownActivity1. The field mBean is shared: setData fills
 * it from preferences, and StartTYChannel and the info callback each replace it before launching.
 * Like other screens, it registers in the shared activity list and empties two tables when it is
 * the last one destroyed.
 */
package com.vallevia.realcast.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.ARDownActivity1;
import com.vallevia.realcast.ARDownActivity2;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.switchbutton.SwitchButton;
import com.vallevia.realcast.util.DataCleanManager;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener
{
   private final String mPageName = "SettingActivity";
   private ImageView mFanhui;
   private TextView mTitle,mEnterChannel;
   
   // 清除缓存
   private RelativeLayout mClearCache;
   /**
    * Channel cache folder, set in initData and reused by the clear dialog to check and delete it.
    */
   private File file;
   private TextView mCacheNum;
   // Dialog
   private Dialog lDialog;
   
   // 语言切换
   private RelativeLayout mLanguage;
   private TextView mLanguage_tv;
   
   // 声明
   private RelativeLayout mDecler;
   
   // 主页频道开关
   private RecommdBean mBean;
   private SwitchButton mSwitch;
   private SharedPreferences preferenceshome;
   /**
    * Read once in initData; the enter button uses this value, while onResume reads the preference
    * again only to enable the switch.
    */
   private String homeChannel;
   
   // wifi下载开关
   private RelativeLayout mWifi_Rl;
   private SwitchButton mWifiSwitch;
   private SharedPreferences preferenceswifi;
   
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		UIUtils.getActivityDatas().add(SettingActivity.this);
		
		initWidgets();
		// initData runs before initListener, so the setChecked calls that restore saved state
		// happen before any listener is attached and do not write the preferences again; the
		// listeners also use the preference objects that initData assigns.
		initData();
		initListener();		
	}
	
	private void initWidgets()
	{
		// getWindow().findViewById searches the same view tree that findViewById does.
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mEnterChannel = (TextView) findViewById(R.id.enter_channel_tv);
		mClearCache = (RelativeLayout) findViewById(R.id.clear_cache_rl);
		mCacheNum = (TextView) findViewById(R.id.cache_num);
		mLanguage = (RelativeLayout) findViewById(R.id.language_rl);
		mLanguage_tv = (TextView) findViewById(R.id.setting_language_tv);
		mDecler = (RelativeLayout) findViewById(R.id.decler_rl);
		mSwitch = (SwitchButton) findViewById(R.id.switch_button);
	    mWifi_Rl = (RelativeLayout) findViewById(R.id.setting_wifi_download_rl);
	    mWifiSwitch = (SwitchButton) findViewById(R.id.setting_wifi_download_switch);
	    
	    mTitle.setText(getResources().getString(R.string.me_setting));
	}
	
	private void initListener()
	{
		mFanhui.setOnClickListener(this);
		mEnterChannel.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mLanguage.setOnClickListener(this);
		mDecler.setOnClickListener(this);
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
		   {
			  if(isChecked)
			  {
				// 打开开关
				  preferenceshome.edit().putBoolean("Home_isOpen", true).commit();
			  }else {
				// 关闭开关
				  preferenceshome.edit().putBoolean("Home_isOpen", false).commit();
			  }
		   }
		});
		mWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					// 打开开关
					preferenceswifi.edit().putBoolean("Wifi_isOpen", true).commit();
				}else {
					// 关闭开关
					preferenceswifi.edit().putBoolean("Wifi_isOpen", false).commit();
				}
			}
		});
	}
	
	private void initData()
	{
		// Plain string concatenation; no path separator is added here.
		file = new File(UIUtils.SavePath+"channel");
		// 判断文件是否存在
		if(!file.exists())
		{
			mCacheNum.setText("0M");
		}else {
			// 判断channel文件夹是否为空
			String[] fileList = file.list();
			// list() gives null when the path is not a readable directory; both null and empty
			// show "0M" without summing.
			if(fileList == null || fileList.length == 0)
			{
				mCacheNum.setText("0M");
			}else {
				// 计算文件大小
				String size = Utils.getFormatSize(Utils.getFolderSize(file));
				mCacheNum.setText(""+size);
			}
		}
		
		preferenceswifi = this.getSharedPreferences("wifi_state", MODE_PRIVATE);
		// false is the default when the flag has never been saved.
		boolean isWifi = preferenceswifi.getBoolean("Wifi_isOpen", false);
		if(isWifi)
		{
			mWifiSwitch.setChecked(true);
		}else {
			mWifiSwitch.setChecked(false);
		}
		
		preferenceshome = this.getSharedPreferences("home_channel", MODE_PRIVATE);
		// null when no home channel has been chosen; each use is guarded by Utils.iStr.
		homeChannel = preferenceshome.getString("HomeChannelNum", null);
		boolean isHome = preferenceshome.getBoolean("Home_isOpen", false);
		if(isHome)
		{
			mSwitch.setChecked(true);
		}else {
			mSwitch.setChecked(false);
		}
		setData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回
		case R.id.login_fanhui:
			finish();
			break;
		// 清除缓存
		case R.id.clear_cache_rl:
			showDialog();
			break;
		// 语言切换
		case R.id.language_rl:
			// Opens the system language screen; the label is refreshed in onResume when the user
			// comes back.
			Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
			startActivity(intent);
			break;
		case R.id.enter_channel_tv:
			if(Utils.iStr(homeChannel))
			{
				// The first two characters pick the path: "ty" opens the channel at once with no
				// request, and anything else fetches the channel details first.
				if(homeChannel.substring(0, 2).equals("ty"))
				{
					StartTYChannel();
				}else {
					// 获取频道详情信息
					RequsetChannelInfo();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void setData()
	{
		// Missing keys leave 0 or null in the bean.
		mBean = new RecommdBean();
			
		mBean.title = preferenceshome.getString("Home_title", null);
		mBean.description = preferenceshome.getString("Home_description", null);
		mBean.channelId = preferenceshome.getInt("Home_channelId", 0);
		mBean.praise = preferenceshome.getInt("Home_praise", 0);
		mBean.channelId = preferenceshome.getInt("Home_praise", 0);
		mBean.viewCount = preferenceshome.getInt("Home_viewCount", 0);
		mBean.privateC = preferenceshome.getInt("Home_privateC", 0);
		mBean.authorId = preferenceshome.getInt("Home_authorId", 0);
		mBean.authorName = preferenceshome.getString("Home_authorName", null);

		mBean.icon = preferenceshome.getString("Home_icon", null) ;
		mBean.label = preferenceshome.getString("Home_label", null);
		mBean.ChannelNumber = preferenceshome.getString("HomeChannelNum", null);
		mBean.qrcodeUrl = preferenceshome.getString("Home_qrcodeUrl", null);
		mBean.max_version = preferenceshome.getString("Home_max_version", null);
		mBean.min_version = preferenceshome.getString("Home_min_version", null);
	}
	
	// 进入体验频道
	private void StartTYChannel()
	{
		// Only ChannelNumber carries real data; the other fields are empty strings or zero.
		mBean = new RecommdBean();

		mBean.title = "";
		mBean.description = "";
		mBean.icon = "";
		mBean.channelId = 0;
		mBean.qrcodeUrl = "";

		mBean.praise = 0;
		mBean.privateC = 0;
		mBean.viewCount = 0;

		mBean.ChannelNumber = homeChannel;
		mBean.authorId = 0;
		mBean.authorName= "";

		Intent intent = new Intent(SettingActivity.this, ARDownActivity2.class);
		// putExtra needs the bean to be Serializable or Parcelable; the receiving screen reads it
		// under "channel_info".
		intent.putExtra("channel_info", mBean);
		startActivity(intent);
	}

   // 进入主页推荐频道
   private void StartChannel()
   {
	  Intent intent = new Intent(SettingActivity.this, ARDownActivity1.class);
	  intent.putExtra("channel_info", mBean);
	  startActivity(intent);
   }
   
   protected void onResume()
   {
   	super.onResume();
   	MobclickAgent.onPageStart(mPageName);
   	MobclickAgent.onResume(this);
   	// getLanguage gives a code such as "zh" or "en"; for any other language the label keeps its
   	// current text.
   	Locale locale = this.getResources().getConfiguration().locale;
   	String language = locale.getLanguage();
   	if (language.endsWith("zh")) 
   	{
		mLanguage_tv.setText("中文");
	} else if (language.endsWith("en")) 
	{
		mLanguage_tv.setText("English");
	}
   	
   	// Read again here so a home channel chosen while this screen was paused enables the switch;
   	// with no code, the switch cannot be toggled.
   	if (Utils.iStr(preferenceshome.getString("HomeChannelNum", null)))
	{
		mSwitch.setFocusable(true);
		mSwitch.setEnabled(true);
	} else 
	{
		mSwitch.setFocusable(false);
		mSwitch.setEnabled(false);
	}
   }
   
   private void showDialog()
	{
		// 清除缓存对话框
		lDialog = new Dialog(SettingActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.clear_dialog);
		lDialog.setCanceledOnTouchOutside(true);

		// 取消按钮
		Button mCancel = (Button) lDialog.findViewById(R.id.clear_dialog_cancel);
		mCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lDialog.dismiss();
			}
		});

		// 确定按钮
		Button mConfig = (Button) lDialog.findViewById(R.id.clear_dialog_config);
		mConfig.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If the folder is missing, only a toast appears. Otherwise the folder is deleted with
				// every channel's stored Last-Modified, the size label is reset to "0M" and a success
				// toast is shown.
				if (!file.exists())
				{
					Toast.makeText(UIUtils.getContext(),R.string.noclear_file, Toast.LENGTH_LONG) .show();
				} else
				{
					// After the folder is removed, every key in the "down" preferences is cleared,
					// not just some.
					DataCleanManager.deleteFile(file);
					getSharedPreferences("down", Activity.MODE_PRIVATE).edit().clear().commit();
					mCacheNum.setText("0M");
					Toast.makeText(UIUtils.getContext(),R.string.clear_success, Toast.LENGTH_LONG).show();
					lDialog.dismiss();
				}
				lDialog.dismiss();
			}
		});
		lDialog.show();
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
   	UIUtils.getActivityDatas().remove(SettingActivity.this);
   	Log.d("tag", "<><>"+UIUtils.getActivityDatas().size());
   	if (UIUtils.getActivityDatas().size() == 0)
   	{
   		Log.d("tag", "应用退出了");
   		GoodChannelDao mGoodDao = new GoodChannelDao(SettingActivity.this);
   		mGoodDao.deleteAllData();

   		PrivateStateDao mPrivateDao = new PrivateStateDao(SettingActivity.this);
   		mPrivateDao.deleteAllData();
   	}
   }
   
   private void RequsetChannelInfo()
   {
	   HashMap<String, Object> ChannelInfo = new HashMap<String, Object>();
	   // The channel code is sent as "uniqid", with an empty cookie.
	   ChannelInfo.put("uniqid", homeChannel);
	   NetworkRequest requestInfo = new NetworkRequest(SettingActivity.this, ServerUrl.REQUEST_CHANNELINFO, ChannelInfo, "", callbackChannelInfo);
	   requestInfo.execute();
   }
   
	private NetworkRequest.RequestCallback callbackChannelInfo = new NetworkRequest.RequestCallback()
	{

	@SuppressLint("ShowToast")
		@Override
		public boolean succeed(String result)
		{
		   Log.d("abc", result);
		   try
		   {
		   JSONObject jsonObject = new JSONObject(result);
		   boolean error = jsonObject.getBoolean("error");
		   // On an error response only "channel_not_exists" shows a toast; any other message is
		   // silent.
		   if(error)
		   {
		    JSONObject data = jsonObject.getJSONObject("data");
		    if(Utils.iStr(data.getString("message")))
		    {
		     if(data.getString("message").equals("channel_not_exists"))
		     {
		      Toast.makeText(UIUtils.getContext(),R.string.channel_not_exists, Toast.LENGTH_SHORT).show(); 
		     }
		    } 
		   }else {
		    // If any required field below is missing, the JSONException is caught and StartChannel
		    // is never reached, so nothing opens.
		    mBean = new RecommdBean();
		    JSONObject data = jsonObject.getJSONObject("data");
		    
		    mBean.title = data.getString("name");
		      mBean.description = data.getString("description");
		      mBean.icon = data.getString("icon");
		      mBean.channelId = data.getInt("id");
		      mBean.qrcodeUrl = data.getString("qrcodeUrl");
		      
		      mBean.praise = data.getInt("praise");
		      mBean.privateC = data.getInt("private");
		      mBean.viewCount = data.getInt("viewCount");
		      
		      mBean.ChannelNumber = data.getString("uniqid");
		      try
			   {
				   JSONObject jsonObjectAuthor = data.getJSONObject("author");
				   mBean.authorId = jsonObjectAuthor.getInt("id");
				   Log.d("abc", jsonObjectAuthor.getInt("id")+"");
				   mBean.authorName = jsonObjectAuthor.getString("nickname");
			   } catch (Exception e)
			   {
			   }
			   
			   try
			   {
				   mBean.dev = data.getInt("dev");
			   } catch (Exception e)
			   {
			   }
			   
			   JSONArray tags = data.getJSONArray("tags");
		  	   Log.d("tag", "1::"+tags.toString());
			   mBean.label = tags.toString();
		    
		    // Launches only after every required field has parsed into the new bean.
		    StartChannel();
		   }
		  
		   }catch (JSONException e)
		   {
		    e.printStackTrace();
		   }
		   return false;
		}

		// Timeout, no network, failure and cancel all return false with no message, so the tap
		// ends with no visible result.
		@Override
		public boolean timeout()
		{
			return false;
		}

		@Override
		public boolean networkNotAvaliable()
		{
			return false;
		}

		@Override
		public boolean failed()
		{
			return false;
		}

		@Override
		public boolean canceled()
		{
			return false;
		}
	};
}
