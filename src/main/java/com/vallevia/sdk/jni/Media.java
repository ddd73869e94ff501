/*
 * Holds a model's name, type, marker index and placement arrays, which default to no translation,
 * zero rotation and unit scale. The setters store copies of the arrays, but the getters return the
 * stored arrays themselves, so changing a returned array changes the Media.
 */
package com.vallevia.sdk.jni;

/**
 * One model or movie of the configuration file, with its placement on its marker.
 */
public class Media {
	private String mName;
	private String mModelType;
	private String mMarkerIndex;
	/**
	 * x, y and z offsets, passed as is to rmSetModelParam.
	 */
	private double[] mTranslate = { 0, 0, 0 };
	/** heading, attitude, bank (or X, Y, Z, W) */
	private double[] mRotate = { 0, 0, 0, 0 };
	private double[] mScale = { 1, 1, 1 };

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getModelType() {
		return mModelType;
	}

	public void setModelType(String type) {
		mModelType = type;
	}

	public String getMarkerIndex() {
		return mMarkerIndex;
	}

	public void setMarkerIndex(String index) {
		mMarkerIndex = index;
	}

	public double[] getTranslate() {
		return mTranslate;
	}

	public void setTranslate(double[] translate) {
		mTranslate = translate.clone();
	}

	public double[] getRotate() {
		return mRotate;
	}

	public void setRotate(double[] rotate) {
		mRotate = rotate.clone();
	}

	public double[] getScale() {
		return mScale;
	}

	public void setScale(double[] scale) {
		mScale = scale.clone();
	}
}
