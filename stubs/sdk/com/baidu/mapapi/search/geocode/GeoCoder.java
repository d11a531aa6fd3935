// Stand-in for the Baidu map SDK's GeoCoder (not the real SDK): reverse geocoding answers with the
// address of the nearest place in the stand-in's place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Places.Place p = Places.nearest(option.location);
		if (p == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.street = p.street;
			result.addressDetail.streetNumber = p.streetNumber;
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
