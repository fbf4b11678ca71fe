/*
 * Treats the result as a file path and loads it through a new GpsFileLoader that draws into the
 * bridge's WebView.
 */
package com.letv.run4fun;

final class GpxImportHandler implements ResultCallback{
	final WebBridge bridge;
	GpxImportHandler(WebBridge bridge){
		this.bridge=bridge;
	}
	@Override
	public final void onResult(Object m) {
	   String file=(String) m;
	   GpsFileLoader loader=new GpsFileLoader();
	   loader.host=bridge.webView;
	   loader.loadFile(file);
	}
}
