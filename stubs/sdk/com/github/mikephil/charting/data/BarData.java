/*
 * Stand-in for MPAndroidChart's BarData (not the real library class): the x labels and the data
 * sets of a bar chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData {

	private ArrayList<String> mXVals;
	private ArrayList<BarDataSet> mDataSets;

	public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public BarDataSet getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}
}
