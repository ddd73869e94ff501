package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's "my location" data, drawn by the map.
 */
public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float accuracy;
	public final float direction;

	MyLocationData(Builder b) {
		latitude = b.mLatitude;
		longitude = b.mLongitude;
		accuracy = b.mAccuracy;
		direction = b.mDirection;
	}

	public static class Builder {
		double mLatitude;
		double mLongitude;
		float mAccuracy;
		float mDirection;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
