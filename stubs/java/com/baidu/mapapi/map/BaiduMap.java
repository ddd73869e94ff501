package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map: holds what the {@link MapView} draws.
 */
public class BaiduMap {
	private final MapView mView;
	final List<PolylineOptions> mLines = new ArrayList<PolylineOptions>();
	boolean mMyLocationEnabled;
	MyLocationData mMyLocation;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocation = data;
		mView.invalidate();
	}

	public MyLocationData getLocationData() {
		return mMyLocation;
	}

	/**
	 * Takes only line options and returns nothing. The SDK's addOverlay takes any OverlayOptions
	 * and returns the added Overlay.
	 */
	public void addOverlay(PolylineOptions line) {
		mLines.add(line);
		mView.invalidate();
	}

	/** The lines on the map. */
	public List<PolylineOptions> getOverlays() {
		return mLines;
	}
}
