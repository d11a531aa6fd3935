/*
 * Stand-in for PanoramaGL's CGPoint (not the real library class): a point on the screen.
 */
package com.panoramagl.ios.structs;

public class CGPoint {

	public float x, y;
}
