/*
 * Holder pairing a scanImbt string, null until set, with an int rssi that starts at 0.
 */
package cn.alvotro.smartkits.model;

public class JianCeMode {
	
	private String scanImbt;
	private int rssi;
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getScanImbt() {
		return scanImbt;
	}
	public void setScanImbt(String scanImbt) {
		this.scanImbt = scanImbt;
	}
	
}
