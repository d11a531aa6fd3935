// Stand-in for the Baidu map SDK's PoiCitySearchOption (not the real SDK).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

	String city, keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
