// Stand-in for the Baidu location SDK's LocationClientOption (not the real SDK).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	/**
	 * LocationClient reads only scanSpan, so fixes are never converted to coorType as the SDK
	 * converts them.
	 */
	String coorType = "gcj02";
	int scanSpan;
	LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}
}
