/*
 * Shifts a coordinate east or west by a distance in meters, keeping latitude fixed, using about
 * 111000 meters per degree scaled by the cosine of latitude.
 */
package cn.alvotro.smartkits.util;

import com.baidu.mapapi.model.LatLng;

public class LatLngUtil {

	// 角度转弧度
	static double degToRad = 0.017453292519943295;

	public static LatLng leftLatLng(LatLng coordinate, double distance) {
		double x = coordinate.longitude;
		double y = coordinate.latitude * degToRad;
		double latitude = coordinate.latitude;
		// At latitude 60° cos is 0.5, giving 55500 meters per degree, so 1110 meters moves 0.02°.
		double metersPerDegree = 111000 * Math.cos(y);
		double newLongitude = x - distance / metersPerDegree;
		return new LatLng(latitude, newLongitude);
	}

	public static LatLng rightLatLng(LatLng coordinate, double distance) {
		double x = coordinate.longitude;
		double y = coordinate.latitude * degToRad;
		double latitude = coordinate.latitude;
		double metersPerDegree = 111000 * Math.cos(y);
		double newLongitude = distance / metersPerDegree + x;
		return new LatLng(latitude, newLongitude);
	}
}
