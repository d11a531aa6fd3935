// Stand-in for the Baidu map SDK's LatLng (not the real SDK): a latitude/longitude pair.
package com.baidu.mapapi.model;

import java.io.Serializable;

public class LatLng implements Serializable {

	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
