/*
 * Plain holder for one activity entry, whose image, title, detail and time fields HuoDongAdapter
 * reads. Every field starts as an empty string, so getters return null only if a setter stored
 * null.
 */
package cn.alvotro.smartkits.model;

/**
 * 活动：图片、标题、介绍、id、活动时间（已排好的文字）
 */
public class Huodong {

	private String imageUrl = "";
	private String title = "";
	private String detail = "";
	private String id = "";
	private String dataTime = "";

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

}
