/*
 * Opens the AR scene of one channel whose bean arrives in the launching intent. The network type
 * decides whether to request at once, ask the user first, or offer the on-disk cache, and
 * RequsetDown sends a signed request that names the channel zip as its target file. Server JSON
 * passed to doJson either reports status 304, which restores index.xml from preferences and posts
 * message 3, or an error, which posts message 2 for a retry dialog. Messages 1 and 3 run
 * AssetsExtracter, which copies index.xml into preferences, deletes the zip, starts
 * ARELViewActivity with the scene path and then finishes this screen. handlerTask, mConfig,
 * mCancel and mErrorMsg are shared by these callbacks, so each dialog must be built before its
 * listeners are set.
 */
package com.vallevia.realcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.sdk.MetaioDebug;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.util.DataCleanManager;
import com.vallevia.realcast.util.Md5;
import com.vallevia.realcast.util.NetworkRequest2;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.util.ZipExtractorTask;
import com.vallevia.realcast.view.EnterChannelSelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "InflateParams", "InlinedApi" })
public class ARDownActivity3 extends Activity {

	// The running extractor, kept so the back key can cancel it.
	private AssetsExtracter mTask;

	public static final int DOWNLOAD_FAIL = -1;
	public static final int DOWNLOAD_COMPLETE = -2;

	private ARDownActivity3 mActivity;
	private String mChannel;
	// Passed to NetworkRequest2 with every download request.
	private String mType = "cvsar";

	private File arelConfigFilePath;

	// Holds only the bean from the launching intent; element 0 is forwarded to the AR view.
	private ArrayList<RecommdBean> ChannelInfo;
	private int mArid;

	private TextView mLoadText;
	private ImageView mLoading;

	private Camera camera = null;

	private boolean downover = false;
	private boolean startAR = true;
	private int downID = 1;
	// Chooses the dialog icon in showSelectDialog: 0 gives warning1 and any other value warning2,
	// so set it before each call.
	private int warnID = 0;

	private EnterChannelSelectDialog Selectdialog;
	private Button mConfig, mCancel;
	private RecommdBean mBean;
	private AnimationDrawable drawable;
	private SharedPreferences preferencesUser;
	private String mToken;
	private static String AESkey = "YOUR_AES_KEY";
	private String mErrorMsg;
	private static Boolean isExit = false;
	// Assigned at the end of onCreate; the dialog listeners built earlier in onCreate only read it
	// after a click, by which time it is set.
	private Handler handlerTask;

