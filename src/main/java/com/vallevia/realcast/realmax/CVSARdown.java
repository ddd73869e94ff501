/*
 * Reuses ARDownActivity3's scene download for a cloud-scan match. It feeds the parent a channel
 * built from the scan's extras and redirects the parent's final launch.
 */
package com.vallevia.realcast.realmax;

import android.content.Intent;
import android.os.Bundle;

import com.vallevia.realcast.ARDownActivity3;
import com.vallevia.realcast.ARELViewActivity;
import com.vallevia.realcast.bean.RecommdBean;

/**
 * Opens what a cloud scan matched with "showSingleAR" (extras "cvs_channel" and "cvs_arid"): the
 * channel's scene is downloaded and unpacked as in ARDownActivity3 (NetworkRequest2 "cvsar"
 * reports to an ARDownActivity3), then shown in the scan's own viewer, CVSarelView.
 */
public class CVSARdown extends ARDownActivity3 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ARDownActivity3 reads the channel from "channel_info"
		RecommdBean bean = new RecommdBean();
		bean.ChannelNumber = getIntent().getStringExtra("cvs_channel");
		// Must happen before super.onCreate, which reads it. Only ChannelNumber is filled; the
		// other fields keep their defaults.
		getIntent().putExtra("channel_info", bean);
		super.onCreate(savedInstanceState);
	}

	/** The unpacked scene opens in CVSarelView rather than ARELViewActivity. */
	@Override
	public void startActivity(Intent intent) {
		// Intents without an explicit component, and intents for any other screen, pass through
		// unchanged.
		if (intent.getComponent() != null
				&& ARELViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent.setClass(this, CVSarelView.class);
		}
		super.startActivity(intent);
	}
}
