/*
 * Holds one guardian record. Strings default to empty, so string comparisons such as those in
 * BindSheBei2Adapter need no null guard unless a setter stores null.
 */
package cn.alvotro.smartkits.model;

/**
 * 监护人: name 是手机号, isfirst 为 "1" 是第一监护人(管理员); istitle/titlevalue 用于列表中的分组标题行, ischecked 用于选择.
 */
public class JianhuRen {
	private String id = "";
	private String face = "";
	/**
	 * Compared as text: only exactly "1" counts as the first guardian in BindSheBei2Adapter, so a
	 * value like " 1" or "01" would not.
	 */
	private String isfirst = "";
	private String name = "";
	private String nickname = "";
	private String appellation = "";
	private String titlevalue = "";
	private boolean istitle;
	private boolean ischecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getIsfirst() {
		return isfirst;
	}

	public void setIsfirst(String isfirst) {
		this.isfirst = isfirst;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public String getTitlevalue() {
		return titlevalue;
	}

	public void setTitlevalue(String titlevalue) {
		this.titlevalue = titlevalue;
	}

	public boolean isIstitle() {
		return istitle;
	}

	public void setIstitle(boolean istitle) {
		this.istitle = istitle;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
