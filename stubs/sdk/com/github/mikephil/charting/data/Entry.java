/*
 * Stand-in for MPAndroidChart's Entry (not the real library class): one value at one x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private float mVal;
	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public float getVal() {
		return mVal;
	}
}
