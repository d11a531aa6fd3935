/*
 * Holds one article-list entry. type defaults to "1", the two-column group, while newsDatas has no
 * default and stays null until setNewsDatas is called.
 */
package cn.alvotro.smartkits.model;

import java.util.List;

/**
 * 文章列表的一项：type "0" 顶部大图，"1" 两列组，"2" 三列组；组的子项在 newsDatas
 */
public class NewS {

	private String type = "1";
	private String imgUrl = "";
	private String title_black = "";
	private String title_gray = "";
	private String linkpath = "";
	private String title = "";
	/**
	 * Callers must check for null before iterating, since only group entries carry children.
	 */
	private List<NewsData> newsDatas;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getLinkpath() {
		return linkpath;
	}

	public void setLinkpath(String linkpath) {
		this.linkpath = linkpath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<NewsData> getNewsDatas() {
		return newsDatas;
	}

	public void setNewsDatas(List<NewsData> newsDatas) {
		this.newsDatas = newsDatas;
	}

}
