/*
 * Keeps a static stack of activities: addActivity pushes one and finishActivity removes it without
 * calling finish on it.
 */
package cn.alvotro.smartkits.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开的页面；finishActivity 只把页面移出列表（由页面自己的 finish() 调用）
 */
public class AppManager {

	/**
	 * Static, so the list is shared by every caller regardless of which AppManager reference they
	 * hold.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		// Lazy creation without synchronization; callers are expected on the main thread.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Stack.remove matches with equals and removes the first occurrence only.
			activityStack.remove(activity);
		}
	}
}
