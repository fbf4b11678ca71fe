/*
 * Configures a WebView for the app's pages. initWebView, which must run before touch or load
 * calls, wires in the clients, a JavaScript bridge and a pinch detector. Every loadUrl call,
 * including javascript: calls, goes to a native method together with the app's assets instead of
 * to the WebView's own loader.
 */
package com.letv.run4fun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class WokaoWebView extends WebView implements View.OnLongClickListener {
	public WokaoWebView(Context context) {
		super(context);
	}

	public WokaoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WokaoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WokaoWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public final void initWebView() {

		// The context must be a HomeActivity, or the cast throws.
		activity = ((HomeActivity) getContext());

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);

		this.getSettings().setUserAgentString("x");

		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				getSettings().setAllowUniversalAccessFromFileURLs(false);
				getSettings().setAllowFileAccessFromFileURLs(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setWebViewClient(new WokaoWebViewClient(this));
		this.setWebChromeClient(new WokaoChromeClient(this));

		// scale the default font size by the _font_size setting
		runapp app = (runapp) activity.getApplication();
		// A setting of 1.25 gives a default font size of 20. A missing or non-numeric value makes
		// Float.valueOf throw.
		float size = Float.valueOf(app.getSetting("_font_size"));
		this.getSettings().setDefaultFontSize((int) (size * 16));

		// register js function for webview object
		this.jsBridge = new WebBridge(activity, this);

		// Pages reach jsBridge through the global object wkandroid.
		this.addJavascriptInterface(jsBridge, "wkandroid");
		this.getSettings().setJavaScriptEnabled(true);
		this.setOnLongClickListener(this);
		scaleDetector = new ScaleGestureDetector(this.getContext(), new ZoomGestureListener(this) );
		
	}
	
	private ScaleGestureDetector scaleDetector ; 
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // Each event goes to the pinch detector first and then to normal handling. scaleDetector
	    // stays null until initWebView runs.
	    scaleDetector.onTouchEvent(ev);	    return super.onTouchEvent(ev);
	}
	
	public HomeActivity activity;
	public WebBridge jsBridge;

	@Override
	public void loadUrl(String url) {
		trackRecord._07(this, activity.getAssets(), url);
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long click, so no default long-press action follows.
		this.loadUrl("javascript:longpress()");
		return true;
	}

	TrackRecord trackRecord = new TrackRecord();

	static{
		// Loads the native library when the class is first initialised, before any instance can
		// call trackRecord.
		System.loadLibrary("com_letv_run4fun_TrackRecord");
	}

}
