// Stand-in for the Weibo SDK's AsyncWeiboRunner: keeps the last API request and its listener for a test to answer, and sends nothing.
package com.sina.weibo.sdk.net;

import android.content.Context;

public class AsyncWeiboRunner {
	public static String lastUrl, lastMethod;
	public static WeiboParameters lastParams;
	public static RequestListener lastListener;

	public AsyncWeiboRunner(Context context) {
	}

	public final void requestAsync(String url, WeiboParameters params, String method, RequestListener listener) {
		lastUrl = url;
		lastParams = params;
		lastMethod = method;
		lastListener = listener;
	}
}
