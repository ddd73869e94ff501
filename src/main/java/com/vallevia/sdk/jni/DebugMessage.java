/*
 * A higher construction level prints more: with level 2, messages of level 0, 1 and 2 are logged
 * at debug priority and level 3 is dropped.
 */
package com.vallevia.sdk.jni;

import android.util.Log;

/**
 * Debug console: prints the messages whose level is at most the level it was made with, tagged
 * with the owner's class name.
 */
public class DebugMessage {
	private int mLevel;
	private String mTag;

	public DebugMessage(int level, Object owner) {
		mLevel = level;
		mTag = owner.getClass().getSimpleName();
	}

	/** 打印, e.g. DebugPrint(1, "tracked(%d)", 0) */
	public void DebugPrint(int level, String format, Object... args) {
		if (level <= mLevel) {
			// The format is applied only to messages that pass the level check.
			Log.d(mTag, String.format(format, args));
		}
	}
}
