/*
 * Holds an article category's name, tid and page type. The strings default to empty and type
 * defaults to 1.
 */
package cn.alvotro.smartkits.model;

/**
 * 文章分类：名称、分类id、页面类型（0 推荐页，1 列表页）
 */
public class ArticleType {

	private String name = "";
	private String tid = "";
	/** 除推荐分类外都用列表页 */
	private int type = 1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
