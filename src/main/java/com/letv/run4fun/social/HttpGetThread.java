/*
 * Runs one HTTP GET on its own thread and, only for a 200 reply whose body parses as a JSON
 * object, hands that object to the callback on this same worker thread.
 */
package com.letv.run4fun.social;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http get请求的线程
 */
final class HttpGetThread extends Thread {
	private final String url;
	private final JsonCallback callback;
	final SocialAccount account;
	
	HttpGetThread (SocialAccount socialaccount, String url, JsonCallback jsonCb)
	{
	    this.account = socialaccount;
		this.url = url;
		this.callback = jsonCb;
	}
	
	public final void run()
	{
		JSONObject json = null;
		HttpGet get = new HttpGet(url);
		BasicHttpParams params = new BasicHttpParams();
		// Connection setup is limited to 5000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpClient client = new DefaultHttpClient(params);
		
		try
		{
			HttpResponse httpResponse = client.execute(get);

			// Any other status leaves the callback uncalled, so handlers get no signal of the
			// failure.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String response = EntityUtils.toString(httpResponse.getEntity());
				json = new JSONObject(response);
				callback.onResponse(json);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
