/*
 * Holds one service outlet. latLng stays null and jili stays 0 until set.
 */
package cn.alvotro.smartkits.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 服务网点；jili 为与当前位置的距离（米）
 */
public class WangDian implements Serializable {

	private String name = "";
	private String address = "";
	private String phone = "";
	private LatLng latLng;
	/**
	 * A float distance in metres, for example 1234.5f for about 1.2 km.
	 */
	private float jili;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public float getJili() {
		return jili;
	}

	public void setJili(float jili) {
		this.jili = jili;
	}
}
