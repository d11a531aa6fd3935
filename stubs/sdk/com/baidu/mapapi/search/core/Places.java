// Part of the Baidu search stand-in (not the real SDK): the small place list that search,
// suggestions and (reverse) geocoding work over, read from <stubs.dir>/sdk-data/places.json
// (stubs.dir defaults to "stubs", the start runner's working directory being the project).
// Answers are handed to the listeners on the main thread, as the real SDK does.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Places {

	public static class Place {
		public String name, address, city, street, streetNumber;
		public LatLng location;
	}

	private static List<Place> places;
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try {
				File f = new File(System.getProperty("stubs.dir", "stubs"), "sdk-data/places.json");
				JSONArray arr = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
						.getJSONArray("places");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Place p = new Place();
					p.name = o.getString("name");
					p.address = o.getString("address");
					p.city = o.getString("city");
					p.street = o.getString("street");
					p.streetNumber = o.getString("streetNumber");
					p.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
					list.add(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			places = list;
		}
		return places;
	}

	/** Places whose name or address holds the keyword, in the city if one is given. */
	public static List<Place> find(String keyword, String city) {
		List<Place> found = new ArrayList<Place>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		String k = keyword.trim();
		for (Place p : all()) {
			boolean inCity = city == null || city.length() == 0 || p.city.contains(city) || city.contains(p.city);
			if (inCity && (p.name.contains(k) || p.address.contains(k))) {
				found.add(p);
			}
		}
		return found;
	}

	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		if (point == null) {
			return null;
		}
		for (Place p : all()) {
			double d = DistanceUtil.getDistance(point, p.location);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	public static void deliver(Runnable r) {
		main.post(r);
	}
}
