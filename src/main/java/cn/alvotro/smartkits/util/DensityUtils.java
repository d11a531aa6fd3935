package cn.alvotro.smartkits.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;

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

	/**
	 * 屏幕的真实尺寸（px），含系统栏。getRealSize exists from API 17; below it getSize, without
	 * the system bars, is used.
	 */
	public static void getRealSize(Display display, Point outSize) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			display.getRealSize(outSize);
		else
			display.getSize(outSize);
	}
}
