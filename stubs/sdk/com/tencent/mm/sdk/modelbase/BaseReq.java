/*
 * Stand-in for the WeChat SDK's BaseReq (not the real SDK): the common base of the requests that
 * IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
