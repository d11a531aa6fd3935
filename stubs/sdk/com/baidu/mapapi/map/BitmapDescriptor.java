// Stand-in for the Baidu map SDK's BitmapDescriptor (not the real SDK): a marker image, kept as given
// (a drawable id, a bitmap or a view).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;
	final View view;

	BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.view = view;
	}
}
