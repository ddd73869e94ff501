/*
 * Hosts a full-screen AR scene with a restart button and a JavaScript bridge that lets the scene's
 * web layer open a map, a video or a web page. When the SDK reports ready, the callback loads the
 * scene. loadARELScene then configures the WebView on the UI thread and registers newTY. The
 * camera handle found in onCreate is released at once. When the scene is ready, the callback posts
 * message -1 to mHandler, which takes the camera again on the main thread and sets
 * continuous-picture focus. Screenshots pass from shareScreenshot to onScreenshot, and the back
 * key returns to ChooseActivity.
 */
package com.vallevia.realcast.realmax;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.ARELActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.ByteBuffer;
import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.vallevia.realcast.ChooseActivity;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.map.LocationDemo;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CVSarelView extends ARELActivity {

	/**
	 * Created in onCreate on the main thread, so messages posted from the interpreter callback are
	 * handled there; only code -1 does anything.
	 */
	private Handler mHandler;
	/**
	 * Null between the release in onCreate and the scene-ready message; after that it holds the
	 * handle whose focus mode was changed.
	 */
	private Camera mCamera;
	/**
	 * Created lazily by getARELInterpreterCallback so every call returns the same instance.
	 */
	private IARELInterpreterCallback mARELCallback;
	private Button mDistinguish;

	@Override
	protected int getGUILayout() {
		return R.layout.activity_cvsarel_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initWitget();

		// Any camera handle the SDK already holds is released and the field cleared here; handler
		// case -1 obtains it again once the scene is ready.
		mCamera = IMetaioSDKAndroid.getCamera(this);
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// -1 is sent only by onSceneReady in ARELInterpreterCallback; every other code is
				// ignored.
				case -1:
					// Scene is ready: reacquire the camera and enable continuous focus
					mCamera = IMetaioSDKAndroid.getCamera(CVSarelView.this);
					Camera.Parameters params = mCamera.getParameters();
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					mCamera.setParameters(params);
					break;
				default:
					break;
				}
			};
		};
	}
	/**
	 * Looks the button up in the view built from getGUILayout; pressing it opens CVSsplashActivity
	 * and finishes this activity so the two are not stacked.
	 */
	private void initWitget() {
		mDistinguish = (Button) mGUIView.findViewById(R.id.cvs_start_again);
		mDistinguish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent start_again = new Intent(CVSarelView.this, CVSsplashActivity.class);
				startActivity(start_again);
				finish();
			}
		});
	}

	@Override
	protected IARELInterpreterCallback getARELInterpreterCallback() {
		if (mARELCallback == null) {
			mARELCallback = new ARELInterpreterCallback();
		}
		return mARELCallback;
	}

	/**
	 * Bridges SDK events to the activity: SDK ready triggers scene loading, and scene ready is
	 * handed to mHandler rather than touching the camera directly.
	 */
	class ARELInterpreterCallback extends IARELInterpreterCallback {
		public ARELInterpreterCallback() {
		}

		@Override
		public void onSDKReady() {
			loadARELScene();
		}

		/**
		 * saveToGalleryWithoutDialog is passed through as the save flag. The bitmap is recycled as
		 * soon as onScreenshot returns, so it must not be kept beyond that call.
		 */
		@Override
		public boolean shareScreenshot(ByteBuffer image, boolean saveToGalleryWithoutDialog) {

			byte[] buffer = image.getBuffer();
			Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			boolean ret = onScreenshot(bmp, saveToGalleryWithoutDialog);
			bmp.recycle();

			return ret;
		}
		
		@Override
		public void onSceneReady() {
			super.onSceneReady();
			Message msg = new Message();
			msg.what = -1;
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void loadARELScene() {
		// The base class loads the scene first; the WebView settings below are then applied inside
		// runOnUiThread, since WebView methods must run on the UI thread.
		super.loadARELScene();
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setDatabaseEnabled(true);
				// Database and app cache share one directory under the app's private files dir,
				// for example <filesDir>/webcache.
				String cacheDirPath = getFilesDir().getAbsolutePath()
						+ "/webcache";
				mWebView.getSettings().setDatabasePath(cacheDirPath);
				mWebView.getSettings().setAppCachePath(cacheDirPath);
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Exposes the @JavascriptInterface methods of newTY to page scripts as the global
				// object EDITOR, for example EDITOR.openWebsite(url).
				mWebView.addJavascriptInterface(new newTY(), "EDITOR");
				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onReceivedTitle(android.webkit.WebView view,
							String title) {
						super.onReceivedTitle(view, title);
					}

					public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
						consoleMessage
								.message()
								.contains("Uncaught ReferenceError");
						return super.onConsoleMessage(consoleMessage);
					}

					// Replaces the default alert with a non-cancelable dialog whose key listener
					// consumes every key, so only the positive button closes it; result.confirm()
					// runs right after show, so the script resumes without waiting for the user.
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, JsResult result) {
						AlertDialog.Builder b = new AlertDialog.Builder(view
								.getContext());
						b.setTitle(null)
								.setMessage(message)
								.setPositiveButton(
										"确定",
										null);
						b.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								Log.v("onJsAlert", "keyCode==" + keyCode
										+ "event=" + event);
								return true;
							}
						});
						b.setCancelable(false);
						AlertDialog dialog = b.create();
						dialog.show();
						result.confirm();
						return true;
					}
				});
			}
		});
	}

	/**
	 * Methods callable from the scene's JavaScript through the EDITOR object; each one either
	 * starts an activity or does nothing.
	 */
	public class newTY {
		@JavascriptInterface
		public void sendRoute(final String location) {
			Log.d("abc", location);
			double longtitude = 0;
			double latitude = 0;
			try {
				JSONObject jsonObj = new JSONObject(location);
				if (jsonObj.getString("longtitude") != null) {
					longtitude = Double.parseDouble(jsonObj
							.getString("longtitude"));
					latitude = Double.parseDouble(jsonObj.getString("latitude"));
				}

				Log.d("abc", longtitude + ";" + latitude);
				Intent intent = new Intent(CVSarelView.this, LocationDemo.class);
				intent.putExtra("longtitude", longtitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void playOnlineVideo(String url) {
			Log.d("abc", url);
			// Prefixing "" turns a null result into the text "null", which matches no extension
			// and goes to the web view branch; 3g2, avi and mp4 go to an external player as
			// video/mp4, anything else to WebViewActivity under the key <package>.URL.
			String filename = "" + Utils.getFileUrlName(url);
			if (filename.equals("3g2") || filename.equals("avi")
					|| filename.equals("mp4")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.setClass(CVSarelView.this, WebViewActivity.class);
				intent.putExtra(getPackageName() + ".URL", url);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void openWebsite(String url) {
			Log.d("abc", url);
			// A null URL starts nothing.
			if (url != null) {
				Intent intent = new Intent();
				intent.setClass(CVSarelView.this, WebViewActivity.class);
				intent.putExtra(getPackageName() + ".URL", url);
				startActivity(intent);
			}
		}

	}

	@Override
	protected boolean onScreenshot(Bitmap bitmap, boolean save) {
		// mkdir creates only this last level and only when it is missing.
		File saveDir = new File("sdcard/DCIM", "realcast");
		if (!saveDir.exists()) {
			saveDir.mkdir();
		}
		// kk is hour of day 01 to 24; with seconds resolution, two shots in the same second get
		// the same name.
		String filename = "realcast-"
				+ DateFormat.format("yyyyMMdd-kkmmss", new Date()) + ".jpg";
		if (save) {
			try {
				// Writes a quality-100 JPEG; only on reported success is the file given to the
				// media scanner so it shows in the gallery, and the completion listener does
				// nothing.
				boolean suc = MetaioCloudUtils.writeToFile(bitmap,
						Bitmap.CompressFormat.JPEG, 100, saveDir.getAbsolutePath(),
						filename, false);
				if (suc) {
					MediaScannerConnection
							.scanFile(
									this,
									new String[] { new File(saveDir
											.getAbsolutePath(), filename)
											.getAbsolutePath() },
									null, new MediaScannerConnection.OnScanCompletedListener() {

										@Override
										public void onScanCompleted(
												String path, Uri uri) {
										}
									});
				}

			} catch (Exception e) {
				MetaioDebug.log(Log.ERROR, "onScreenshot: Error formatting date");
				MetaioDebug.printStackTrace(Log.ERROR, e);
			}
		}
		// Returns true whether or not saving was requested or succeeded.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// Only the first back event, not auto-repeats, opens ChooseActivity and finishes; repeats
		// and all other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			Intent intent = new Intent(this, ChooseActivity.class);
			startActivity(intent);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
