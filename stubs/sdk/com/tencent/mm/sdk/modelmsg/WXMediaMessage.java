/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not the real SDK): the shared object and its thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
}
