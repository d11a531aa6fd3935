// Stand-in for the Baidu map SDK's PoiSearch (not the real SDK): keyword search over the stand-in's
// place list, 10 places a page.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int PAGE = 10;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Searches the local Places list, unlike the real SDK, which queries Baidu's online search
	 * service.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		List<Places.Place> found = Places.find(option.keyword, option.city);
		List<PoiInfo> page = new ArrayList<PoiInfo>();
		for (int i = option.pageNum * PAGE; i >= 0 && i < found.size() && page.size() < PAGE; i++) {
			Places.Place p = found.get(i);
			PoiInfo info = new PoiInfo();
			info.name = p.name;
			info.address = p.address;
			info.location = p.location;
			page.add(info);
		}
		if (page.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.pois = page;
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
