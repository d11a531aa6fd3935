/*
 * Stand-in for PanoramaGL's PLTransitionBlend (not the real library class): a blend over some
 * seconds; plain.
 */
package com.panoramagl.transitions;

public class PLTransitionBlend implements PLITransition {

	private float mDuration;

	public PLTransitionBlend(float duration) {
		mDuration = duration;
	}
}
