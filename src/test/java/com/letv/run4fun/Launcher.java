package com.letv.run4fun;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric and prints what it shows: mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		AppHost.server();
		HomeActivity activity = AppHost.start();
		System.out.println("app: " + activity.getApplication().getClass().getName());
		System.out.println("main page: " + shadowOf(activity.mainWebView).getLastLoadedUrl());
		System.out.println("bound service: " + activity.gpsService);
	}
}
