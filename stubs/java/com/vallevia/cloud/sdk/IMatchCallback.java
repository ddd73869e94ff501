package com.vallevia.cloud.sdk;

/**
 * Stand-in for the maker's cloud image recognition SDK: what it tells the screen after a match.
 */
public interface IMatchCallback {
	/** rc 0 on a match; typeName the recognition type asked for; resultString the match's JSON. */
	void matchCallback(int rc, String typeName, String resultString);
}
