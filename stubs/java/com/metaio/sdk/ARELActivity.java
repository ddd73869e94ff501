package com.metaio.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.ByteBuffer;
import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Stand-in for the metaio SDK's AREL screen (camera image, 3D renderer and the scene's web layer).
 * A plain grey view stands in for the camera image and renderer; the scene's HTML runs in
 * {@link #mWebView} and the app's GUI layout lies on top. Once shown it tells the callback
 * onSDKReady; {@link #loadARELScene()} loads the scene named by the extra
 * "&lt;package&gt;.AREL_SCENE" (a File) and then tells onSceneReady. The scene's
 * arel.Scene.shareScreenshot(bool) hands a picture of the AR layers to the callback.
 */
public abstract class ARELActivity extends Activity {
	/** The app's GUI, inflated from {@link #getGUILayout()}. */
	protected View mGUIView;
	/** The scene's web layer. */
	protected WebView mWebView;
	private View mCameraView;
	private boolean mSDKReady;
	private Handler mHandler = new Handler();

	protected abstract int getGUILayout();

	protected abstract IARELInterpreterCallback getARELInterpreterCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGUIView = View.inflate(this, getGUILayout(), null);
		mWebView = new ARELWebView(this);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mCameraView = new View(this);
		mCameraView.setBackgroundColor(Color.DKGRAY);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGUIView.getParent() == null) {
			FrameLayout root = new FrameLayout(this);
			root.addView(mCameraView);
			root.addView(mWebView);
			root.addView(mGUIView);
			setContentView(root);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mSDKReady) {
			mSDKReady = true;
			mHandler.post(new Runnable() {
				public void run() {
					getARELInterpreterCallback().onSDKReady();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IMetaioSDKAndroid.releaseCamera();
	}

	/** Loads the AREL scene file and its HTML, then tells onSceneReady. */
	protected void loadARELScene() {
		final File scene = (File) getIntent().getSerializableExtra(getPackageName() + ".AREL_SCENE");
		if (scene == null || !scene.exists()) {
			MetaioDebug.log(Log.ERROR, "AREL scene not found: " + scene);
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("file://" + sceneHtml(scene).getAbsolutePath());
				getARELInterpreterCallback().onSceneReady();
			}
		});
	}

	/** The scene's HTML named by its &lt;arel&gt; element, else the scene file itself. */
	private static File sceneHtml(File scene) {
		try {
			Matcher m = Pattern.compile("<arel>\\s*(?:<!\\[CDATA\\[)?([^<\\]]+?)(?:\\]\\]>)?\\s*</arel>").matcher(
					new String(java.nio.file.Files.readAllBytes(scene.toPath()), "UTF-8"));
			if (m.find()) {
				return new File(scene.getParentFile(), m.group(1));
			}
		} catch (java.io.IOException e) {
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}
		return scene;
	}

	/** Called with the screenshot the scene asked for; returns whether it was handled. */
	protected boolean onScreenshot(Bitmap bitmap, boolean saveToGalleryWithoutDialog) {
		return false;
	}

	/** Draws the AR layers (camera stand-in and scene) and hands the JPEG to the callback. */
	private void shareScreenshot(boolean save) {
		int w = Math.max(1, mCameraView.getWidth());
		int h = Math.max(1, mCameraView.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mCameraView.draw(canvas);
		mWebView.draw(canvas);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		getARELInterpreterCallback().shareScreenshot(new ByteBuffer(out.toByteArray()), save);
	}

	/** The scene's web layer; it passes the scene's arel.Scene calls to the engine. */
	private class ARELWebView extends WebView {
		private static final String SCREENSHOT = "javascript:arel.Scene.shareScreenshot(";

		ARELWebView(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			if (url.startsWith(SCREENSHOT)) {
				shareScreenshot(url.startsWith(SCREENSHOT + "true"));
			} else {
				super.loadUrl(url);
			}
		}
	}
}
