// Stand-in for the Baidu map SDK's MKOfflineMap (not the real SDK): the city list comes from the
// "offline" part of <stubs.dir>/sdk-data/places.json; a download has no data to fetch, it moves a
// city's ratio up by 10 every 100 ms to 100 and reports each step to the listener on the main
// thread (TYPE_DOWNLOAD_UPDATE, cityID). The download state lives as long as the process.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** Provinces (with their cities as childCities) and single cities. */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		Map<String, MKOLSearchRecord> provinces = new LinkedHashMap<String, MKOLSearchRecord>();
		try {
			File f = new File(System.getProperty("stubs.dir", "stubs"), "sdk-data/places.json");
			JSONArray arr = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
					.getJSONArray("offline");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				MKOLSearchRecord city = new MKOLSearchRecord();
				city.cityID = o.getInt("id");
				city.cityName = o.getString("name");
				String province = o.getString("province");
				if (province.equals(city.cityName)) {
					list.add(city);
					continue;
				}
				MKOLSearchRecord p = provinces.get(province);
				if (p == null) {
					p = new MKOLSearchRecord();
					// Provinces get IDs -1, -2 and so on in order of first appearance, not IDs
					// from the data; findCity skips them, so start() with one returns false.
					p.cityID = -(provinces.size() + 1);
					p.cityName = province;
					p.childCities = new ArrayList<MKOLSearchRecord>();
					provinces.put(province, p);
					list.add(p);
				}
				p.childCities.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private MKOLSearchRecord findCity(int cityID) {
		for (MKOLSearchRecord r : getOfflineCityList()) {
			if (r.childCities == null && r.cityID == cityID) {
				return r;
			}
			if (r.childCities != null) {
				for (MKOLSearchRecord c : r.childCities) {
					if (c.cityID == cityID) {
						return c;
					}
				}
			}
		}
		return null;
	}

	public boolean start(final int cityID) {
		MKOLSearchRecord city = findCity(cityID);
		if (city == null) {
			return false;
		}
		synchronized (downloads) {
			MKOLUpdateElement e = downloads.get(cityID);
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = city.cityName;
				downloads.put(cityID, e);
			}
			if (e.status == MKOLUpdateElement.FINISHED || e.status == MKOLUpdateElement.DOWNLOADING) {
				return true;
			}
			e.status = MKOLUpdateElement.DOWNLOADING;
		}
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				MKOLUpdateElement e = getUpdateInfo(cityID);
				if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
					return;
				}
				synchronized (downloads) {
					e.ratio = Math.min(100, e.ratio + 10);
					if (e.ratio == 100) {
						e.status = MKOLUpdateElement.FINISHED;
					}
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
				if (e.ratio < 100) {
					main.postDelayed(this, 100);
				}
			}
		}, 100);
		return true;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (downloads) {
			return downloads.get(cityID);
		}
	}

	/**
	 * Only the listener is dropped, so a download already under way still ticks to 100, just
	 * without callbacks.
	 */
	public void destroy() {
		listener = null;
	}
}
