/*
 * Plain holder for the three text values read from version.xml (version, name and url). XmlHandler
 * fills it through the setters, and each field stays null until it is set.
 */
package cn.alvotro.smartkits.util;

/**
 * 服务器上的版本信息（version.xml）
 */
public class UpdateInfo {

	private String version;
	private String name;
	private String url;

	public UpdateInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
