package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map view (a map renderer). It has no map tiles: on a plain
 * background it draws the map's lines and "my location", scaled to fit the view.
 */
public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Every draw rescales so that all lines and the location dot fit 80% of the view's shorter
	 * side. There is no zoom or centre, unlike the SDK's map, whose visible area is set by its map
	 * status.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		List<LatLng> all = new ArrayList<LatLng>();
		for (PolylineOptions line : mMap.mLines) {
			all.addAll(line.mPoints);
		}
		MyLocationData me = mMap.mMyLocationEnabled ? mMap.mMyLocation : null;
		if (me != null) {
			all.add(new LatLng(me.latitude, me.longitude));
		}
		if (all.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : all) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-4);
		float size = Math.min(getWidth(), getHeight()) * 0.8f;
		float[] xy = new float[2];
		mPaint.setStyle(Paint.Style.STROKE);
		for (PolylineOptions line : mMap.mLines) {
			mPaint.setColor(0xAA0000FF);
			mPaint.setStrokeWidth(5);
			for (int i = 1; i < line.mPoints.size(); i++) {
				float[] from = place(line.mPoints.get(i - 1), minLat, minLng, span, size, xy).clone();
				place(line.mPoints.get(i), minLat, minLng, span, size, xy);
				canvas.drawLine(from[0], from[1], xy[0], xy[1], mPaint);
			}
		}
		if (me != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.BLUE);
			place(new LatLng(me.latitude, me.longitude), minLat, minLng, span, size, xy);
			canvas.drawCircle(xy[0], xy[1], 12, mPaint);
		}
	}

	/** Screen position of a point, north up, the points' box centred in the view. */
	private float[] place(LatLng p, double minLat, double minLng, double span, float size, float[] xy) {
		xy[0] = (getWidth() - size) / 2 + (float) ((p.longitude - minLng) / span * size);
		xy[1] = (getHeight() + size) / 2 - (float) ((p.latitude - minLat) / span * size);
		return xy;
	}
}
