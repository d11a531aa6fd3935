/*
 * Stand-in for PanoramaGL's PLIHotspot (not the real library interface): a hotspot of the
 * panorama, known by its id.
 */
package com.panoramagl.hotspots;

public interface PLIHotspot {

	long getIdentifier();
}
