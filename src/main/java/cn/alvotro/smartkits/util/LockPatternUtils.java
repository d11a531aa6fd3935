/*
 * Saves a gesture pattern as a digit string in the "lock_pattern" preferences and compares a drawn
 * pattern against it.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 手势密码的保存与校验
 */
public class LockPatternUtils {

	private static final String PREFS = "lock_pattern";
	private static final String KEY = "pattern";
	private SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 1 一致，0 不一致，-1 尚未设置手势密码 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		// No stored string means no pattern has been saved.
		String saved = preferences.getString(KEY, null);
		if (saved == null) {
			return -1;
		}
		// Patterns are compared as encoded strings, so order matters: 0-4-8 and 8-4-0 differ.
		return saved.equals(patternToString(pattern)) ? 1 : 0;
	}

	/** 每个点记为 行*3+列 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Example: cells (0,0), (1,1), (2,2) encode as "048"; a null pattern encodes as "".
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		preferences.edit().putString(KEY, patternToString(pattern)).commit();
	}
}
