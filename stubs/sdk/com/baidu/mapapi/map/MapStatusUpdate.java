// Stand-in for the Baidu map SDK's MapStatusUpdate (not the real SDK): a change of centre, zoom or
// visible bounds, applied to the current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int width, height;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
	}

	MapStatus apply(MapStatus current) {
		if (bounds == null) {
			return new MapStatus(target, Float.isNaN(zoom) ? current.zoom : zoom);
		}
		LatLng c = bounds.getCenter();
		// 256-pixel tiles: one pixel covers 156543 m × cos(lat) / 2^zoom
		double spanX = DistanceUtil.getDistance(new LatLng(c.latitude, bounds.southwest.longitude),
				new LatLng(c.latitude, bounds.northeast.longitude));
		double spanY = DistanceUtil.getDistance(new LatLng(bounds.southwest.latitude, c.longitude),
				new LatLng(bounds.northeast.latitude, c.longitude));
		double perPixel = 156543.03 * Math.cos(Math.toRadians(c.latitude));
		double z = BaiduMap.MAX_ZOOM;
		if (spanX > 0) {
			z = Math.min(z, Math.log(perPixel * Math.max(width, 1) / spanX) / Math.log(2));
		}
		if (spanY > 0) {
			z = Math.min(z, Math.log(perPixel * Math.max(height, 1) / spanY) / Math.log(2));
		}
		if (spanX <= 0 && spanY <= 0) {
			z = current.zoom;
		}
		return new MapStatus(c, (float) Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, Math.floor(z))));
	}
}
