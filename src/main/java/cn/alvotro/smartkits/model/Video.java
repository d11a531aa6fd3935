/*
 * Plain holder for one course video: cover image, title and play link, each an empty string until
 * set.
 */
package cn.alvotro.smartkits.model;

/**
 * 课程视频：封面图、标题、播放地址
 */
public class Video {

	private String pic = "";
	private String title = "";
	private String link = "";

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
