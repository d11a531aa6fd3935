// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener (not the real SDK).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
