/*
 * Plays one movie file through a single MediaPlayer. The constructor only checks that rootPath +
 * file exists. onResume creates and prepares the player once, starting it unless mStartPaused is
 * set, and the other calls act only while a player exists. finish releases the player and clears
 * the reference, so a later onResume builds a fresh one.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays the movie file of the AR scene (rootPath + file) with a MediaPlayer, following the preview
 * (onResume/onPause) and the SDK's start/stop/pause/resume calls.
 */
public class MovieController {
	/** 循环播放 */
	public boolean mLoop = false;
	/** 准备好后先不播放 */
	public boolean mStartPaused = false;
	private MediaPlayer mPlayer;
	private String mPath;

	/**
	 * @throws IOException when the movie file is not there
	 */
	public MovieController(String rootPath, String file, Activity activity) throws IOException {
		mPath = rootPath + file;
		if (!new File(mPath).exists()) {
			throw new FileNotFoundException(mPath);
		}
	}

	/** 预览开始: 准备播放器 */
	public void onResume(GLSurfaceView view) {
		if (mPlayer != null) {
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mPath);
			mPlayer.setLooping(mLoop);
			mPlayer.prepare();
			if (!mStartPaused) {
				mPlayer.start();
			}
		} catch (IOException e) {
			// A failing setDataSource or prepare releases the half-built player and leaves mPlayer
			// null, so every later call does nothing until onResume tries again.
			finish();
		}
	}

	/** 预览停止: 暂停 */
	public void onPause(GLSurfaceView view) {
		pause();
	}

	public void start() {
		if (mPlayer != null) {
			mPlayer.seekTo(0);
			mPlayer.start();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.seekTo(0);
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void resume() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	/** 释放播放器 */
	public void finish() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
