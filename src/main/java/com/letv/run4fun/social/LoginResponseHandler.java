/*
 * Accepts a login reply: when both uid and uid_token are non-empty it stores them in the shared
 * static fields, persists them as settings and asks the web view's JS bridge to rsync.
 */
package com.letv.run4fun.social;

import com.letv.run4fun.runapp;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResponseHandler implements JsonCallback {
	   final SocialAccount account;
	   
	   LoginResponseHandler(SocialAccount socialaccount)
	   {
	       this.account = socialaccount;
	   }

	@Override
	public final void onResponse(JSONObject json) {
	       try{
	    	   // getString throws when a key is absent, so a reply missing either key updates
	    	   // nothing.
	    	   String uid = json.getString("uid");
	    	   String utoken =  json.getString("uid_token");
	    	  if(uid != null && !uid.equals("") && utoken!=null && !utoken.equals("")){
	    		  SocialAccount.uid = uid;
	    		  SocialAccount.token = utoken;
	    		  runapp app = (runapp)SocialAccount.activity.getApplication();
		    	  app.putSettings("irun_uid",SocialAccount.uid,"irun_token",SocialAccount.token);
		    	 SocialAccount.activity.mainWebView.jsBridge.rsync();
	    	  }
	       }catch(JSONException e){
	    	   e.printStackTrace();
	       }
	   }
}
