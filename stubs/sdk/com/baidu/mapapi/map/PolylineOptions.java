// Stand-in for the Baidu map SDK's PolylineOptions (not the real SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	int color;
	boolean dottedLine;
	int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions dottedLine(boolean dotted) {
		dottedLine = dotted;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	/**
	 * Colour, dotted style and width stay here; unlike the SDK's Polyline, this one gets only the
	 * points.
	 */
	@Override
	Overlay create() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("points count can not less than 2");
		}
		return new Polyline(new ArrayList<LatLng>(points));
	}
}
