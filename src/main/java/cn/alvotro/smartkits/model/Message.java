/*
 * Holds one message-center entry as plain string fields, each defaulting to empty. type and status
 * are therefore compared as text, never as numbers.
 */
package cn.alvotro.smartkits.model;

/**
 * 消息中心的一条消息: type "3" 续费提醒(eid 为设备ID), "4" 加入申请(master_id 为申请人); status "1" 表示已处理.
 */
public class Message {
	private String id = "";
	/**
	 * Holds the device ID only for type "3" messages; for other types it stays empty unless set.
	 */
	private String eid = "";
	/**
	 * Holds the applicant only for type "4" messages; for other types it stays empty unless set.
	 */
	private String master_id = "";
	private String title = "";
	private String status = "";
	private String type = "";
	private String datatime = "";
	private String detail = "";
	private String imgUrl = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getMaster_id() {
		return master_id;
	}

	public void setMaster_id(String master_id) {
		this.master_id = master_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDatatime() {
		return datatime;
	}

	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
