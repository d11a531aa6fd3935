/*
 * Stand-in for MPAndroidChart's XAxis (not the real library class): the x axis settings.
 */
package com.github.mikephil.charting.components;

public class XAxis {

	/**
	 * Only BOTTOM here, unlike the library, which also has TOP and BOTH_SIDED.
	 */
	public enum XAxisPosition {
		BOTTOM
	}

	private boolean mDrawGridLines = true;
	private boolean mDrawAxisLine = true;
	private int mTextColor = 0xff000000;
	private XAxisPosition mPosition = XAxisPosition.BOTTOM;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}
}
