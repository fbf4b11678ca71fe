/*
 * Runs as a bound service that turns each location fix into a GpsPoint. Depending on the tracker's
 * state, it either records the point with the current step count or reports it to a web page
 * through JavaScript calls. onCreate picks a provider, seeds tracker.lastPoint with an initial
 * position and registers a listener, and onPoint then handles each fix. onCommand drives
 * tracker.state, and the recording path in onPoint shares the tracker and writer with onCommand,
 * buildSegment and requestReset under the service's own lock. A target set by setTargetDistance
 * adds halfway and finish callbacks while running.
 */
package com.letv.run4fun;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class GPSService extends Service{
	
	LocationListener locationListener = null;
	LocationManager locationManager = null;

	StepTracker tracker = new StepTracker();
	WokaoWebView webView = null;
	boolean gpsReady = true;
	boolean needReset = false;
	boolean reporting = true;
	boolean stepsEnabled = false, compassEnabled = false;

	public static void log(String msg){
		Log.e("wokao-",  msg); 
	}
	

	TrackRecorder writer = new TrackRecorder();
	
	private static GpsPoint toGpsPoint(Location location){
		return new GpsPoint(
			location.getSpeed(),
			location.getAltitude(),
			location.getLongitude(), 
			location.getLatitude(), 
			location.getTime());
	}

	public final long getSteps(){
		return StepTracker.getInstance(this).getSteps();
	}
	
	/**
	 * Distance is measured from the tracker's distance at this call. With distance 400 and m =
	 * 1000, the halfway callback fires at 900 and the finish check passes from 1400.
	 */
	public final String setTargetDistance(int m){
		targetDistance = m;
		halfwayReached = false;
		startDistance = tracker.distance;
		return tracker.distance + "";
	}
	
	/**
	 * Synchronized so that the segment is built while no sample is being recorded and no command
	 * is being applied.
	 */
	final synchronized String buildSegment(long from, long to){
		return this.tracker.buildGpsData(tracker.lastPoint, from, to);
	}
	
	double targetDistance = 0,
		   startDistance  = 0;
	boolean halfwayReached = false;
	
	public final void onLocationChanged(Location location) {
		if(location != null) {
			onPoint(toGpsPoint(location));
		}
	}
	boolean active = false,
			trackStarted = false;
    String bestProvider = "";

	//true表示正确
	boolean callbackSent = false, locationValid = true;
	
	public final void onPoint(GpsPoint gp) {
		// Nothing is recorded or reported until a web view is attached and a previous point
		// exists, but the new point still becomes lastPoint at the end.
		if(webView != null && tracker.lastPoint != null){
			boolean goodPoint = false;
			synchronized (this) {
				if(tracker.state == 1){
					// A reset flagged by requestReset is applied here, under the same lock, before
					// the next sample is written.
					if(needReset){
						writer.flush();//成功写入后再清零
						needReset = false; 
					}
					long steps = StepTracker.getInstance(this).getSteps();
					writer.recordSample(gp, steps);
					goodPoint = tracker.acceptSample(gp, steps);
					
				}
			}

			//只要不在跑步状态，都要调用JS函数 gpsState.tick 画gps点
			if(tracker.state != 1 && reporting && locationValid){
				double [] xy = new double [2];
				CoordConverter.convert(gp.latitude, gp.longitude,xy);
				// The converted pair is passed to the page as xy[1] first, then xy[0].
				webView.loadUrl("javascript:gpsState.tick(" + xy[1] + ","+ xy[0] + ")");
			}
			
			if(tracker.state == 1 && reporting){
				boolean cbState = (goodPoint || locationValid);
				// With no target, the callback depends only on goodPoint and locationValid. Before
				// halfway, reaching start plus half the target forces one callback and sets
				// halfwayReached; after that, reaching start plus the full target also forces it.
				if(targetDistance == 0) {
				}else{
					if(halfwayReached){
						cbState |= (tracker.distance >= startDistance + targetDistance);
					}else{
						if(tracker.distance >= startDistance + (targetDistance / 2) ){
							halfwayReached = true;
							cbState = true;
						}
					}
				}
				// callbackSent is cleared on every running point and set again only when gps_cb(1)
				// is actually sent.
				callbackSent = false;
				if(cbState){
					webView.loadUrl("javascript:gps_cb(1)");
					callbackSent = true;
				}
				
			}
		}
		// Runs for every point, so lastPoint holds the newest fix even when nothing else was done
		// with it.
		tracker.lastPoint = gp;
	}
	

    /**
     * Only sets a flag; the flush happens on the next point that arrives while tracker.state is 1.
     */
    final synchronized void requestReset(){
    	needReset = true;
    }
	
	// 0:停止 1:准备 2:刷缓冲区 3:停止回调 4:恢复回调 5:结束并广播轨迹文件
	public final synchronized void onCommand(int command){
		// Commands 3, 4 and 5 return before tracker.state is assigned, so they leave the state
		// unchanged. Commands 0, 1, 2 and any unlisted value become the new state.
		switch (command){
		case 0:
			tracker.clear();
			StepTracker.getInstance(this).enable(false);
			break;
		case 1:
			tracker.clear();
			tracker.reset();
			String msg = "";
			// A positive result from enable(true) selects the built-in hardware step counter
			// message, and any other result selects the app's software step algorithm message.
			int st = StepTracker.getInstance(this).enable(true);
			if(st > 0){
				msg = "内置硬件计步器";
			}else{
				msg = "app软件记步算法";
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			Log.e("wokao-", msg);
			break;
		case 2:
			tracker.startTime = -1;
			tracker.accumulate();
			writer.flush();
			break;
		case 3:
			reporting = false;
			return;
		case 4:
			reporting = true;
			return;
		case 5:
			// A non-null path from close is broadcast only within the app, as the "filepath"
			// extra. A null path sends nothing.
			String path = writer.close();
			Log.e("wokao end", "xxx");
			 if (path != null) {
		         Intent intent = new Intent();
		         intent.setAction(runapp.ACTION_TRACK_FILE);
		         intent.putExtra("filepath", path); 
		         LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		       }
			
			return ;
		default:
			break;
		}	
		tracker.state = command;
	}
	
	@Override
	public IBinder onBind(Intent intent){
		return binder;
	}
	
	private final IBinder binder = new GPSServiceBinder(this);
	
	@Override
	public void onCreate(){
		super.onCreate();

		log("enable gps");
		// A non-null manager means setup already ran, so it is not repeated.
		if(locationManager != null)
		{
			log("enable gps return early");
		}
		else{
			
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);  
			Criteria criteria = new Criteria();
			//高精度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);  
			//needs altitude and speed info        
			criteria.setAltitudeRequired(true); 
			//orientation info
			criteria.setBearingRequired(true);
			criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);  
			//don't let providers which require payment be used       
			criteria.setCostAllowed(false); 
			//Low power consumption
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);  
			criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH); 
			//Using speed info
			criteria.setSpeedRequired(true);
			criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
			// Passing true limits the choice to providers that are currently enabled.
			bestProvider = locationManager.getBestProvider(criteria, true);   
			//provider为空，表示GPS不可用
			if (bestProvider == null)  
			{  
				// Clearing the manager makes onDestroy skip removeUpdates, since no listener was
				// registered.
				this.locationManager = null; 
				log("enable gps fail");
			} else {
				//获得初始经纬度
				Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
				if (lastLocation == null)  
			    {
				    // 依次尝试所有provider
					List<String> allProvider = locationManager.getAllProviders();
		            for (String s : allProvider)
			        {
				        lastLocation = locationManager.getLastKnownLocation(s);
				        if (lastLocation != null)
				        {
					        break;
				        }
			        }
			    }
				// When no provider has a cached fix, a fixed coordinate pair is used as the
				// starting point.
				if(lastLocation == null){
					tracker.lastPoint = new GpsPoint();
					tracker.lastPoint.latitude = 40.020656;
					tracker.lastPoint.longitude = 116.389137;
				}else{
					tracker.lastPoint = toGpsPoint(lastLocation);
				}
				
				double[] ds = new double[2];
				CoordConverter.convert(tracker.lastPoint.latitude, tracker.lastPoint.longitude,ds);
				String start = "[" + ds[1] + "," + ds[0] + "]";
				runapp application = (runapp)getApplication();
				// Replaces any earlier last_location in the application's extras with the
				// converted start point, in the same component order as the tick call.
				application.extras.remove("last_location");
				application.extras.put("last_location", start);
				
				
				// This lookup may return null, which onLocationChanged ignores. A non-null fix
				// goes through onPoint, which only stores it as lastPoint while no web view is
				// set.
				onLocationChanged(locationManager.getLastKnownLocation(bestProvider));
				// Updates are requested from GPS_PROVIDER whatever bestProvider is, on a device that
				// has one; bestProvider supplies the initial fix, and the updates where there is no GPS.
				this.locationListener  = new GpsListener(this);
				//最小更新周期1000ms, 最小更新距离0m
				locationManager.requestLocationUpdates(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) ?
						LocationManager.GPS_PROVIDER : bestProvider, 1000, 0, locationListener);
			}
		}
		log("service onCreate");
	}
	
	@Override
	public void onDestroy(){                                      
		log("wokao onDestroy");
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
			this.locationListener = null;
		}
		super.onDestroy();		
	}

	@Override
	public void onStart(Intent intent, int startId){
		log("service onStart");
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent){
		log("wokao onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public boolean onUnbind(Intent intent){
		log("wokao onUnbind");
		return super.onUnbind(intent);
	}
}
