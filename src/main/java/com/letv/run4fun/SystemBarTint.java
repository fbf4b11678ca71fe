/*
 * Places plain coloured views in the window's decor view behind a translucent status bar and, when
 * the device has one, a translucent navigation bar. On KitKat and later, the constructor reads
 * translucency from the theme attributes and window flags, measures bar sizes through
 * SystemBarConfig, and adds views that start hidden; show then reveals the status bar view. Below
 * KitKat neither flag is set, so no views are added.
 */
package com.letv.run4fun;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public final  class SystemBarTint {


	private boolean visible;
	private boolean statusTranslucent;
	private boolean navTranslucent;
	
	private final SystemBarConfig config; 
	private View 
		statusBarView,
		navBarView;
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public SystemBarTint(Activity activity){
		Window win = activity.getWindow();
		ViewGroup winParent = (ViewGroup) win.getDecorView();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			TypedArray array = activity.obtainStyledAttributes(new int[]{
				android.R.attr.windowTranslucentStatus, 
				android.R.attr.windowTranslucentNavigation});      
			try {
				 // Either the theme attribute or the window flag is enough to mark a bar
				 // translucent.
				 statusTranslucent = array.getBoolean(0 ,false);
				 navTranslucent = array.getBoolean(1, false);         
			 } finally {
				 array.recycle();        
			 }
          WindowManager.LayoutParams winParams = win.getAttributes();
          if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
              statusTranslucent = true;            
          }          
         if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
             navTranslucent = true;            
         }
		}
		config = new SystemBarConfig(activity, statusTranslucent, navTranslucent);
		// The config is built from the raw flags. The navigation flag is then dropped on devices
		// without a navigation bar, so no view is added for it there.
		navTranslucent = (navTranslucent && config.hasNavBar());		

		if( this.statusTranslucent) {
			statusBarView = new View(activity);
			// Full width and one status bar tall, pinned to the top.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.statusBarHeight());
        	lp.gravity = Gravity.TOP;
			// 横屏时给右侧的导航栏留出空间
            if (navTranslucent && !config.isPortrait()) {
                lp.rightMargin = config.navBarWidth();
            }
            statusBarView.setLayoutParams(lp);
        	statusBarView.setBackgroundColor(0xFFF4F0E0);        	
        	// Views start as GONE, so the bars show nothing until show is called.
        	statusBarView.setVisibility(View.GONE);
        	winParent.addView(statusBarView);
		}
	
		if( this.navTranslucent) {
			navBarView = new View(activity);
			FrameLayout.LayoutParams lp;
			// In portrait the navigation view spans the bottom edge. In landscape it is a
			// full-height strip on the right, matching the margin left beside the status view.
			if(config.isPortrait()){
				lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.navBarHeight());
				lp.gravity = Gravity.BOTTOM;
			}else{
				lp =  new FrameLayout.LayoutParams(config.navBarWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.RIGHT;
			}
			navBarView.setLayoutParams(lp);
        	navBarView.setBackgroundColor(0xFFF4F0E0);
        	navBarView.setVisibility(View.GONE);
        	winParent.addView(navBarView);
		}	
	}
	
	public final void show(){
		this.visible = true;
		if( this.statusTranslucent) {
			this.statusBarView.setVisibility(View.VISIBLE);
		}
	}
	
	static String navKeyProperty;
	static {
		// Reads the system property by reflection on the SystemProperties class. Any failure
		// leaves navKeyProperty null, and below KitKat it is never set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method get = systemProperties.getDeclaredMethod("get", new Class[] { String.class });
				get.setAccessible(true);
				navKeyProperty = (String) get.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
				navKeyProperty = null;
			}
		}
	}
	
}
