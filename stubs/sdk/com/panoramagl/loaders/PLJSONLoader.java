/*
 * Stand-in for PanoramaGL's PLJSONLoader (not the real library class): names the JSON scene to
 * load ("res://raw/NAME" and the like); plain, it reads nothing.
 */
package com.panoramagl.loaders;

public class PLJSONLoader implements PLILoader {

	private String mURL;

	public PLJSONLoader(String url) {
		mURL = url;
	}

	public String getURL() {
		return mURL;
	}
}
