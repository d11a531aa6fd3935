/*
 * Stand-in for MPAndroidChart's BarDataSet (not the real library class): a list of bars with its
 * label and colours.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet {

	private ArrayList<BarEntry> mYVals;
	private String mLabel;
	private int mColor = 0xff8ceaff;
	private int mHighLightColor = 0xff000000;
	private boolean mDrawValues = true;

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public int getColor() {
		return mColor;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	/** The entry at this x index, or null. */
	public BarEntry getEntryForXIndex(int xIndex) {
		for (BarEntry e : mYVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}
}
