/*
 * An immutable latitude/longitude pair; the constructor takes latitude first.
 */
package cn.alvotro.smartkits.util;

/**
 * 一个坐标点（纬度、经度）
 */
public class GPS {

	private double wgLat;
	private double wgLon;

	public GPS(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
