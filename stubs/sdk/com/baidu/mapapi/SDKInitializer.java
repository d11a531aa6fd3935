// Stand-in for the Baidu map SDK's SDKInitializer (not the real SDK): there is no engine to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