	@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ardown3);
		mActivity = this;
		// Registers in the shared activity list that onDestroy checks before clearing
		// GoodChannelDao data.
		UIUtils.getActivityDatas().add(this);
		init();

		MetaioDebug.enableLogging(true);
		// Type 0 offers the cache if the channel folder already holds files, type 1 requests at
		// once and type 2 asks first; any other value shows no dialog and sends no request.
		if (Utils.getNetWorkType(mActivity) == 0) {
			File file = new File(UIUtils.SavePath + "channel/" + mChannel);
			if (file.exists() && file.list().length > 0) {
				// Confirming opens the cache as a 304 answer does: index.xml is written back from
				// the copy kept in preferences, then message 3 opens the AR view.
				showSelectDialog("网络有问题，是否用缓存打开", "返回", "确定");
				mConfig.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
						try {
							saveToSDCard("index.xml", getSharedPreferences("ChannelJson",
									Context.MODE_PRIVATE).getString("xml" + mChannel, ""));
						} catch (Exception e) {
							e.printStackTrace();
						}
						handlerTask.sendEmptyMessage(3);
					}
				});
				mCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
						ARDownActivity3.this.finish();
					}
				});
			} else {
				// Both buttons only close the dialog, leaving the screen on its loading animation.
				warnID = 1;
				showSelectDialog("网络连接错误（123）", "重试", "确定");
				mConfig.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
					}
				});
				mCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Selectdialog.dismiss();
					}
				});
			}
		} else if (Utils.getNetWorkType(mActivity) == 1) {
			mHandler.post(mRunnable);

		} else if (Utils.getNetWorkType(mActivity) == 2) {
			warnID = 0;
			showSelectDialog("当前网络非WIFI连接", "设置", "直接访问");

			// Here mConfig goes on with the request, while mCancel opens system settings (the
			// wireless page below API 11) and closes this screen.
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
						startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
					ARDownActivity3.this.finish();
				}
			});

		}

		handlerTask = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// after back the screen is closing: no dialog, no AR screen
				if (isFinishing()) return;
				switch (msg.what) {
				// Shows the mErrorMsg set by doJson; mConfig stops the animation and closes the
				// screen, mCancel dismisses the dialog and sends the request again.
				case 2:
					Log.d("abc", "ssssssssss");
					warnID = 1;
					showSelectDialog(mErrorMsg, "重试", "确定");
					mConfig.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Selectdialog.dismiss();
							drawable.stop();
							drawable = null;
							ARDownActivity3.this.finish();
						}
					});
					mCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Selectdialog.dismiss();
							RequsetDown();
						}
					});
					break;
				// Has no break, but falls only into the empty default.
				case 3:
					if (startAR) {
						mTask = new AssetsExtracter();
						mTask.execute(0);
					}
				default:
					break;
				}
			}
		};

	}

	private void init() {

		preferencesUser = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		mToken = preferencesUser.getString("accessToken", null);

		mLoadText = (TextView) findViewById(R.id.load3_text);
		mLoading = (ImageView) findViewById(R.id.load3_image);
		mLoadText.setText(getResources().getString(R.string.loading) + "0"
				+ "%");

		// The loading image's background must be an AnimationDrawable or this cast fails; it loops
		// until the error dialog stops it.
		drawable = (AnimationDrawable) mLoading.getBackground();
		drawable.setOneShot(false);
		drawable.start();
		File mImgDir = new File(Environment.getExternalStorageDirectory(),
				"realcast");
		if (!mImgDir.exists()) {
			mImgDir.mkdir();
		}

		// saveToSDCard creates its folder with mkdir, which needs this parent to exist already.
		File channel = new File(UIUtils.SavePath, "channel");
		if (!channel.exists())
			channel.mkdir();

		ChannelInfo = new ArrayList<RecommdBean>();
		// channel_info must be present; without it mBean is null and reading ChannelNumber throws.
		mBean = (RecommdBean) (getIntent().getSerializableExtra("channel_info"));
		ChannelInfo.clear();
		ChannelInfo.add(mBean);
		mChannel = mBean.ChannelNumber;
	}

	// Given to ZipExtractorTask; message 1 starts the extractor, and nothing happens once the
	// screen is finishing.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			switch (msg.what) {
			case 1:
				mTask = new AssetsExtracter();
				mTask.execute(0);
				break;

			}
		}
	};

	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			String MyXml = "";
			File xml = new File(UIUtils.SavePath + "channel/" + mChannel + "/"
					+ "index.xml");
			// MyXml stays empty when index.xml is absent, so the stored copy is overwritten with
			// an empty string.
			if (xml.exists()) {
				byte[] buf = Utils.getBytesFromFile(xml);
				MyXml = new String(buf);
			}
			try {
				SharedPreferences sharedPreferences1 = getSharedPreferences(
						"ChannelJson", Context.MODE_PRIVATE);
				Editor editor1 = sharedPreferences1.edit();
				// This is the copy that the cache dialog and a 304 answer later write back to
				// disk.
				editor1.putString("xml" + mChannel, MyXml);
				editor1.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns true, so onPostExecute takes the launch branch.
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@SuppressLint("SdCardPath")
		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				File zip = new File(UIUtils.SavePath + "channel/" + mChannel
						+ ".zip");
				if (zip.exists()) {
					// The downloaded archive is removed before launching; the extracted folder
					// stays as the cache.
					DataCleanManager.deleteFile(zip);
				}
				arelConfigFilePath = new File(UIUtils.SavePath + "channel/"
						+ mChannel + "/" + "index.xml");

				MetaioDebug.log("AREL config to be passed to intent: "
						+ arelConfigFilePath.getPath());

				final Intent intent = new Intent(getApplicationContext(),
						ARELViewActivity.class);
				intent.putExtra("thirdload", true);
				intent.putExtra("channel_info", ChannelInfo.get(0));
				// The scene extra's key is the package name plus .AREL_SCENE, and its value is the
				// File of index.xml.
				intent.putExtra(getPackageName() + ".AREL_SCENE",
						arelConfigFilePath);
				startActivity(intent);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.summit_file_error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}

			// Runs on both branches, so this screen never stays beneath the AR view.
			ARDownActivity3.this.finish();
		}

	}

	public void doZipExtractorWork() {

		File unzip = new File(UIUtils.SavePath + "channel/" + mChannel + "/");
		if (!unzip.exists()) {
			unzip.mkdirs();
		}
		// Extracts channel/<channel>.zip into channel/<channel>, the same paths that RequsetDown
		// and AssetsExtracter use; the handler lets the task post back to this screen.
		ZipExtractorTask task = new ZipExtractorTask(UIUtils.SavePath
				+ "channel/" + mChannel + ".zip", UIUtils.SavePath
				+ "channel/" + mChannel, this, true, handler);
		task.execute();
	}

	public void doJson(String result) {
		Log.d("abc", result);
		try {

			JSONObject jsonObject = new JSONObject(result);

			boolean error = jsonObject.getBoolean("error");

			if (!error) {
				jsonObject = jsonObject.getJSONObject("data");
				int status = jsonObject.getInt("status");
				// Only 304 is handled; any other status leaves the loading screen as it is.
				if (status == 304) {
					Log.d("abc", "code:" + status);

					SharedPreferences sharedPreferences = getSharedPreferences(
							"ChannelJson", Context.MODE_PRIVATE);

					String axml = sharedPreferences
							.getString("xml" + mChannel, null);
					// When Utils.iStr rejects the cached string, the channel's entry in the down
					// preferences is blanked.
					if (!Utils.iStr(axml)) {
						SharedPreferences sharedPreferences1 = getSharedPreferences(
								"down", Context.MODE_PRIVATE);
						Editor editor1 = sharedPreferences1.edit();
						editor1.putString(mChannel, "");
						editor1.commit();
					}
					try {
						// With no cached copy the file is not rewritten, yet message 3 is still
						// sent and whatever index.xml is already on disk gets opened.
						if (axml != null) {
							saveToSDCard("index.xml", axml);

						}
						Message msg = new Message();
						msg.what = 3;
						handlerTask.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {

				String message = jsonObject.getJSONObject("data").getString(
						"message");

				// Maps each server reason to a text resource, with a generic load failure for any
				// other reason; message 2 then shows it.
				if ("channel_not_exists".equals(message)) {
					mErrorMsg = getResources().getString(
							R.string.channel_not_exist);
				} else if ("channel_barred".equals(message)) {
					mErrorMsg = getResources().getString(
							R.string.channel_not_open);
				} else if ("access_restrictions".equals(message)) {
					mErrorMsg = getResources().getString(
							R.string.channel_not_visit);
				} else if ("empty_channel".equals(message)) {
					mErrorMsg = getResources().getString(
							R.string.channel_not_ar);
				} else if ("no_expansion".equals(message)) {
					mErrorMsg = getResources().getString(
							R.string.channel_not_expend);
				} else {
					mErrorMsg = getResources().getString(
							R.string.channel_load_failure);
				}
				Message msg = new Message();
				msg.what = 2;
				handlerTask.sendMessage(msg);

			}

		} catch (JSONException e) {
			// Malformed JSON is only printed, so no dialog appears and the loading screen stays.
			e.printStackTrace();
		}

	}

	// Re-shows the error dialog with whatever mErrorMsg last held.
	public void doTask() {
		Message msg = new Message();
		msg.what = 2;
		handlerTask.sendMessage(msg);
	}

	private Handler mHandler = new Handler();

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			RequsetDown();
		}
	};

	private void RequsetDown() {
		String mUrl;
		HashMap<String, String> mParamsMap = new HashMap<String, String>();
		// The same timeStamp is hashed into ak and sent as at. For channel 42 with no token the
		// query is ck=42&t=metaio&ak=<md5 of SAK plus timestamp>&at=<timestamp>, and a token
		// appends &ut=<token>.
		String timeStamp = Long.toString(System.currentTimeMillis());
		String SAK = "YOUR_APP_SECRET";
		String akSource = SAK + timeStamp;
		String ck = "ck=" + mChannel;
		String ak = "ak=" + Md5.getMD5String(akSource);
		String mSDK = "t=metaio";

		if (Utils.iStr(mToken)) {
			mUrl = ServerUrl.TESTDOWN + ck + "&" + mSDK + "&" + ak + "&"
					+ "at=" + timeStamp + "&" + "ut=" + mToken;
		} else {
			mUrl = ServerUrl.TESTDOWN + ck + "&" + mSDK + "&" + ak + "&" + "at="
					+ timeStamp;
		}

		// the user token is masked before logging
		Log.d("DownLoaderTask", mUrl.replaceAll("&ut=.*$", "&ut=***"));
		// This zip path matches the one that doZipExtractorWork reads and AssetsExtracter deletes.
		NetworkRequest2 requestConfig = new NetworkRequest2(mActivity, mUrl,
				UIUtils.SavePath + "channel/" + mChannel + ".zip", null,
				callbackDown2, mLoadText, mChannel, mType);
		requestConfig.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press is handled here, and it is consumed by returning true; key
		// repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mTask != null)
				mTask.cancel(true);
			if (handlerTask != null) {
				// Dropping a pending message 3 keeps the AR view from opening after the user has
				// left.
				handlerTask.removeMessages(3);
			}
			ARDownActivity3.this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	};

	// Every method returns false and does nothing else.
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

	// Writes into channel/<channel>, replacing any file of that name; the content uses the
	// platform default charset, and failures propagate to the caller.
	public void saveToSDCard(String filename, String content) throws Exception {
		File dir = new File(UIUtils.SavePath + "channel/", mChannel);

		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir.getAbsolutePath(), filename);
		OutputStream outputStream = new FileOutputStream(file);
		outputStream.write(content.getBytes());
		outputStream.close();
	}

	private void showSelectDialog(String msg, String left, String right) {
		// Each call builds a new dialog and refetches mConfig and mCancel, so callers must set
		// listeners after it returns.
		Selectdialog = new EnterChannelSelectDialog(this);
		Selectdialog.setCanceledOnTouchOutside(false);
		Selectdialog.show();
		Selectdialog.setDialogMsg(msg);
		if (warnID == 0) {
			Selectdialog.setDialogPic(R.drawable.warning1);
		} else {
			Selectdialog.setDialogPic(R.drawable.warning2);
		}
		Selectdialog.setDialogLeft(left);
		Selectdialog.setDialogRight(right);
		mConfig = (Button) Selectdialog
				.findViewById(R.id.enter_channel_select_dialog_config);
		mCancel = (Button) Selectdialog
				.findViewById(R.id.enter_channel_select_dialog_cancel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.getActivityDatas().remove(this);

		// Once the last registered activity is gone, the data held through GoodChannelDao is
		// deleted.
		if (UIUtils.getActivityDatas().size() == 0) {
			final GoodChannelDao mGoodDao = new GoodChannelDao(this);
			mGoodDao.deleteAllData();
		}
	}

}
