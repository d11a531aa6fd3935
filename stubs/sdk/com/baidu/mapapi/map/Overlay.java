// Stand-in for the Baidu map SDK's Overlay (not the real SDK): something drawn on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	public void remove() {
		BaiduMap m = map;
		if (m != null) {
			m.removeOverlay(this);
			map = null;
		}
	}
}
