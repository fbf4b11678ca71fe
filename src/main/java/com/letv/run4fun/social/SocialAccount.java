/*
 * Base for the social sharers: init stores the activity and the saved irun uid and token in static
 * fields that every subclass and handler share, and request runs each GET on a new HttpGetThread.
 */
package com.letv.run4fun.social;

import com.letv.run4fun.HomeActivity;
import com.letv.run4fun.runapp;

public class SocialAccount {
	static public HomeActivity activity;
	static public String uid = "";
	static public String token = "";
	
	static public void init(HomeActivity homeActivity) {
		activity = homeActivity;
		//加载本地存的uid
		runapp app = (runapp)homeActivity.getApplication();
		uid = app.getSetting("irun_uid");
		token = app.getSetting("irun_token");
	}
	
	public final void request(String url, JsonCallback jsonCb) {
		new HttpGetThread(this, url, jsonCb).start();
	}

	public final void login(String udid, String utoken) {
		String url = "https://social-sync.example/db/a.php?n="+udid+"&t="+utoken;
		request(url, new LoginResponseHandler(this));
	}
	
	
	public final void bind(String udid,String utoken) {
		String url = "https://social-sync.example/db/m.php?n="+udid+"&t="+utoken;
		// Appends the static uid and token, as set by init or by a login reply.
		String params = "&u="+uid+"&ut="+token;
		request(url+params, new EmptyResponseHandler(this));
	}
}
