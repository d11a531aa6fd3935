/*
 * Plain mutable bean holding five string fields for one news item, each read and written through
 * its own getter and setter, with no other logic.
 */
package cn.alvotro.smartkits.model;

public class NewsData {

	/**
	 * Every field starts as an empty string, so getters return empty text rather than null until a
	 * setter stores another value.
	 */
	private String imgUrl = "";
	private String title_black = "";
	private String title_gray = "";
	private String linkpath = "";
	private String tid = "";

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getLinkpath() {
		return linkpath;
	}

	public void setLinkpath(String linkpath) {
		this.linkpath = linkpath;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle_black() {
		return title_black;
	}

	public void setTitle_black(String title_black) {
		this.title_black = title_black;
	}

	public String getTitle_gray() {
		return title_gray;
	}

	public void setTitle_gray(String title_gray) {
		this.title_gray = title_gray;
	}

}
