/*
 * Serializable holder for one record: an int number against a target tonum, an int star, an int
 * index and a float baifenbi. It also holds strings for create_time, cal, total, desc, id and
 * xZuoBiao. Nothing here is derived; baifenbi is stored as set, not computed from number and
 * tonum.
 */
package cn.alvotro.smartkits.model;

import java.io.Serializable;

public class Jibu implements Serializable{

	private int number=0;
	/**
	 * tonum starts at 10000 and star at 1, so a record whose setters never ran still reports those
	 * values.
	 */
	private int tonum= 10000;
	private String create_time="";
	private String cal="";
	private String total="";
	private int star = 1;
	private String desc = "";
	private float baifenbi = 0;
	private int index = 0;
	private String xZuoBiao = "";
	private String id = "";
	
	public String getxZuoBiao() {
		return xZuoBiao;
	}
	public void setxZuoBiao(String xZuoBiao) {
		this.xZuoBiao = xZuoBiao;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public float getBaifenbi() {
		return baifenbi;
	}
	public void setBaifenbi(float baifenbi) {
		this.baifenbi = baifenbi;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getTonum() {
		return tonum;
	}
	public void setTonum(int tonum) {
		this.tonum = tonum;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getCal() {
		return cal;
	}
	public void setCal(String cal) {
		this.cal = cal;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
