// Stand-in for the WeChat SDK's IWXAPI (WeChat is not installed here): the app registers and sends share requests.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
