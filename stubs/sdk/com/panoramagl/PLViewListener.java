/*
 * Stand-in for PanoramaGL's PLViewListener (not the real library class): told when a hotspot of
 * the panorama is tapped; does nothing unless overridden.
 */
package com.panoramagl;

import com.panoramagl.hotspots.PLIHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

public abstract class PLViewListener {

	public void onDidClickHotspot(PLIView view, PLIHotspot hotspot, CGPoint screenPoint, PLPosition scene3DPoint) {
	}
}
