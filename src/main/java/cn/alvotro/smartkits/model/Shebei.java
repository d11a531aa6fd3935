/*
 * Holds one device record as string fields that all default to empty, so getters return "" rather
 * than null for any field not set. It is Serializable, so a record can travel as an Intent extra
 * or in a Bundle. BaByGlAdapter reads title, appellation, validity_time, face and sex.
 */
package cn.alvotro.smartkits.model;

import java.io.Serializable;

/**
 * 设备（宝贝）: 设备列表 device_getDeviceList 的一项; title 是宝贝昵称, validity_time 是有效期, appellation/isfirst/status 是当前家长与设备的关系.
 */
public class Shebei implements Serializable {
	/**
	 * Kept constant so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String device_code = "";
	private String imei = "";
	private String title = "";
	/**
	 * BaByGlAdapter treats only "1" specially when choosing the default face, and every other
	 * value, including "", gets the other drawable.
	 */
	private String sex = "";
	private String birthday = "";
	private String height = "";
	private String weight = "";
	/**
	 * A relative image path. BaByGlAdapter prefixes the imgdomain string, and treats "" as having
	 * no face.
	 */
	private String face = "";
	private String appellation = "";
	private String isfirst = "";
	private String status = "";
	/**
	 * Shown as text after "有效期:" and not parsed anywhere here.
	 */
	private String validity_time = "";
	private String charge = "";
	/**
	 * Coordinates are kept as text, so any numeric use must parse them and handle the empty
	 * default.
	 */
	private String pos_x = "";
	private String pos_y = "";
	private String mode = "";
	private String flymode = "";
	private String flytime = "";
	private String sleepmode = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevice_code() {
		return device_code;
	}

	public void setDevice_code(String device_code) {
		this.device_code = device_code;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public String getIsfirst() {
		return isfirst;
	}

	public void setIsfirst(String isfirst) {
		this.isfirst = isfirst;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidity_time() {
		return validity_time;
	}

	public void setValidity_time(String validity_time) {
		this.validity_time = validity_time;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getPos_x() {
		return pos_x;
	}

	public void setPos_x(String pos_x) {
		this.pos_x = pos_x;
	}

	public String getPos_y() {
		return pos_y;
	}

	public void setPos_y(String pos_y) {
		this.pos_y = pos_y;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getFlymode() {
		return flymode;
	}

	public void setFlymode(String flymode) {
		this.flymode = flymode;
	}

	public String getFlytime() {
		return flytime;
	}

	public void setFlytime(String flytime) {
		this.flytime = flytime;
	}

	public String getSleepmode() {
		return sleepmode;
	}

	public void setSleepmode(String sleepmode) {
		this.sleepmode = sleepmode;
	}
}
