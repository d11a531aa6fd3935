// Stand-in for the Baidu map SDK's PoiResult (not the real SDK): one page of places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	List<PoiInfo> pois;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
