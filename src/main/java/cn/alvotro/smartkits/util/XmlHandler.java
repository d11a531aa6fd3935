/*
 * SAX handler that copies the trimmed text of the version, name and url elements into the
 * UpdateInfo given to the constructor. startElement records the element name and clears the
 * buffer. characters appends text, which may arrive in several chunks. endElement stores the value
 * and resets both.
 */
package cn.alvotro.smartkits.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 version.xml：version、name、url
 */
public class XmlHandler extends DefaultHandler {

	private UpdateInfo updateInfo;
	private String tag = "";
	private StringBuilder text = new StringBuilder();

	public XmlHandler(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tag = qName;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = text.toString().trim();
		if ("version".equals(tag)) {
			updateInfo.setVersion(value);
		} else if ("name".equals(tag)) {
			updateInfo.setName(value);
		} else if ("url".equals(tag)) {
			updateInfo.setUrl(value);
		}
		// Because the tag is cleared here, the closing tag of an enclosing element, such as the
		// root, finds an empty tag and sets no field.
		tag = "";
		text.setLength(0);
	}
}
