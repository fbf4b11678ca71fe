/*
 * Installs one shared instance as the process-wide handler for uncaught exceptions through init.
 * On a crash with a non-null throwable, uncaughtException gathers the app version and Build's
 * declared fields into deviceInfo. saveCrashLog then turns them and the stack traces into a
 * report, sends it through a FeedbackThread and, when external storage is mounted, writes it to a
 * log file. The process is then killed after a 3-second pause.
 */
package com.letv.run4fun;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	/**
	 * Read by FeedbackThread when its run begins, so it is assigned before that thread is started.
	 */
	String reportUrl;
	/**
	 * Reached only when uncaughtException gets a null throwable.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	/**
	 * Kept across crashes, so repeated keys are overwritten; HashMap iteration order sets the line
	 * order of the report.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	  
	private CrashHandler() {}
	public static CrashHandler getInstance() {
		return instance;
	}
	
	private String saveCrashLog(Throwable ex) {
		String crashFile = null;
		StringBuffer sb = new StringBuffer();
	      for (Entry<String, String> entity : deviceInfo.entrySet()) {
	        sb.append(entity.getKey() + "=" + entity.getValue() + "\n");
	      }	
	    StringWriter writer = new StringWriter();
	    PrintWriter pw = new PrintWriter(writer);
	    ex.printStackTrace(pw);
        for (Throwable c = ex.getCause(); c != null; c = c.getCause()) {
          c.printStackTrace(pw);
        }
	    pw.close();
	    String crashResult = writer.toString();
	    sb.append(crashResult);	    
	    try {
	    	long millis = System.currentTimeMillis();
	        reportUrl = "http://feedback.example/db/feedback_add.php?";
	        reportUrl += "&title=wokao&text=" + URLEncoder.encode(sb.toString(), "UTF-8");
	        
	        // The upload is not awaited here; the sleep in uncaughtException is what gives it
	        // time.
	        new FeedbackThread(this).start();	        
	        String time = dateFormat.format(new Date());
	        // Pattern crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log. This name, not the full path, is
	        // returned even when storage is unmounted and nothing is written.
	        crashFile = "crash-" + time + "-" + millis + ".log";
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            String dir = runapp.getStoragePath() + "/lepao/crash/";
	            FileOutputStream fos = new FileOutputStream(dir + crashFile);
	            fos.write(sb.toString().getBytes());
	            fos.close();
	          }
	    }
	    catch (Exception e) {
	        Log.e("wokao CrashHandler", "an error occured while writing file...", e);
	        // Any failure in encoding, starting the upload or writing the file gives null.
	        crashFile = null;
	    }
	    return crashFile;
	}
	public void init(Context context) {
		// Must run before a crash, since uncaughtException takes the package info from this
		// context.
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public void uncaughtException(Thread thread, Throwable ex) {
		boolean handleException = false;
	    if (ex != null) {
	      Context ctx = context;
	      try {
	        PackageManager pm = ctx.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
	        if (pi != null) {
	          String versionName = pi.versionName == null ? "null" : pi.versionName;
	          String versionCode = pi.versionCode + "";
	          deviceInfo.put("versionName", versionName);
	          deviceInfo.put("versionCode", versionCode);
	        }
	      }
	      catch (PackageManager.NameNotFoundException e) {
	        Log.e("wokao CrashHandler", "an error occured when collect package info", e);
	      }
	      Field[] fields = Build.class.getDeclaredFields();
	      for (Field field : fields) {
	        try {
	          field.setAccessible(true);
	          // get(null) reads static values. A field holding null throws in toString and, like
	          // any other failing field, is only logged.
	          deviceInfo.put(field.getName(), field.get(null).toString());
	          Log.d("wokao CrashHandler", field.getName() + " : " + field.get(null));
	        }
	        catch (Exception e) {
	          Log.e("wokao CrashHandler", "an error occured when collect crash info", e);
	        }

	      }
	      saveCrashLog(ex);
	      handleException = true;
	    }
	    if (!handleException && defaultHandler != null) {
	      defaultHandler.uncaughtException(thread, ex);
	    }
	    else {
	      try {
	        // Pausing 3 seconds lets the FeedbackThread try its request before the process ends.
	        Thread.sleep(3000L);
	      }
	      catch (InterruptedException e) {
	        Log.e("wokao CrashHandler", "error : ", e);
	      }
	      android.os.Process.killProcess(android.os.Process.myPid());
	      System.exit(1);
	    }		
	}
}
