/*
 * Mutable holder with getters and setters: an int id, a name, two int counters, three boolean
 * flags, a long timer value and an rssi string. No value is computed or checked.
 */
package cn.alvotro.smartkits.model;

public class BlueMode {
	
	/**
	 * Starts at 0 until setJiancetimer stores a value.
	 */
	private long jiancetimer = 0;
	
	private boolean ismove = false;
	
	private boolean isjinru = false;
	
	private boolean isweilan = false;
	
	public boolean isIsweilan() {
		return isweilan;
	}
	public void setIsweilan(boolean isweilan) {
		this.isweilan = isweilan;
	}
	public String getRssi() {
		return rssi;
	}
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
	/**
	 * Starts as an empty string, so getRssi returns null only if null was passed to setRssi.
	 */
	private String rssi = "";
	
	private int jinrucount = 0;
	
	public boolean isIsjinru() {
		return isjinru;
	}
	public void setIsjinru(boolean isjinru) {
		this.isjinru = isjinru;
	}
	public int getJinrucount() {
		return jinrucount;
	}
	public void setJinrucount(int jinrucount) {
		this.jinrucount = jinrucount;
	}
	private int id = 0;
	private String name = "";
	private int count = 0;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public long getJiancetimer() {
		return jiancetimer;
	}
	public void setJiancetimer(long jiancetimer) {
		this.jiancetimer = jiancetimer;
	}
	public boolean isIsmove() {
		return ismove;
	}
	public void setIsmove(boolean ismove) {
		this.ismove = ismove;
	}
	
	
	
	
	
}
