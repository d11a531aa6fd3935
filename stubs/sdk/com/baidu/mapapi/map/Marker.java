// Stand-in for the Baidu map SDK's Marker (not the real SDK): a point with icon(s) and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class Marker extends Overlay {

	private LatLng position;
	private Bundle extraInfo;
	final BitmapDescriptor icon;
	final ArrayList<BitmapDescriptor> icons;

	Marker(LatLng position, BitmapDescriptor icon, ArrayList<BitmapDescriptor> icons) {
		this.position = position;
		this.icon = icon;
		this.icons = icons;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
