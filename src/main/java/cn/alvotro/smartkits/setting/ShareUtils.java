/*
 * Writes the gesture-lock switch as boolean "isLock" into the "lock_pattern" preferences, the same
 * file LockPatternUtils stores the pattern in.
 */
package cn.alvotro.smartkits.setting;

import android.content.Context;

/**
 * 手势锁开关的本地保存
 */
public class ShareUtils {

	private static final String PREFS = "lock_pattern";

	public static void setIsLock(Context context, boolean isLock) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("isLock", isLock).commit();
	}
}
