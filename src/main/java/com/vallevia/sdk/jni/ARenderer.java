/*
 * Implements GLSurfaceView.Renderer by passing surface creation, size changes and each frame to
 * realmaxSDK, keeping the surface size for drawing and capture. A screenshot is a one-shot
 * request: takeScreen sets the target activity, and the next onDrawFrame clears it, reads back the
 * frame just drawn and calls screenCaptured on the GL thread.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the AR layer: every GL event is forwarded to the native renderer. A screenshot asked for
 * with takeScreen is read from the next frame and handed to the activity's
 * ICameraCallback.screenCaptured.
 */
public class ARenderer implements GLSurfaceView.Renderer {
	private MovieController mMovieController;
	private int mWidth;
	private int mHeight;
	/** 相机变换矩阵, filled by the native side */
	private float[] mTransMat = new float[16];
	/** 要截屏的Activity, null when no screenshot is asked for */
	private Activity mShotActivity;

	public void setMovieController(MovieController movieController) {
		mMovieController = movieController;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		realmaxSDK.rmSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Kept for rmDrawFrame and readPixels, which both need the current surface size.
		mWidth = width;
		mHeight = height;
		realmaxSDK.rmSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// rotation 0: the frame is drawn in the display rotation given by rmDisplayParametersChanged
		realmaxSDK.rmDrawFrame(mWidth, mHeight, 0, mTransMat);
		if (mShotActivity != null) {
			Activity activity = mShotActivity;
			// Cleared before the read, so one request yields exactly one capture.
			mShotActivity = null;
			if (activity instanceof ICameraCallback) {
				((ICameraCallback) activity).screenCaptured(mWidth, mHeight, readPixels());
			}
		}
	}

	/**
	 * Asks for a screenshot of the next frame (save true), or drops the request (save false).
	 */
	public void takeScreen(Activity activity, boolean save) {
		mShotActivity = save ? activity : null;
	}

	/** The frame as RGBA ints, top row first (GL reads bottom row first). */
	private int[] readPixels() {
		// One int per pixel, e.g. a 1080×1920 surface gives 2,073,600 ints.
		IntBuffer buf = IntBuffer.allocate(mWidth * mHeight);
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
		int[] gl = buf.array();
		int[] pixels = new int[gl.length];
		for (int y = 0; y < mHeight; y++) {
			// Output row y is GL row height-1-y, so the bottom GL row becomes the last output row.
			System.arraycopy(gl, (mHeight - 1 - y) * mWidth, pixels, y * mWidth, mWidth);
		}
		return pixels;
	}
}
