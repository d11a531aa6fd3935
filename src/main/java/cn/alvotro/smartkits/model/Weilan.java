/*
 * Holds either one geofence or a category header row, with a name, time window, radius and centre
 * coordinates. Text fields default to empty and coordinates to 0.0. ischecked starts true and
 * isfenlei starts false, so a new instance is a normal clickable fence row until changed.
 */
package cn.alvotro.smartkits.model;

import java.io.Serializable;

/**
 * 电子围栏。isfenlei 为 true 的是列表里的分类标题行；ischecked 为 false 的行不可点击。
 */
public class Weilan implements Serializable {

	private String id = "";
	private String type = "";
	private String isdefault = "";
	private String checktimedate = "";
	private String efence_name = "";
	/**
	 * Start and end times are plain strings; no format or order is checked here.
	 */
	private String start_time = "";
	private String end_time = "";
	/**
	 * Radius is stored as text and must be converted before any numeric use.
	 */
	private String radius = "";
	private String searchkeyword = "";
	private String fenlei = "";
	/**
	 * 0.0 until set, which is also a valid coordinate, so it cannot mark a value as unset.
	 */
	private double latitude;
	private double longitude;
	private boolean ischecked = true;
	private boolean isfenlei = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public String getChecktimedate() {
		return checktimedate;
	}

	public void setChecktimedate(String checktimedate) {
		this.checktimedate = checktimedate;
	}

	public String getEfence_name() {
		return efence_name;
	}

	public void setEfence_name(String efence_name) {
		this.efence_name = efence_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getSearchkeyword() {
		return searchkeyword;
	}

	public void setSearchkeyword(String searchkeyword) {
		this.searchkeyword = searchkeyword;
	}

	public String getFenlei() {
		return fenlei;
	}

	public void setFenlei(String fenlei) {
		this.fenlei = fenlei;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public boolean isIsfenlei() {
		return isfenlei;
	}

	public void setIsfenlei(boolean isfenlei) {
		this.isfenlei = isfenlei;
	}
}
