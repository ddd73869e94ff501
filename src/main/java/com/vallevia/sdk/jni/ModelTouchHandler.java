/*
 * Turns a flat model index into a dataset position and a media position, then reports both to the
 * activity through ITouchEvent.mediaTouched. initTouchModelCallback registers this handler with
 * the SDK, and finalTouchModelCallback releases it.
 */
package com.vallevia.sdk.jni;

import android.app.Activity;

import java.util.ArrayList;

public class ModelTouchHandler 
{
	private Activity activity = null;
	private Configurations config = null;

	public ModelTouchHandler(Activity activity,Configurations config)
	{
		this.activity = activity;
		this.config = config;
	}
	
	public void initTouchModelCallback(){
		realmaxSDK.rmInitModelTouchCallback(this);
	}
	
	public void finalTouchModelCallback(){
		realmaxSDK.rmFinalModelTouchCallback();
	}

	// Maps a global model index to its dataset and media position
	public void ModelTouchCallback(int modelIndex)
	{
		int markerIndex,mediaIndex;
		int m=-1;
		ArrayList<Dataset> datasets = config.getDataset();
		for (int i = 0; i < datasets.size(); i++) {
			Dataset d = datasets.get(i);
			ArrayList<Media> md = d.getMediaSet();
			for (int j = 0; j < md.size(); j++) {
				// m counts media across all datasets in list order. With datasets holding 2 and 3
				// media, modelIndex 3 matches at i=1, j=1. An index past the total reports
				// nothing.
				if (modelIndex == ++m) {
					markerIndex = i;
					mediaIndex = j;
					if (activity instanceof ITouchEvent)
					{
						((ITouchEvent) activity).mediaTouched(markerIndex,mediaIndex);
					}
					return;
				}
			}
		}
	}

}
