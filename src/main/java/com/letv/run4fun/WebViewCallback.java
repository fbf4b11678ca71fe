package com.letv.run4fun;

final class WebViewCallback implements ResultCallback{
	final WebBridge bridge;
	WebViewCallback(WebBridge bridge){
		this.bridge=bridge;
	}
	@Override
	public final void onResult(Object m) {
	   String file=(String) m;
	   GpsFileLoader ld=new GpsFileLoader();
	   ld.host=bridge.webView;
	   ld.loadFile(file);
	}
}
