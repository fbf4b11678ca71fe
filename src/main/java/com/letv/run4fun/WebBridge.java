/*
 * Exposes a JavaScript bridge to the app's web view. Pages call the annotated methods, chiefly the
 * string-keyed dispatcher js_cb_rs. It either answers at once from the activity, the application,
 * the GPS service and the caches, or posts a CallbackMessage on the inherited _handler so that a
 * separate handler object does the work. Calls that touch the WebView go through onUiThread, which
 * blocks the calling thread until the UI thread finishes. saveBitmap records each written path in
 * activity.imagePath, and the "sss" command copies that file later, so a capture must come before
 * it.
 */
package com.letv.run4fun;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public final class WebBridge extends VolumeBridge {
	
	/**
	 * Holds the last position string pushed by set_gps; "get_gps" returns it when its first
	 * argument is 0, and it stays null until the first push.
	 */
	String gps=null;
	HomeActivity activity;
	runapp _app; 
	WokaoWebView webView;
	WebBridge(Activity owner, WokaoWebView webView) {
		activity=(HomeActivity) owner;
		_app = (runapp) owner.getApplication();
		this.webView = webView;
	}
	
	/**
	 * Writes the bitmap as a JPEG to the exact path given and returns its absolute path. The path
	 * is returned, and stored in activity.imagePath, even when compression threw and was only
	 * logged.
	 */
	private String saveBitmap(Bitmap bmp,String file,boolean scale){
		FileOutputStream fileOutputStream = null;	
		// Only tall images are shrunk, using one factor for both axes. For example, 1440x2160
		// gives 1080/2160 = 0.5, so the result is 720x1080.
		if(scale&&bmp.getHeight()>1080){
			Matrix matrix = new Matrix();  
			int height=1080;
			float scaleHeight = ((float)height/bmp.getHeight()); 
			matrix.postScale(scaleHeight, scaleHeight); 
			int width=bmp.getWidth();
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, bmp.getHeight(), matrix, true);
		}
		File jpgFile = new File(file);
		// Any earlier file at this path is removed first, so each save replaces the last one
		// rather than merging with it.
		if (jpgFile.exists()){
			jpgFile.delete();
		} 
		try {
			fileOutputStream = new FileOutputStream(jpgFile);
			// Scaled screenshots use quality 90; the unscaled long captures from "ssx" use 50,
			// which keeps the larger images smaller on disk.
			bmp.compress(Bitmap.CompressFormat.JPEG,scale?90:50, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This shared field is what the "sss" command copies from, so it must be set before a save
		// is requested.
		activity.imagePath=jpgFile.getAbsolutePath();
		return activity.imagePath;
	}
	private String saveBitmapToDefault(Bitmap bmp,boolean scale){
		// The value from runapp.getDirPath(0) is used as the file path itself, not as a folder.
		return saveBitmap(bmp,runapp.getDirPath(0),scale);
	}
	// runs a job of WebView calls on the UI thread, where they belong, and waits for its result
	private String onUiThread(Callable<String> job){
		FutureTask<String> task=new FutureTask<String>(job);
		activity.runOnUiThread(task);
		try {
			return task.get();
		} catch (Exception e) {
			e.printStackTrace();
			return "fuck you";
		}
	}
	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
	 */
	private static boolean isInside(File dir, File f) throws IOException {
		String d = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/a/bc" from matching the folder "/a/b".
		if (!d.endsWith(File.separator)) d += File.separator;
		return f.getCanonicalPath().startsWith(d);
	}
	/**
	 * Here e is a length, not an end index: it returns buf[b] through buf[b+e-1]. For example, b=4
	 * and e=3 copies bytes 4, 5 and 6.
	 */
	private static byte[] copyR(byte[] buf,int b,int e){
		 byte[] r=new byte[e];
		 for(int i=b;i<b+e;i++){
			 r[i-b]=buf[i];
		 }
		 return r;
	}
	/**
	 * Asks the system media scanner to index one file, so that gallery apps can see it;
	 * MediaScanListener only logs the outcome.
	 */
	static void scanMedia(HomeActivity ctx,String s){
		MediaScannerConnection.scanFile(ctx,new String[] { s} , null, new MediaScanListener());
	}
	// copies at most 2000 blocks; returns false if the source was longer
	public static boolean fcp(File fromFile, File toFile) throws IOException {
		FileInputStream ifs = new FileInputStream(fromFile);
		FileOutputStream ofs = new FileOutputStream(toFile);
		// The buffer holds 65530 bytes, so 2000 reads copy at most about 131 MB. Short reads still
		// count as one block each.
		byte[] buf = new byte[0xfffa];
		int c = 0; 
		while (c < 2000) {
			int i = ifs.read(buf);
			if (i != -1) {
				c++;
				ofs.write(buf, 0, i);
			} else {
				ifs.close();
				ofs.flush();
				ofs.close();
				return true;
			}
		}
		ifs.close();
		ofs.flush();
		ofs.close(); 
		return false;
	}
	/**
	 * Wraps the File version: any exception, such as a missing source, is logged and reported as
	 * false.
	 */
	public static boolean fcp(String fromPath,String to){
		boolean r=false;
		try {
			r=fcp(new File(fromPath),new File(to)); 
		} catch (Exception e) { 
			e.printStackTrace();  
		}
		return r;
	}
	/**
	 * Each of these posts a message with what = 0 to the inherited _handler. The CallbackMessage
	 * pairs this bridge, an argument and the object that acts on it.
	 */
	public final void rec_cb(final String jsCb) {
    	 _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,jsCb,new RecordUpdateHandler(this))));
    }
    public final void refresh() {
     	 _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new PageRefreshHandler(this))));
    }
    
    
    
    public final void rsync() { 
     	 _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new TrackSyncHandler(this))));
    }
     
    /**
     * Synchronized on the bridge, like cookieop, so the position is written under the same lock.
     */
    public final synchronized void set_gps(String g) {
       gps=g;
    }
    
    
   @android.webkit.JavascriptInterface
   public final String cookieop(String k){
	   return cookieop(k,null);
   } 
   @android.webkit.JavascriptInterface
    public final synchronized String cookieop(String k,String v) { 
    	if(v!=null){
    		 _app.cookies.remove(k);
    		 _app.cookies.put(k,v);
	    	 return "ok";
    	}else{
    		return _app.cookies.get(k); 
    	} 
    }
   

   @android.webkit.JavascriptInterface
   public final String md5(String str){  
		return runapp.md5(str);
	
   }
   @android.webkit.JavascriptInterface
    public final void desktop(int i) { 
    	_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,i,new PageSwitchHandler(this))));
    }
    
    @android.webkit.JavascriptInterface
    public final void gpsctl(int enable) { 
       Log.d("wokao gps_enable",""); 
       _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,enable,new GpsControlHandler(this)))); 
    }
    
    @android.webkit.JavascriptInterface
    public final void msg(final String m){
    	activity.showMessage(m);
    }
    
    @android.webkit.JavascriptInterface
    public final void home(){ 
       _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new DefaultPageLoader(this))));
    }
    
    @android.webkit.JavascriptInterface
    public final int gps_state(){ 
         // Gives -1 both when no GPS service exists and when it is not ready yet; otherwise it
         // gives the tracker's state code.
         return activity.gpsService==null?-1:(activity.gpsService.gpsReady?activity.gpsService.tracker.state:-1);
    }
    @android.webkit.JavascriptInterface
    public final void log(String cb) {  
    	Log.e("wokao js",cb);
    }

    @android.webkit.JavascriptInterface
    public final void img64(String r){
    	Log.e("wokao img64:",r);
    }
	
    
    @android.webkit.JavascriptInterface
	public final void selectbg(String flag){
    	_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,flag,new ImagePickHandler(this)))); 
	}

    @android.webkit.JavascriptInterface
	public final void sns_up(int p){
		activity.trackSync.syncTracks();
	}

    @android.webkit.JavascriptInterface
    public final void test_load(){
       _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new NoOpHandler(this))));
    }

    @android.webkit.JavascriptInterface
    public final void wokao(){
       Log.d("wokao upload","");
       _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new SilentHandler(this))));
    }

  /**
   * These overloads let pages pass fewer arguments, filling the rest with null. Branches that
   * parse w, t or y throw NumberFormatException when those are null.
   */
  @android.webkit.JavascriptInterface
  public final String js_cb_rs(String k){
	  return js_cb_rs(k,null,null);
  }
  @android.webkit.JavascriptInterface
  public final String js_cb_rs(String k,String v){
	  return js_cb_rs(k,v,null);
  }
  @android.webkit.JavascriptInterface
  public final String js_cb_rs(String k,String v,String w){
	  return js_cb_rs(k,v,w,null);
  }
  @android.webkit.JavascriptInterface
  public final String js_cb_rs(String k,String v,String w,String t){
	  return js_cb_rs(k,v,w,t,null);
  }
  // dispatches a command from JS by its key; unhandled results are "fuck you"
  @android.webkit.JavascriptInterface
  public final String js_cb_rs(String k,String v,String w,String t,String y){
  	// Branches that do not return fall through to the fallback string at the end, so callers must
  	// not treat that string as an error for commands that only act.
  	if(k.equals("rsc")){
  		VoicePlayer.getInstance(activity).playPaceAlert(Integer.valueOf(v));
  		return "";
  	}else if(k.equals("setgps")){ 
  		activity.openLocationSettings();
  		return "";
  	}else if(k.equals("steps")){
  		int s=Integer.valueOf(v);
  		// A value above 1 reads the step count; 1 turns counting on, and 0 or any lower value
  		// turns it off.
  		if(s>1){
	  		return ""+activity.gpsService.getSteps();	
  		}else{
  			activity.gpsService.stepsEnabled=s==1;
  		}
  	}else if(k.equals("compass")){
  		int s=Integer.valueOf(v);
  		activity.gpsService.compassEnabled=s==1;
  		CompassController.getInstance(activity.gpsService).update();
  	}else if(k.equals("cpsvg")){
  		try{
			File fromSvg=new File(v);
			// The copy keeps the source's file name inside folder 6, and the result of fcp is
			// ignored, so a truncated copy still returns its URL.
			File toSvg=new File(runapp.getDirPath(6)+"/"+fromSvg.getName());
			fcp(fromSvg,toSvg); 
			return "file:///"+toSvg.getAbsolutePath();
  		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
  	}else if(k.equals("ap")){
  	
  	}else if(k.equals("gpx_out")){
  		VoicePlayer.getInstance(activity).exportGpxFiles(v);
  	}
  	else if(k.equals("rec_rm")){
  		VoicePlayer.getInstance(activity).deleteUserAudio(); 
  	}else if(k.equals("gps_test")){
  		VoicePlayer.getInstance(activity).startTrackReplay(v); 
  	}
  	else if(k.equals("rec_share")){
  		VoicePlayer.getInstance(activity).shareUserAudio(v); 
  	}else if(k.equals("svg_rm")){
  		VoicePlayer.getInstance(activity).deleteListedPaths(v);
    }else if(k.equals("svg_share")){
  		VoicePlayer.getInstance(activity).shareSprites(v);
  	}else if(k.equals("irun_share")){
  		activity.shareWeChatEmpty();
  	}else if(k.equals("rec_list")){
  		return VoicePlayer.getInstance(activity).listAudioDirs();
  	}else if(k.equals("rec_s")){
  		VoicePlayer.getInstance(activity).startRecording();
  	}
  	else if(k.equals("rec_sav")){
  		 _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,v,new RecordingSaveHandler(this))));
  	}
  	else if(k.equals("rec_e")){
  		VoicePlayer.getInstance(activity).stopRecording();
  	}
  	else if(k.equals("audiopace")){
  		VoicePlayer.getInstance(activity).playDistanceAnnouncement(Integer.valueOf(v),Integer.valueOf(w),Integer.valueOf(t),Integer.valueOf(y));
  		return "";
  	}
  	else if(k.equals("uf")){
 	  return runapp.ufEnabled?"1":"0"; 
	}else if(k.equals("interm")){
 		Log.e("wokao inertm:",v+"/"+w+"/"+t);
 		VoicePlayer.getInstance(activity).playIntervalAnnouncement(Integer.valueOf(v),Integer.valueOf(w),Integer.valueOf(t)); 
 		return "";
	}else if(k.equals("map_cb")){
		_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new PaceChangeHandler(this))));
	}else if(k.equals("clip")){
		ClipboardManager manager = (ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(ClipData.newPlainText("irun4fun", v)); 
		// The clip is recorded in the shared extras only when the copied text is empty.
		if(v.equals("")){
			_app.extras.put("clip", v);
 		}
	}else if(k.equals("clip_ol")){
		TrackCache.getInstance().appendBase64(v, "", 0);
	}
 	else if(k.equals("qr_dl")){
 		String qrPath=runapp.getDirPath(2)+"/qr_dl_qq.png";
 		// The QR image is generated only once and is reused for as long as the file exists.
 		if(!new File(qrPath).isFile()){
 			Log.e("wokao xx",qrPath);
 			QrCodeUtil.saveQrImage(qrPath, "http://t.cn/RUz3jf1"); 
 		} 
        return qrPath;  
	}else if(k.equals("version")){
		return _app.versionName+"【"+_app.versionCode+"】";
	}else if(k.equals("txrx")){
		return activity.getTrafficJson();  
	}else if(k.equals("qr_f")){
		return TrackCache.getInstance().getQrPath(_app);  
	}else if(k.equals("qr")){
		return TrackCache.getInstance().resolveUid(_app);
	}else if(k.equals("scan_qr")){
		activity.openQrScanner();
	}else if(k.equals("imgc")){
		activity.openImagePicker(Integer.valueOf(v));
	}else if(k.equals("imgx")){ 
		// v must have at least three dot-separated parts. For example, "a.b.3" passes "a",
		// "a.b.3.jpg", "b" and 3.
		String es[]=v.split("\\.");
		return activity.applyImageFilter(es[0],v+".jpg",es[1],Integer.valueOf(es[2]));
	}else if(k.equals("scan_qr_f")){ 
		activity.pickImageFromGallery();
	}else if(k.equals("ol_reset")){
		TrackCache.getInstance().reset(v);
	}else if(k.equals("ol_set")){
		TrackCache.getInstance().put(v,w,t,Integer.valueOf(y));
	}
	else if(k.equals("ol_list")){
		return (TrackCache.getInstance().toJson());
	}else if(k.equals("ol_append")){
		return (TrackCache.getInstance().appendBase64(v, w,Integer.valueOf(t)));
	}else if(k.equals("ol_get")){
		return (TrackCache.getInstance().getPayload(v));
	}
	else if(k.equals("ol_end")){ 
	}
	else if(k.equals("img")){ 
		return ImageCache.getInstance().getImage(v);
	}
 	else if(k.equals("ring")){ 
	}
	else if(k.equals("get_gps")){ 
		if(Integer.valueOf(v)==0)return gps;
		// Any first value other than 0 treats w and t as the start and end longs of the segment to
		// build.
		long s=Long.valueOf(w),e=Long.valueOf(t);
		return activity.gpsService.buildSegment(s, e);
	}else if(k.equals("check_up")){
		activity.checkUpdate(true);
	}else if(k.equals("rm_tr")){
		activity.trackSync.deleteTrack(v,w);
	}else if(k.equals("pb_ctl")){
		int state=Integer.valueOf(w);
		File pbFile=new File(v);
		// The track type is changed only when v names an existing regular file.
		if(pbFile.isFile()&&pbFile.exists()){
			activity.trackSync.db.setTrackType(v,state);
		}
	}else if(k.equals("sync_tr")){
		activity.trackSync.syncTracks();
	}else if(k.equals("bs")){
		int len=256;
		int s=Integer.valueOf(v);//offset
		double[]ll=new double[2];
		// The converted position comes back in the array as latitude in ll[0] and longitude in
		// ll[1].
		CoordConverter.convert(activity.gpsService.tracker.lastPoint.latitude, activity.gpsService.tracker.lastPoint.longitude, ll);
		byte[] bs;
		if(runapp.debug){
			bs =activity.gpsService.writer.loadData("/storage/emulated/0/lepao/2015-09-20.07.32.45.bs.track");
			// The debug path reads a fixed file in chunks of at most 256 bytes.
			len=bs.length-s>len?len:bs.length-s;
		}else{
			bs=activity.gpsService.writer.getData();  
			if(bs==null)return "{\"d\":\"\",\"len\":"+0+",\"cid\":"+-1+",\"lon\":"+ll[1]+",\"lat\":"+ll[0]+"}";
			// Live data is sent in chunks of up to 1632 bytes from offset s. For example, 2000
			// bytes at offset 1000 gives len = 1000.
			len=bs.length-s>1632?1632:bs.length-s;
		}
		
		// Fewer than 3 remaining bytes, including an offset at or past the end, yield an empty
		// record with len 0 and cid -1.
		if(len<3)return "{\"d\":\"\",\"len\":"+0+",\"cid\":"+-1+",\"lon\":"+ll[1]+",\"lat\":"+ll[0]+"}";
		StringBuilder sb=new StringBuilder(1024*10);
		int c=activity.gpsService.writer.timeSlot();
		byte[]nbs=copyR(bs,s,len); 
		String fs=new String(Base64.encode(nbs, Base64.NO_WRAP));
		return sb.append("{\"len\":").append(len).append(",\"cid\":").append(c).append(",\"lon\":").append(ll[1]).append(",\"lat\":").append(ll[0]).append(",\"d\":\"").append(fs).append("\"}").toString();
		
	}else if(k.equals("iframe")){ 
		_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,v,new IframeCallbackHandler(this))));
	}else if(k.equals("cancle_iframe")){  
		activity.closePage(webView);
	 
		
		
	}else if(k.equals("pwr")){
		// The parsed value is discarded; this only makes a non-numeric v throw before the uid is
		// set.
		Integer.valueOf(v);
		activity.setPendingUid(w);
	}else if(k.equals("B64D")){
		// The decoded bytes become a String using the platform default charset.
		return new String(Base64.decode(v, Base64.NO_WRAP));
	}else if(k.equals("clear")){ 
		_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new CacheClearHandler(this))));
	}else if(k.equals("clear_local_db")){ 
		activity.trackSync.db.resetTable();
	}else if(k.equals("font_size")){ 
		_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,v,new FontSizeHandler(this))));
	}else if(k.equals("clear_map_cache")){
		_handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,0,new WebCacheClearHandler(this))));
	}else if(k.equals("query_user")){  
		return new JSONObject(_app.extras).toString();
	}
	else if(k.equals("tk_info")){
		// v is either a full track path or a bare name. For example, "run1" becomes folder 2 plus
		// "/run1.bs.track".
		String tkpath=v.indexOf(".bs.track")>=0?v:runapp.getDirPath(2)+"/"+v+".bs.track";
		// The description is stored as URL-safe Base64, with '+' written as '-' and '/' as '_';
		// "gtk_info" reverses both swaps before decoding.
		String tkdes=android.util.Base64.encodeToString(w.getBytes(), android.util.Base64.NO_WRAP).replace('+', '-').replace('/', '_');
		File tkFile=new File(tkpath);
		if(tkFile.isFile()&&tkFile.exists()){
			activity.trackSync.db.setInfoWithDuration(tkpath,tkdes);
		}
		return "";
	}else if(k.equals("gtk_info")){
		String tkpath=v;
		File tkFile=new File(tkpath);
		// A missing file gives an empty string, which decodes to an empty result.
		String tkdes=(tkFile.isFile()&&tkFile.exists()?activity.trackSync.db.getTrackInfo(tkpath):"").replace('-', '+').replace('_', '/');
		return new String(Base64.decode(tkdes, Base64.NO_WRAP));
	}else if(k.equals("screenshot")){ 
		return onUiThread(new Callable<String>(){ public String call(){
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bmp=webView.getDrawingCache(); 
        // A null drawing cache returns the fallback string; the cache is then left enabled.
        if(bmp==null)return "fuck you";
        String fn=saveBitmapToDefault(bmp,true);
        webView.setDrawingCacheEnabled(false);
        return fn;
		}});
	}else if(k.equals("sss")){
		File fromFile=new File(activity.imagePath);
		File toFile=new File(runapp.getDirPath(4)+"/"+v);
		try{
			// The parent of "<folder 4>/_" is folder 4 as an absolute path, which gives isInside a
			// folder to test against.
			File saveDir=new File(runapp.getDirPath(4)+"/_").getAbsoluteFile().getParentFile();
			// Rejects names whose canonical target leaves folder 4, such as "../x".
			if(saveDir==null||!isInside(saveDir,toFile)){
				return "保存失败";
			}
			boolean b=fcp(fromFile,toFile); 
			if(b)scanMedia(activity,toFile.getAbsolutePath());
			// On success the storage root in the path is swapped for a display label; replaceAll
			// treats that root as a regular expression.
			return b?("保存成功，文件为："+toFile.getAbsolutePath().replaceAll(runapp.getStoragePath(), "手机存储")):("复制文件:"+fromFile.getAbsolutePath()+"到"+toFile.getAbsolutePath()+"失败");
		}catch(Exception e){
			e.printStackTrace();
			return "保存失败";
		}
	}else if(k.equals("svg-")){
		return VoicePlayer.getInstance(activity).buildSvgList(); 
  	}else if(k.equals("set_str")){
  		_app.putSettings(v, w, t,y);
  		return "";
  	}else if(k.equals("get_str")){
  		// Only keys starting with "_", plus "tips" and "showgpse", can be read; any other key gets
  		// the fallback string.
  		if(v.startsWith("_")){
  			return _app.getSetting(v); 
  		}else if(v.equals("tips")||v.equals("showgpse")){
  			return _app.getSetting(v);
  		}
  	}else if(k.equals("mac")){
  		return _app.mac;
  	}else if(k.equals("ssx")){
  		// captures the page in up to 20 screen-high slices into one bitmap
  		return onUiThread(new Callable<String>(){ public String call(){
  		Bitmap tmpBitmap = null,bmp = null;
  		int pos=0,bh=0,h=0,width=0;Canvas c=null; 
  		for(int i=0;i<20;i++){ 
	        webView.scrollTo(0,pos);
			webView.setDrawingCacheEnabled(true);
			webView.buildDrawingCache(true); 
			tmpBitmap = webView.getDrawingCache();  
			if(tmpBitmap==null){
				webView.setDrawingCacheEnabled(false);
				return "fuck you"; 
			} 
			if(c==null){
				width=tmpBitmap.getWidth();
				h=tmpBitmap.getHeight(); 
				// v is the page height in screens, and the output is (v - 1) screens tall. For
				// example, v = 3.5 and h = 1000 gives bh = 2500; slices are drawn at 0, 1000 and
				// 2000, and the loop stops when pos reaches 3000. A v of 1 or less makes
				// createBitmap throw, and onUiThread returns the fallback.
				bh=(int)((Double.valueOf(v)-1)*h);
				bmp = Bitmap.createBitmap(width,bh, Bitmap.Config.ARGB_8888);
				c=new Canvas(bmp);
			} 
	        // Each slice is drawn at its scroll offset, and the canvas clips whatever runs past
	        // bh.
	        c.drawBitmap(tmpBitmap, 0, pos, null);
	        webView.setDrawingCacheEnabled(false);
	        pos+=h;
	        if(pos>=bh)break;
	       
        } 
		// Scrolling back to the top puts the page back where it started after the slices were
		// taken.
		webView.scrollTo(0, 0); 
		activity.showMessage("请稍后，截屏正在生成中");
		if(width>720){
			// The width is cut to 720 while keeping the aspect ratio. For example, width 1080 and
			// bh 2500 give h1 = 1666.
			int h1=720*bh/width;
			Bitmap f=Bitmap.createScaledBitmap(bmp, 720, h1,true);
			 bmp=f;
		}
		String fn=saveBitmapToDefault(bmp,false); 
		return fn;
  		}});
  	}else if(k.equals("dev_key")){
  		return _app.deviceId; 
        
    }else	if(k.equals("vibrator")){
		Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		// The pattern waits 100 ms, vibrates 900 ms, pauses 100 ms, then vibrates 900 ms; -1 means
		// no repeat.
		long[] p={100,900,100,900};
		vibrator.vibrate(p,-1);
	}else if(k.equals("cif")){
		activity.handleLaunchIntent();
	}else if(k.equals("pdl")){ 
		activity.gpsService.tracker.pdl=Integer.valueOf(v);
	}else if(k.equals("new_iframe")){
		activity.openPage(v);
	}else if(k.equals("gobackx")){
		activity.goHome();
	}else if(k.equals("savecfg")){
  		_app.saveConfig(v);
  	}else if(k.equals("import_track")){
  		 _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,v,new FilePickHandler(this))));
  	}else if(k.equals("importGPX")){
    	   Log.d("wokao loadHistory",""); 
    	   _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,v,new GpxImportHandler(this))));
    }else if(k.equals("query_tips")){
    	int i=Integer.valueOf(v);
    	// Returns an empty string when no tips are loaded or the index is beyond the array.
    	if(activity.tips!=null&&i<activity.tips.length)return activity.tips[i];
    	return "";
   }else if(k.equals("oauth")){
		activity.authorize(v); 
	}
   else if(k.equals("oauth_cancle")){
		activity.logoutPlatform(v);
	}else if(k.equals("sns_post")){
		activity.shareImage(v,w);
	}
	else if(k.equals("queryHistory")){
		return activity.trackSync.db.toJson();  
	}else if(k.equals("intermission")){
    	return activity.gpsService.setTargetDistance(Integer.valueOf(v));
    }
  	else if(k.equals("loadHistory")){
 	   Log.d("wokao loadHistory",""); 
 	   _handler.sendMessage(_handler.obtainMessage(0,new CallbackMessage(this,v,new HistoryLoadHandler(this))));
 }
  	// This is the shared result for every command that does not return its own value.
  	return "fuck you";
  }
}
