/*
 * Holds one marker's name, stability string and media list. There is no setter for the list, so
 * media are added through the live list that getMediaSet returns.
 */
package com.vallevia.sdk.jni;

import java.util.ArrayList;

/**
 * One marker (tracked picture) of the configuration file and the media shown on it.
 */
public class Dataset {
	private String mName;
	private String mStability;
	private String mHasMovie;
	private String mCount;
	private ArrayList<Media> mMediaSet = new ArrayList<Media>();

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getStability() {
		return mStability;
	}

	/**
	 * Kept as text; Configurations parses it as a double and sends 0 when it is null.
	 */
	public void setStability(String stability) {
		mStability = stability;
	}

	/** "1" when one of its media is a movie, else "0" */
	public void setHasMovie(String hasMovie) {
		mHasMovie = hasMovie;
	}

	public void setCount(String count) {
		mCount = count;
	}

	public ArrayList<Media> getMediaSet() {
		return mMediaSet;
	}
}
