/*
 * Serializable holder for one entry: mostly string fields, several flags coded as strings, a few
 * booleans and a map LatLng. Nothing is validated or derived; every setter stores its argument as
 * given. No serialVersionUID is declared, so Java derives one from the class shape. Adding or
 * removing a field therefore changes it, and copies serialized earlier no longer read back.
 */
package cn.alvotro.smartkits.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class Face implements Serializable{
	/**
	 * Every field except latLng has a default, so these getters return a non-null value unless
	 * null was set.
	 */
	private String facePath = "";
	
	private String address = "";
	private String appellation = "";
	/**
	 * These flags are strings, not booleans, and must be compared with equals. sex, mode,
	 * sleepmode, type and isReturnMyPosition start as "1"; charge and flymode start as "0".
	 */
	private String sex = "1";
	private String mode = "1";
	private String charge = "0";
	private String flymode = "0";
	/**
	 * radius, period and ischarging start empty rather than "0" or "1", so an unset value differs
	 * from both flag values.
	 */
	private String radius = "";
	private String period = "";
	private String ischarging = "";
	private String sleepmode = "1";
	private String imei = "";
	private String big = "";
	private String last_time_str = "";
	/**
	 * The boolean flags start false, except isxiaohai, which starts true.
	 */
	private boolean isxvyaochongzhi = false;
	private boolean isseleted = false;
	private boolean isfather = false;
	private String type = "1";
	private String isReturnMyPosition = "1";
	private boolean ismyself = false;
	private String phone = "";
	private String nickname = "";
	private String id = "";
	private String last_time = "";
	private String jili = "";
	private boolean isxiaohai = true;
	
	/**
	 * latLng is the only field with no default; getLatLng returns null until setLatLng runs.
	 */
	private LatLng latLng;
	
	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}
	
	public String getLast_time_str() {
		return last_time_str;
	}

	public void setLast_time_str(String last_time_str) {
		this.last_time_str = last_time_str;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSleepmode() {
		return sleepmode;
	}

	public void setSleepmode(String sleepmode) {
		this.sleepmode = sleepmode;
	}

	public String getIscharging() {
		return ischarging;
	}

	public void setIscharging(String ischarging) {
		this.ischarging = ischarging;
	}

	/**
	 * Boolean getters add "is" in front of the field name, so bean-based tools see a property
	 * named isxvyaochongzhi, read through isIsxvyaochongzhi.
	 */
	public boolean isIsxvyaochongzhi() {
		return isxvyaochongzhi;
	}

	public void setIsxvyaochongzhi(boolean isxvyaochongzhi) {
		this.isxvyaochongzhi = isxvyaochongzhi;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getFlymode() {
		return flymode;
	}

	public void setFlymode(String flymode) {
		this.flymode = flymode;
	}

	public boolean isIsseleted() {
		return isseleted;
	}

	public void setIsseleted(boolean isseleted) {
		this.isseleted = isseleted;
	}

	public boolean isIsfather() {
		return isfather;
	}

	public void setIsfather(boolean isfather) {
		this.isfather = isfather;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isIsmyself() {
		return ismyself;
	}

	public void setIsmyself(boolean ismyself) {
		this.ismyself = ismyself;
	}

	public String getIsReturnMyPosition() {
		return isReturnMyPosition;
	}

	public void setIsReturnMyPosition(String isReturnMyPosition) {
		this.isReturnMyPosition = isReturnMyPosition;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public String getJili() {
		return jili;
	}

	public void setJili(String jili) {
		this.jili = jili;
	}

	public boolean isIsxiaohai() {
		return isxiaohai;
	}

	public void setIsxiaohai(boolean isxiaohai) {
		this.isxiaohai = isxiaohai;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFacePath() {
		return facePath;
	}

	public void setFacePath(String facePath) {
		this.facePath = facePath;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	
}
