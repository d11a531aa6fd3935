// Stand-in for the Baidu map SDK's MKOfflineMapListener (not the real SDK).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
