/*
 * Forwards the SDK's tracking, tracked and lost events to the activity when it implements
 * ITrackingCallback, and drops them otherwise. initTracking registers only while isInit is false.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;

public class TrackingHandler 
{
	private Activity activity = null;
	private boolean isInit = false;
	
	public TrackingHandler(Activity activity)
	{
		this.activity = activity;
	}
	
	public void initTracking(){
		if (!isInit) {
			realmaxSDK.rmInitTrackingCallback(this);
			isInit = true;
		}
	}
	
	/**
	 * Unlike initTracking, this always calls the SDK release, even if nothing was registered, then
	 * clears isInit so a later initTracking registers again.
	 */
	public void finalTracking(){
		realmaxSDK.rmFinalTrackingCallback();
		isInit = false;
	}
	
	public void tracking(){
		if(activity instanceof ITrackingCallback)
		{
			((ITrackingCallback) activity).tracking();
		}
	}
	
	public void tracked(int modelIndex){
		if(activity instanceof ITrackingCallback)
		{
			((ITrackingCallback) activity).tracked(modelIndex);
		}
	}
	public void lost(int imgID){
		if(activity instanceof ITrackingCallback)
		{
			((ITrackingCallback) activity).lost(imgID);
		}
	}
}
