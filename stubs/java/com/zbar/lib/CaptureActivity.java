package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.vallevia.realcast.R;

/**
 * Small replacement for the zbar QR scanner screen. The camera is a device stand-in: its picture
 * is the image that {@link #setCameraImage} gives (a run or test supplies it), shown in
 * capture_preview. Each frame (every 500 ms) is decoded off the UI thread by ZXing (real pixels
 * need Robolectric's native graphics); a realcast:// link is handed to the app's link entry
 * (ACTION_VIEW with that link) and the scanner closes. Other codes are not the app's: it goes on
 * scanning.
 */
public class CaptureActivity extends Activity {
	private static volatile Bitmap sCameraImage;

	private final Handler mHandler = new Handler();
	private ImageView mPreview;
	private boolean mScanning;

	/** What the camera sees from now on (null: nothing). */
	public static void setCameraImage(Bitmap image) {
		sCameraImage = image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		mPreview = (ImageView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mScanning = true;
		mHandler.post(mFrame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScanning = false;
		mHandler.removeCallbacks(mFrame);
	}

	/** Shows the camera's picture and decodes it on a worker thread. */
	private final Runnable mFrame = new Runnable() {
		public void run() {
			final Bitmap frame = sCameraImage;
			mPreview.setImageBitmap(frame);
			if (frame == null) {
				mHandler.postDelayed(mFrame, 500);
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					final String text = decode(frame);
					mHandler.post(new Runnable() {
						public void run() {
							handleDecode(text);
						}
					});
				}
			}).start();
		}
	};

	private static String decode(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void handleDecode(String text) {
		if (!mScanning) {
			return;
		}
		if (text != null && text.startsWith("realcast://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).setPackage(getPackageName()));
			finish();
		} else {
			mHandler.postDelayed(mFrame, 500);
		}
	}
}
