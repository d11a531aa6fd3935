// Stand-in for the Baidu map SDK's CircleOptions (not the real SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

	private LatLng center;
	private int radius;
	Stroke stroke;
	int fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	/**
	 * Stroke and fillColor stay here, unlike the SDK, whose Circle keeps them.
	 */
	@Override
	Overlay create() {
		if (center == null) {
			throw new IllegalStateException("circle center can not be null");
		}
		return new Circle(center, radius);
	}
}
