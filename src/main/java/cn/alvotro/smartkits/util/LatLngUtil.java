package cn.alvotro.smartkits.util;

import com.baidu.mapapi.model.LatLng;

public class LatLngUtil {

	// 角度转弧度
	static double dd = 0.017453292519943295;

	public static LatLng leftLatLng(LatLng coordinate, double distance) {
		double x = coordinate.longitude;
		double y = coordinate.latitude * dd;
		double L = coordinate.latitude;
		double temp = 111000 * Math.cos(y);
		double xx = x - distance / temp;
		return new LatLng(L, xx);
	}

	public static LatLng rightLatLng(LatLng coordinate, double distance) {
		double x = coordinate.longitude;
		double y = coordinate.latitude * dd;
		double L = coordinate.latitude;
		double temp = 111000 * Math.cos(y);
		double xx = distance / temp + x;
		return new LatLng(L, xx);
	}
}
