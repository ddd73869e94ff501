/*
 * Adds no behaviour to SwipeRefreshLayout and only offers the constructor used when it is inflated
 * from XML.
 */
package com.vallevia.realcast.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the channel list screens. SwipeRefreshLayout does the work;
 * the screens load the next page from their ListView's own scroll listener.
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
