package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options.
 */
public class LocationClientOption {
	int mScanSpan;

	/**
	 * The flag is ignored here. In the SDK it lets the client use GPS for its fixes.
	 */
	public void setOpenGps(boolean open) {
	}

	/** The stand-in's device reports bd09ll coordinates whatever is asked. */
	public void setCoorType(String type) {
	}

	/** Milliseconds between fixes; below 1000 a single fix. */
	public void setScanSpan(int span) {
		mScanSpan = span;
	}
}
