/*
 * Saves the Weibo nickname and avatar URL from a users/show reply as weibo_name and weibo_icon,
 * then refreshes the web view through its JS bridge.
 */
package com.letv.run4fun.social;

import com.letv.run4fun.runapp;

import org.json.JSONException;
import org.json.JSONObject;

final class WeiboUserInfoHandler implements JsonCallback {
	   final WeiboShare weiboShare;
	   
	   WeiboUserInfoHandler(WeiboShare weiboshare)
	   {
	       this.weiboShare = weiboshare;
	   }

	@Override
	public final void onResponse(JSONObject json) {
	       try{
	    	   String name = json.getString("screen_name");
	    	   // The name key is tried only when screen_name is present but empty; a missing key
	    	   // throws instead, and nothing is saved.
	    	   if(name == null || name.equals("")) {
		    	   name = json.getString("name");
	    	   }
	    	   String icon =  json.getString("profile_image_url");
	    	   runapp app = (runapp)SocialAccount.activity.getApplication();
	    	   app.putSetting("weibo_name", name);
	    	   app.putSetting("weibo_icon", icon);
	    	   SocialAccount.activity.mainWebView.jsBridge.refresh();
	       }catch(JSONException e){
	    	   e.printStackTrace();
	       }
	   }
}
