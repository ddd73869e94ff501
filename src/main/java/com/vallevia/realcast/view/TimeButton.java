/*
 * Counts down on the main thread with a single Runnable that reposts itself every second.
 * StartTimer arms it, each tick lowers mLeft by 1000 ms and shows whole seconds, and the last tick
 * restores the button. The hosting screen must call onDestroy, because otherwise a pending tick
 * keeps running and keeps a reference to the button.
 */
package com.vallevia.realcast.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 验证码倒计时按钮: StartTimer disables it and counts down the seconds on it; when the time is
 * up it is enabled again and shows the "after" text (e.g. "get again").
 */
public class TimeButton extends Button {

	private long mLenght = 60 * 1000;
	private long mLeft;
	private String mTextBefore = "";
	private String mTextAfter = "";
	private boolean mCounting;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** One tick a second: shows the seconds left, or ends the countdown. */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mLeft -= 1000;
			// With the default 60000 ms the button shows 60s, then 59s down to 1s, and the tick
			// that brings mLeft to 0 restores it.
			if (mLeft <= 0) {
				mCounting = false;
				setText(mTextAfter);
				setEnabled(true);
			} else {
				// Integer division shows whole seconds, e.g. 1500 ms left would show 1s.
				setText(mLeft / 1000 + "s");
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called from the screen's onCreate; the countdown does not outlive the screen, so nothing is restored. */
	public void onCreate(Bundle savedInstanceState) {
		mCounting = false;
	}

	/** Called from the screen's onDestroy: stops the countdown. */
	public void onDestroy() {
		mHandler.removeCallbacks(mTick);
		mCounting = false;
	}

	/** Text shown when the countdown has ended. */
	public TimeButton setTextAfter(String text) {
		mTextAfter = text;
		return this;
	}

	/** Text shown before the first countdown. */
	public TimeButton setTextBefore(String text) {
		mTextBefore = text;
		if (!mCounting) {
			setText(mTextBefore);
		}
		return this;
	}

	/** Countdown length in milliseconds. */
	public TimeButton setLenght(long lenght) {
		mLenght = lenght;
		return this;
	}

	/** Starts the countdown on the button (the screen calls it once the code has been sent). */
	public void StartTimer(View v) {
		// Removing any pending tick first means a second call restarts the count instead of
		// running two ticks a second.
		mHandler.removeCallbacks(mTick);
		mCounting = true;
		mLeft = mLenght;
		setEnabled(false);
		setText(mLeft / 1000 + "s");
		mHandler.postDelayed(mTick, 1000);
	}
}
