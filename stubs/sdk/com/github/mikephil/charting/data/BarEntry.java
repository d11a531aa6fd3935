/*
 * Stand-in for MPAndroidChart's BarEntry (not the real library class): the value of one bar.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
