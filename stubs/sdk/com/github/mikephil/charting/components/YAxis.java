/*
 * Stand-in for MPAndroidChart's YAxis (not the real library class): the y axis settings.
 */
package com.github.mikephil.charting.components;

public class YAxis {

	private float mAxisMaxValue = Float.NaN;
	private boolean mEnabled = true;

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	/** NaN until set. */
	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
