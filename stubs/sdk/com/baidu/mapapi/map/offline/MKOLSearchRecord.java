// Stand-in for the Baidu map SDK's MKOLSearchRecord (not the real SDK): a city (or a province with
// its cities) that can be downloaded for offline use.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

	public int cityID;
	public String cityName;
	/** a province's cities; null for a city */
	public ArrayList<MKOLSearchRecord> childCities;
}
