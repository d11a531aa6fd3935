// Stand-in for the Baidu map SDK's UiSettings (not the real SDK): remembers the gesture switch.
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean scrollGesturesEnabled = true;

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}
}
