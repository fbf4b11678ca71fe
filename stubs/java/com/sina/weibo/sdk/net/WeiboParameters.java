// Stand-in for the Weibo SDK's WeiboParameters: the named values (text or Bitmap) of a Weibo API request.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	public final String appKey;
	public final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public WeiboParameters(String appKey) {
		this.appKey = appKey;
	}

	public final void put(String key, String value) {
		values.put(key, value);
	}

	public final void put(String key, Bitmap value) {
		values.put(key, value);
	}
}
