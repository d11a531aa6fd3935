/*
 * Shared setup and map read-back for the safe-tab tests. loggedIn wraps ServerSupport's login and
 * resets static state that survives between tests. markers and circle pick overlays of one type
 * off a map.
 */
package cn.alvotro.smartkits.safe;


import java.util.ArrayList;
import java.util.List;


import cn.alvotro.smartkits.BabyDetil;
import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.NotificationService;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import stubserver.StubServer;

/** What the safe-tab tests share: a logged-in guardian with a session key, no phone fix, no open device, and map read-back. */
final class SafeSupport {

	private SafeSupport() {
	}

	static StubServer loggedIn(int uid) throws Exception {
		StubServer s = ServerSupport.loggedIn(uid);
		// Clears the static open device, the phone fix (zero means no fix) and the cache the track
		// screen reads.
		BabyDetil.shebei = null;
		NotificationService.x = 0;
		NotificationService.y = 0;
		LruImageCache.instance().getaCache().clear();
		return s;
	}

	static List<Marker> markers(BaiduMap map) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) list.add((Marker) o);
		}
		return list;
	}

	/**
	 * Returns the first Circle overlay, or null when none is drawn.
	 */
	static Circle circle(BaiduMap map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Circle) return (Circle) o;
		}
		return null;
	}
}
