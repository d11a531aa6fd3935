/*
 * Mutable bean holding a string, an int and a Boolean flag, reached only through getters and
 * setters.
 */
package cn.alvotro.smartkits.model;

public class Week {

	private String xingqistr;
	private int xingqiint;
	/**
	 * Boxed and never initialised, so getIschecked returns null until setIschecked is called.
	 */
	private Boolean ischecked;

	public Boolean getIschecked() {
		return ischecked;
	}

	public void setIschecked(Boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getXingqistr() {
		return xingqistr;
	}

	public void setXingqistr(String xingqistr) {
		this.xingqistr = xingqistr;
	}

	public int getXingqiint() {
		return xingqiint;
	}

	public void setXingqiint(int xingqiint) {
		this.xingqiint = xingqiint;
	}

}
