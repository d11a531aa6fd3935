/*
 * Stand-in for PanoramaGL's PLPosition (not the real library class): a point in the scene.
 */
package com.panoramagl.structs;

public class PLPosition {

	public float x, y, z;
}
