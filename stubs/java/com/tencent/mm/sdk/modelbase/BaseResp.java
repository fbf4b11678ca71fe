// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, with its error code.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
