/*
 * Sends one crash report as an HTTP GET on its own thread, so the crashing thread does not wait on
 * the network. It reads crashHandler.reportUrl when run starts, waits at most 5 seconds to
 * connect, ignores the response status and prints any failure.
 */
package com.letv.run4fun;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class FeedbackThread extends Thread {
	final CrashHandler crashHandler;

	FeedbackThread(CrashHandler ch) { 
		super();
		crashHandler = ch; 
	}
	
	@Override
	public final void run() {
	    try {
	    	String url = crashHandler.reportUrl; 
	        HttpGet getMethod = new HttpGet(url);  
	        // set timeout  
	        HttpParams params = new BasicHttpParams();  
	        HttpConnectionParams.setConnectionTimeout(params, 5000);  
	        HttpClient client = new DefaultHttpClient(params);
	        HttpResponse resp = client.execute(getMethod);
	        resp.getStatusLine().getStatusCode();
	    }
	    catch(Exception ex) {
	    	ex.printStackTrace();
	    }
		
	}
}
