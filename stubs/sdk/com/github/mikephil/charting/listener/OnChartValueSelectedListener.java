/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (not the real library interface):
 * told when a tap selects a bar.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
