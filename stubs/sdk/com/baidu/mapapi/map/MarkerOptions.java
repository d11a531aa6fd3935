// Stand-in for the Baidu map SDK's MarkerOptions (not the real SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private ArrayList<BitmapDescriptor> icons;
	float anchorX = 0.5f, anchorY = 1f;
	boolean draggable;
	int period = 20;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		anchorX = x;
		anchorY = y;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	/**
	 * Anchor, draggable and period stay here; unlike the SDK's Marker, this Marker gets none of
	 * them.
	 */
	@Override
	Overlay create() {
		if (position == null) {
			throw new IllegalStateException("marker position can not be null");
		}
		return new Marker(position, icon, icons);
	}
}
