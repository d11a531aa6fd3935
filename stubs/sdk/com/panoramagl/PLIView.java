/*
 * Stand-in for PanoramaGL's PLIView (not the real library interface): the panorama view, as its
 * listener sees it.
 */
package com.panoramagl;

import android.app.Activity;

public interface PLIView {

	Activity getActivity();
}
