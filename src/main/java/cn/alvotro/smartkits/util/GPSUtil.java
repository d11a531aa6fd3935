/*
 * Converts a BD-09 point to GCJ-02.
 */
package cn.alvotro.smartkits.util;

/**
 * 坐标系转换
 */
public class GPSUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 百度坐标（BD-09）转火星坐标（GCJ-02）
	 */
	public static GPS bd09_To_Gcj02(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// Subtracts fixed offsets, takes radius and angle, perturbs both, then returns latitude
		// from z·sin(theta) and longitude from z·cos(theta).
		return new GPS(z * Math.sin(theta), z * Math.cos(theta));
	}
}
