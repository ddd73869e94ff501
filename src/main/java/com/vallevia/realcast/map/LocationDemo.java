/*
 * Shows the device's position on a Baidu map and joins it to a target point from the intent. The
 * LocationClient set up in onCreate reports fixes. The first non-null fix stops the client, sets
 * the map's my-location data and adds a line from that fix to mEnd.
 */
package com.vallevia.realcast.map;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.vallevia.realcast.R;
import com.vallevia.realcast.util.UIUtils;

import java.util.Arrays;

/**
 * 路线: shows the way from where the device is to the point of the extras
 * "longtitude" and "latitude".
 */
public class LocationDemo extends Activity {
	private final String mPageName = "LocationDemo";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private LatLng mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		UIUtils.getActivityDatas().add(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// LatLng takes latitude first. An intent without these extras puts the target at 0, 0.
		mEnd = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longtitude", 0));
		// 定位: one fix, then the route from it
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null report is ignored, and the client keeps running until a real fix arrives.
				if (location == null) {
					return;
				}
				mLocClient.stop();
				mBaiduMap.setMyLocationData(new MyLocationData.Builder()
						.accuracy(location.getRadius()).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build());
				LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
				// The overlay is one straight segment between the two points, not a road route.
				mBaiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, mEnd)));
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes are requested in bd09ll so they match the map's coordinates; mEnd is used as
		// given.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client in case no fix ever arrived; after a fix it is already stopped.
		mLocClient.stop();
		UIUtils.getActivityDatas().remove(this);
	}
}
