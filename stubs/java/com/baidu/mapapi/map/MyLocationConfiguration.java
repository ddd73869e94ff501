package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's "my location" display settings.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
