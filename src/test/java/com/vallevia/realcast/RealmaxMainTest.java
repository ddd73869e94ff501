/*
 * Drives RealmaxMain through Robolectric and reads the realmaxSDK object it holds to check the
 * native AR screen's life cycle. Touch gestures sent to the main layout move the tracked model,
 * and the translation is read back from the SDK. Pausing and stopping the activity must reach the
 * SDK, and its return codes for out-of-order calls are checked in the started, paused and stopped
 * states.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.vallevia.sdk.jni.realmaxSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The native AR screen on the project's SDK and the native stand-in.
 */
public class RealmaxMainTest extends AppTest {

	/**
	 * setup() runs create, start and resume, so the SDK must already report started before any
	 * drag.
	 */
	@Test
	public void dragMovesTheTrackedModelAndPauseAndStopReachTheSdk() {
		ActivityController<RealmaxMain> controller = Robolectric.buildActivity(RealmaxMain.class).setup();
		RealmaxMain main = controller.get();
		FrameLayout layout = main.findViewById(R.id.mainLayout);
		assertEquals("camera and GL views", 2, layout.getChildCount());
		assertEquals(realmaxSDK.ARSDK_STARTED, main.realmaxsdk.getStatus());

		// a drag sends (6, 5, 30); the next starts from half of it and sends (1, -1.5, 30)
		drag(layout, 160, 50);
		drag(layout, 80, 140);
		// The tolerance of 1e-9 lets the doubles match despite rounding in the arithmetic that
		// turns pixel moves into translation.
		assertArrayEquals(new double[] { 7, 3.5, 90 }, main.realmaxsdk.getTranslate(0, 0), 1e-9);

		// Pausing takes the camera and GL views out of the layout; only stopping destroys the SDK.
		controller.pause();
		assertEquals(0, layout.getChildCount());
		controller.stop();
		assertEquals(realmaxSDK.ARSDK_DESTROYED, main.realmaxsdk.getStatus());
	}

	/**
	 * Each refused call returns its own code; pausing the activity also ends matching and the
	 * preview, so stopping either again, or matching anew, is refused.
	 */
	@Test
	public void sdkRefusesASecondStartAndMatchingOrStoppingWithoutPreview() {
		ActivityController<RealmaxMain> controller = Robolectric.buildActivity(RealmaxMain.class).setup();
		RealmaxMain main = controller.get();
		assertEquals(realmaxSDK.ARSDK_ALREADY_STARTED, main.realmaxsdk.startAR(main.config));
		// also once paused, and once resumed
		main.realmaxsdk.pauseAR(main.config);
		assertEquals(realmaxSDK.ARSDK_ALREADY_STARTED, main.realmaxsdk.startAR(main.config));
		main.realmaxsdk.resumeAR(main.config);
		assertEquals(realmaxSDK.ARSDK_ALREADY_STARTED, main.realmaxsdk.startAR(main.config));
		// matching ends with the preview
		assertEquals(realmaxSDK.SUCCESS, main.realmaxsdk.startMatching("e3.ty"));
		controller.pause();
		assertEquals(realmaxSDK.MATCHING_NOT_STARTED, main.realmaxsdk.stopMatching());
		assertEquals(realmaxSDK.PREVIEW_ALREADY_STOPPED, main.realmaxsdk.stopPreview());
		assertEquals(realmaxSDK.PREVIEW_NOT_STARTED, main.realmaxsdk.startMatching("e3.ty"));
	}

	/** Drags from (100, 100) to (x, y). */
	private static void drag(FrameLayout layout, float x, float y) {
		// A full down, move and up sequence closes each gesture, so the next drag begins a new one
		// from the same start point.
		touch(layout, MotionEvent.ACTION_DOWN, 100, 100);
		touch(layout, MotionEvent.ACTION_MOVE, x, y);
		touch(layout, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(FrameLayout layout, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
