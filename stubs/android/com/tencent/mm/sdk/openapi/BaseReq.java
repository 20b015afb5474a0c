// Stand-in for the WeChat SDK's BaseReq: a request to WeChat, told apart by its transaction.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
