package com.vallevia.realcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.util.DataCleanManager;
import com.vallevia.realcast.util.Md5;
import com.vallevia.realcast.util.NetworkRequest2;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.ZipExtractorTask;
import com.vallevia.realcast.view.EnterChannelSelectDialog;

import java.io.File;

/**
 * Downloads and opens a "ty" channel (extra "channel_info"): after the network check, the scene
 * zip comes through NetworkRequest2 (type "tyar") with its progress, is unpacked into
 * SavePath/channel/<channel>/ and ARELViewActivity opens on its tianyanShow.xml. NetworkRequest2
 * calls back doZipExtractorWork (downloaded), doTask (unchanged scene, 304) and doDialog (server
 * message).
 */
public class ARDownActivity2 extends Activity {

	private ARDownActivity2 mActivity;
	private String mChannel;
	private String mType = "tyar";
	private TextView mLoadText;
	private ImageView mLoading;
	private int warnID = 0;
	private EnterChannelSelectDialog Selectdialog;
	private Button mConfig, mCancel;
	private RecommdBean mBean;
	private AnimationDrawable drawable;
	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading2);
		mActivity = this;
		UIUtils.getActivityDatas().add(this);
		init();

		if (Utils.getNetWorkType(mActivity) == 0) {
			if (getScene().exists()) {
				showSelectDialog("网络有问题，是否用缓存打开", "返回", "确定");
				mConfig.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
						handler.sendEmptyMessage(1);
					}
				});
				mCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
						finish();
					}
				});
			} else {
				warnID = 1;
				showSelectDialog("网络连接错误（123）", "重试", "确定");
				mConfig.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
						finish();
					}
				});
				mCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
						RequsetDown();
					}
				});
			}
		} else if (Utils.getNetWorkType(mActivity) == 1) {
			mHandler.post(mRunnable);
		} else if (Utils.getNetWorkType(mActivity) == 2) {
			warnID = 0;
			showSelectDialog("当前网络非WIFI连接", "设置", "直接访问");
			mConfig.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Selectdialog.dismiss();
					mHandler.post(mRunnable);
				}
			});
			mCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Selectdialog.dismiss();
					if (Build.VERSION.SDK_INT > 10) {
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
					finish();
				}
			});
		}
	}

	private void init() {
		mToken = getSharedPreferences("user_info", Activity.MODE_PRIVATE).getString("accessToken", null);
		mLoadText = (TextView) findViewById(R.id.load2_text);
		mLoading = (ImageView) findViewById(R.id.load2_image);
		mLoadText.setText(getResources().getString(R.string.loading) + "0" + "%");
		drawable = (AnimationDrawable) mLoading.getBackground();
		drawable.setOneShot(false);
		drawable.start();

		File channel = new File(UIUtils.SavePath, "channel");
		if (!channel.exists())
			channel.mkdirs();
		mBean = (RecommdBean) getIntent().getSerializableExtra("channel_info");
		mChannel = mBean.ChannelNumber;
	}

	/** 场景文件 SavePath/channel/<channel>/tianyanShow.xml */
	private File getScene() {
		return new File(UIUtils.SavePath + "channel/" + mChannel + "/tianyanShow.xml");
	}

	/** Message 1 (scene unpacked or unchanged) opens the AR view, unless the user has left. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && !isFinishing()) {
				File zip = new File(UIUtils.SavePath + "channel/" + mChannel + ".zip");
				if (zip.exists()) {
					DataCleanManager.deleteFile(zip);
				}
				Intent intent = new Intent(getApplicationContext(), ARELViewActivity.class);
				intent.putExtra("channel_info", mBean);
				intent.putExtra(getPackageName() + ".AREL_SCENE", getScene());
				startActivity(intent);
				finish();
			}
		}
	};

	/** 下载完成: unpack SavePath/channel/<channel>.zip into its folder; message 1 follows. */
	public void doZipExtractorWork() {
		File unzip = new File(UIUtils.SavePath + "channel/" + mChannel + "/");
		if (!unzip.exists()) {
			unzip.mkdirs();
		}
		ZipExtractorTask task = new ZipExtractorTask(UIUtils.SavePath + "channel/" + mChannel + ".zip",
				UIUtils.SavePath + "channel/" + mChannel, this, true, handler);
		task.execute();
	}

	/** 场景未修改 (304): open the unpacked scene. Called on the download thread. */
	public void doTask() {
		handler.sendEmptyMessage(1);
	}

	/** 服务器的提示: shown with "重试" (retry) and "确定" (close). */
	public void doDialog(String msg) {
		warnID = 1;
		showSelectDialog(msg, "重试", "确定");
		mConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Selectdialog.dismiss();
				finish();
			}
		});
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Selectdialog.dismiss();
				RequsetDown();
			}
		});
	}

	private Handler mHandler = new Handler();

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			RequsetDown();
		}
	};

	/**
	 * As ARDownActivity3's request, for the tianyan client: ck=<channel>&t=tianyan&ak&at[&ut]. The
	 * server answers it with HTTP 304 and bare-word messages, as NetworkRequest2 reads them.
	 */
	private void RequsetDown() {
		String timeStamp = Long.toString(System.currentTimeMillis());
		String mUrl = ServerUrl.TESTDOWN + "ck=" + mChannel + "&t=tianyan&ak="
				+ Md5.getMD5String("YOUR_APP_SECRET" + timeStamp) + "&at=" + timeStamp;
		if (Utils.iStr(mToken)) {
			mUrl = mUrl + "&ut=" + mToken;
		}
		Log.d("DownLoaderTask", mUrl.replaceAll("&ut=.*$", "&ut=***"));
		NetworkRequest2 requestConfig = new NetworkRequest2(mActivity, mUrl,
				UIUtils.SavePath + "channel/" + mChannel + ".zip", null, callbackDown2, mLoadText, mChannel, mType);
		requestConfig.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handler.removeMessages(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Every answer keeps NetworkRequest2's default toasts. */
	private NetworkRequest2.RequestCallback2 callbackDown2 = new NetworkRequest2.RequestCallback2() {
		@Override
		public boolean succeed(String result) {
			return false;
		}

		@Override
		public boolean failed() {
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

	private void showSelectDialog(String msg, String left, String right) {
		Selectdialog = new EnterChannelSelectDialog(this);
		Selectdialog.setCanceledOnTouchOutside(false);
		Selectdialog.show();
		Selectdialog.setDialogMsg(msg);
		Selectdialog.setDialogPic(warnID == 0 ? R.drawable.warning1 : R.drawable.warning2);
		Selectdialog.setDialogLeft(left);
		Selectdialog.setDialogRight(right);
		mConfig = (Button) Selectdialog.findViewById(R.id.enter_channel_select_dialog_config);
		mCancel = (Button) Selectdialog.findViewById(R.id.enter_channel_select_dialog_cancel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);
		if (UIUtils.getActivityDatas().size() == 0) {
			new GoodChannelDao(this).deleteAllData();
			new PrivateStateDao(this).deleteAllData();
		}
	}
}
