// Stand-in for the Baidu map SDK's MKOLUpdateElement (not the real SDK): the download state of one
// city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public static final int DOWNLOADING = 1;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** percent downloaded, 0..100 */
	public int ratio;
	public int status;
}
