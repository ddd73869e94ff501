/*
 * Opens the route screen with a target point in its extras. It checks that the drawn route runs
 * from the device's fixed position to that point, and that the map's location data is the
 * device's.
 */
package com.vallevia.realcast.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.vallevia.realcast.AppTest;
import com.vallevia.realcast.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The route screen, opened as the AR scene's sendRoute opens it.
 */
public class LocationDemoTest extends AppTest {

	@Test
	public void routeRunsFromTheDeviceToTheScenesPoint() {
		// The device position is set before the screen starts, so the first location fix is known.
		LocationClient.setDevicePosition(31.23, 121.47, 8);
		Intent intent = new Intent().putExtra("longtitude", 121.50).putExtra("latitude", 31.25);
		LocationDemo screen = Robolectric.buildActivity(LocationDemo.class, intent).setup().get();
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		// The route is drawn only after a location arrives, so the test waits for the first
		// overlay.
		waitFor(() -> !map.getOverlays().isEmpty());

		// Point 0 is the device's position and point 1 the point from the extras.
		List<LatLng> route = map.getOverlays().get(0).getPoints();
		assertEquals(31.23, route.get(0).latitude, 1e-9);
		assertEquals(121.47, route.get(0).longitude, 1e-9);
		assertEquals(31.25, route.get(1).latitude, 1e-9);
		assertEquals(121.50, route.get(1).longitude, 1e-9);
		assertEquals(31.23, map.getLocationData().latitude, 1e-9);
	}
}
