// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not the real SDK): the address of the
// nearest place in the stand-in's place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String street;
		public String streetNumber;
	}

	AddressComponent addressDetail;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
