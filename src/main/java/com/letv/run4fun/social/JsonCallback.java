package com.letv.run4fun.social;

import org.json.JSONObject;

/**
 * Invoked only for HTTP 200 responses whose body parses as a JSON object.
 */
public interface JsonCallback {
	/**
	 * json callback
	 * 
	 * @param json
	 *            the parsed response, delivered on the request thread
	 */
	public void onResponse(JSONObject json);
}
