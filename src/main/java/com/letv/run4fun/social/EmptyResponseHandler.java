/*
 * Discards the server's reply; bind requests use it because their result needs no handling.
 */
package com.letv.run4fun.social;

import org.json.JSONObject;

final class EmptyResponseHandler implements JsonCallback {
	   final SocialAccount account;
	   
	   EmptyResponseHandler(SocialAccount socialaccount)
	   {
	       this.account = socialaccount;
	   }

	@Override
	public final void onResponse(JSONObject json) {
	   }
}
