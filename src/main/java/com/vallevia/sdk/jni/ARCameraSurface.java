/*
 * Ties the camera's life to the surface. surfaceCreated opens the camera, initialises the native
 * video side with the preview size, format and orientation, and starts the preview;
 * surfaceDestroyed stops and releases it. Between the two, every preview frame goes first to
 * rmVideoFrame and then to the activity, if it implements ICameraCallback. A camera that cannot be
 * opened leaves mCamera null, which the flash and teardown code check for.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview view: opens camera camId when its surface exists, shows the preview and hands
 * every frame to the native tracker (rmVideoFrame) and to the activity (ICameraCallback).
 */
public class ARCameraSurface extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Activity mActivity;
	private int mCamId;
	private boolean mSwitchCamera;
	private Camera mCamera;
	/** 识别的频道, set while matching is on */
	private String mChannelName;
	private boolean mMatching = false;

	/**
	 * @param switchCamera true when this view replaces the preview of another camera
	 */
	public ARCameraSurface(Activity activity, int camId, boolean switchCamera) {
		super(activity);
		mActivity = activity;
		mCamId = camId;
		mSwitchCamera = switchCamera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open throws a RuntimeException when it cannot connect, hence the wide catch;
			// in that case the view shows no preview.
			mCamera = Camera.open(mCamId);
			mCamera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			Log.e("ARCameraSurface", "camera " + mCamId + " not opened", e);
			mCamera = null;
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size size = params.getPreviewSize();
		boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Initialised before setPreviewCallback, so the native side has the size and format by the
		// time rmVideoFrame gets the first frame.
		realmaxSDK.rmVideoInit(size.width, size.height, params.getPreviewFormat(), landscape);
		if (mSwitchCamera) {
			// The native switch is completed here only when this view replaces another camera's
			// preview.
			realmaxSDK.rmFinalSwitchCamera();
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
		if (mActivity instanceof ICameraCallback) {
			((ICameraCallback) mActivity).cameraPreviewStarted(size.width, size.height, size.width, landscape);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// rmVideoFrame from a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			if (mActivity instanceof ICameraCallback) {
				((ICameraCallback) mActivity).cameraPreviewStopped();
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		realmaxSDK.rmVideoFrame(data);
		if (mActivity instanceof ICameraCallback) {
			((ICameraCallback) mActivity).cameraPreviewFrame(data, 0);
		}
	}

	public void setChannelName(String channel) {
		mChannelName = channel;
	}

	public void setMatchingStateFlag(boolean matching) {
		mMatching = matching;
	}

	/** 闪光灯 */
	public void setFlashLight(boolean turnOn) {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(turnOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(params);
		}
	}

	public int getCameraNum() {
		return Camera.getNumberOfCameras();
	}

	/** 前置摄像头的id, -1 when there is none */
	public int getFrontCameraId() {
		// Returns the first front-facing id, e.g. 1 on a phone whose camera 0 faces back.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return -1;
	}
}
