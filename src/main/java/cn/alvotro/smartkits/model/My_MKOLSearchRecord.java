/*
 * Pairs an offline MKOLSearchRecord from the Baidu map SDK with a province name and an int state;
 * nothing is computed.
 */
package cn.alvotro.smartkits.model;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

public class My_MKOLSearchRecord {
	
	private String provinceName;
	
	
	/**
	 * getState returns -1 until setState runs.
	 */
	private int state = -1;
	private MKOLSearchRecord mKOLSearchRecord;
	
	public String getProvinceName() {
		return provinceName;
	}


	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}


	public MKOLSearchRecord getmKOLSearchRecord() {
		return mKOLSearchRecord;
	}


	public void setmKOLSearchRecord(MKOLSearchRecord mKOLSearchRecord) {
		this.mKOLSearchRecord = mKOLSearchRecord;
	}


	public int getState() {
		return state;
	}


	public void setState(int state) {
		this.state = state;
	}


	
	
	
}
