/*
 * Stand-in for MPAndroidChart's Legend (not the real library class): only whether it shows.
 */
package com.github.mikephil.charting.components;

public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
