package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp 与 px 的换算
 */
public class DensityUtils {

	/**
	 * dp 转 px（四舍五入取整）
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * dp 转 px
	 */
	public static float dp2px(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	/**
	 * px 转 dp
	 */
	public static float px2dip(Resources resources, float px) {
		return px / resources.getDisplayMetrics().density;
	}
}
