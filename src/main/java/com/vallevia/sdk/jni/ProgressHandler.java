/*
 * Relays NFT load progress from the SDK to an activity implementing IprogressCallback, while
 * loadModelProgress discards its value. isInit turns repeated init or final calls into no-ops
 * until the opposite call runs.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;

public class ProgressHandler 
{
	private Activity activity = null;
	private boolean isInit = false;
	
	public ProgressHandler(Activity activity)
	{
		this.activity = activity;
	}
	
	public void initProgressCallback(){
		if (!isInit) {
			realmaxSDK.rmInitProgressCallback(this);
			isInit = true;
		}
	}
	
	public void finalProgressCallback(){
		if (isInit) {
			realmaxSDK.rmFinalProgressCallback();
			isInit = false;
		}
	}

	public void loadModelProgress(int progress)
	{

	}

	public void loadNFTProgress(int progress)
	{
		if(activity instanceof IprogressCallback)
		{
			((IprogressCallback) activity).loadProgress(progress);
		}
	}
}
