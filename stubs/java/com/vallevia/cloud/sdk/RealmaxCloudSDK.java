package com.vallevia.cloud.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallevia.realcast.util.ServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's cloud image recognition SDK. The camera is a device stand-in: its
 * picture is the image that {@link #setCameraImage} gives (a run or test supplies it), shown in
 * the preview. Matching runs on a worker thread: it fetches the public markers from the server
 * (ServerUrl.REQUEST_DISTINGGUISH without channelId), compares the camera picture with each
 * marker image (mean difference of 16x16 thumbnails; real pixels need Robolectric's native
 * graphics), and on a match calls matchCallback on that thread with openChannel, or showSingleAR
 * when the marker has an arId. Then it stops until startMatching is called again.
 */
public class RealmaxCloudSDK<T extends Activity & IMatchCallback> {
	private static final String TAG = "RealmaxCloudSDK";
	/** Largest mean channel difference (0-255) that still counts as the same picture. */
	private static final int MAX_DIFFERENCE = 24;
	private static volatile Bitmap sCameraImage;

	private final T mActivity;
	private ImageView mPreview;
	private volatile boolean mPreviewing;
	private volatile Thread mMatcher;

	/** What the camera sees from now on (null: nothing). */
	public static void setCameraImage(Bitmap image) {
		sCameraImage = image;
	}

	public RealmaxCloudSDK(T activity) {
		mActivity = activity;
	}

	/** Shows the camera picture in the view group with this id. */
	public void startPreview(int viewId) {
		if (mPreview == null || mPreview.getParent() == null) {
			mPreview = new ImageView(mActivity);
			mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mPreview.setBackgroundColor(Color.BLACK);
			((ViewGroup) mActivity.findViewById(viewId)).addView(mPreview, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mPreview.setImageBitmap(sCameraImage);
		mPreviewing = true;
	}

	public void stopPreview() {
		mPreviewing = false;
		if (mPreview != null && mPreview.getParent() != null) {
			((ViewGroup) mPreview.getParent()).removeView(mPreview);
		}
	}

	/** Starts matching the camera picture against the markers, unless it is running. */
	public synchronized void startMatching(final String typeName) {
		if (mMatcher != null) {
			return;
		}
		mMatcher = new Thread(new Runnable() {
			public void run() {
				match(typeName);
			}
		}, TAG);
		mMatcher.start();
	}

	public synchronized void stopMatching() {
		if (mMatcher != null) {
			mMatcher.interrupt();
			mMatcher = null;
		}
	}

	private void match(String typeName) {
		Thread self = Thread.currentThread();
		List<JSONObject> markers = null;
		try {
			while (mMatcher == self) {
				if (markers == null) {
					markers = fetchMarkers();
				}
				Bitmap camera = sCameraImage;
				if (markers != null && mPreviewing && camera != null) {
					int[] seen = thumbnail(camera);
					for (JSONObject marker : markers) {
						int[] image = (int[]) marker.opt("thumbnail");
						if (image != null && difference(seen, image) <= MAX_DIFFERENCE) {
							JSONObject data = new JSONObject().put("channelId", marker.getString("uniqid"));
							if (marker.has("arId")) {
								data.put("arId", marker.getInt("arId"));
							}
							String result = new JSONObject().put("AppHandleType",
									marker.has("arId") ? "showSingleAR" : "openChannel")
									.put("AppUseArSdkType", "metaio").put("data", data).toString();
							synchronized (this) {
								if (mMatcher == self) {
									mMatcher = null;
								}
							}
							mActivity.matchCallback(0, typeName, result);
							return;
						}
					}
				}
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			Log.e(TAG, "matching failed", e);
		}
	}

	/** All public markers, each with the thumbnail of its image; null if the server can't be read. */
	private static List<JSONObject> fetchMarkers() {
		List<JSONObject> markers = new ArrayList<JSONObject>();
		try {
			int pageCount = 1;
			for (int page = 1; page <= pageCount; page++) {
				JSONObject data = new JSONObject(new String(read(ServerUrl.REQUEST_DISTINGGUISH + "&page=" + page),
						"UTF-8")).getJSONObject("data");
				pageCount = data.getJSONObject("_meta").getInt("pageCount");
				JSONArray items = data.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject marker = items.getJSONObject(i);
					byte[] bytes = read(marker.getString("trackImageUrl"));
					Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (image != null) {
						marker.put("thumbnail", thumbnail(image));
						markers.add(marker);
					}
				}
			}
			return markers;
		} catch (Exception e) {
			Log.e(TAG, "markers not fetched", e);
			return null;
		}
	}

	private static byte[] read(String url) throws java.io.IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static int[] thumbnail(Bitmap image) {
		Bitmap small = Bitmap.createScaledBitmap(image, 16, 16, true);
		int[] pixels = new int[16 * 16];
		small.getPixels(pixels, 0, 16, 0, 0, 16, 16);
		return pixels;
	}

	/** Mean difference of the red, green and blue values of two thumbnails. */
	private static int difference(int[] a, int[] b) {
		long sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += Math.abs(Color.red(a[i]) - Color.red(b[i])) + Math.abs(Color.green(a[i]) - Color.green(b[i]))
					+ Math.abs(Color.blue(a[i]) - Color.blue(b[i]));
		}
		return (int) (sum / (3L * a.length));
	}
}
