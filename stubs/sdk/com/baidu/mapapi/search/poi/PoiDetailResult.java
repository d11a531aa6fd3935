// Stand-in for the Baidu map SDK's PoiDetailResult (not the real SDK); no search here produces one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
