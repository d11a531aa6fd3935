// Stand-in for the Baidu navigation SDK's BaiduNaviManager (not the real SDK): there is no engine;
// init reports success and a route plan between two or more nodes with coordinates succeeds, each
// answered on the main thread as the real engine does. The last planned route is kept.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private static boolean inited;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String nativeLibraryPath;
	private List<BNRoutePlanNode> route;

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	public void setNativeLibraryPath(String path) {
		nativeLibraryPath = path;
	}

	public void init(Activity activity, String sdcardPath, String appFolderName,
			final NaviInitListener listener, Object ttsCallback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onAuthResult(0, "");
				listener.initStart();
				inited = true;
				listener.initSuccess();
			}
		});
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean realGps, final RoutePlanListener listener) {
		final boolean ok = inited && nodes != null && nodes.size() >= 2;
		if (ok) {
			route = new ArrayList<BNRoutePlanNode>(nodes);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
		return ok;
	}
}
