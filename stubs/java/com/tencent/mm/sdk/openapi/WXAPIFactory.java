// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI keeps every request sent and the last event handler, for a test to answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
	public static IWXAPIEventHandler lastHandler;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public void registerApp(String id) {
			}

			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				lastHandler = handler;
			}

			public void sendReq(BaseReq req) {
				sentRequests.add(req);
			}
		};
	}
}
