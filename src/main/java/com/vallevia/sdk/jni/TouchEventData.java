/*
 * A plain holder for one touch pointer: setters fill its ID, index, coordinates, pointer count and
 * size, and getX and getY read the coordinates back.
 */
package com.vallevia.sdk.jni;

/**
 * One pointer of a touch event, as handed to ITouchEvent.
 */
public class TouchEventData {
	private int mPointerID;
	private int mPointerIndex;
	private float mX;
	private float mY;
	private int mPointCount;
	private float mSize;

	public void setPointerID(int id) {
		mPointerID = id;
	}

	public void setPointerIndex(int index) {
		mPointerIndex = index;
	}

	public void setX(float x) {
		mX = x;
	}

	public void setY(float y) {
		mY = y;
	}

	public void setPointCount(int count) {
		mPointCount = count;
	}

	public void setSize(float size) {
		mSize = size;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}
}
