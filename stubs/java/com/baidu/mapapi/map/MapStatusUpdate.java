package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map move: the point to centre on.
 */
public class MapStatusUpdate {
	public final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
