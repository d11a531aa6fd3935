/*
 * Stand-in for PanoramaGL's PLILoader (not the real library interface): something that loads a
 * panorama into a view.
 */
package com.panoramagl.loaders;

import com.panoramagl.PLIView;

public interface PLILoader {

	/** Loads the panorama for the view; throws when it can't be had. */
	void load(PLIView view);
}
