package com.letv.run4fun;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WebBridge extends VolumeBridge {
	
	String gps=null;
	HomeActivity _hxc;
	runapp _app; 
	WokaoWebView webView;
	WebBridge(Activity gc, WokaoWebView webView) {
		_hxc=(HomeActivity) gc;
		_app = (runapp) ((HomeActivity)gc).getApplication();
		this.webView = webView;
	}
	
	private String saveBitmap(Bitmap bmp,String file,boolean scale){
		FileOutputStream fileOutputStream = null;	
		if(scale&&bmp.getHeight()>1080){
			Matrix matrix = new Matrix();  
			int height=1080;
			float scaleHeight = ((float)height/bmp.getHeight()); 
			matrix.postScale(scaleHeight, scaleHeight); 
			int width=bmp.getWidth();
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, bmp.getHeight(), matrix, true);
		}
		File jpgFile = new File(file);
		if (jpgFile.exists()){
			jpgFile.delete();
		} 
		try {
			fileOutputStream = new FileOutputStream(jpgFile);
			bmp.compress(Bitmap.CompressFormat.JPEG,scale?90:50, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_hxc.imagePath=jpgFile.getAbsolutePath();
		return _hxc.imagePath;
	}
	private String saveBitmapToDefault(Bitmap bmp,boolean scale){
		return saveBitmap(bmp,runapp.getPath(0),scale);
	}
	private static boolean isInside(File dir, File f) throws IOException {
		String d = dir.getCanonicalPath();
		if (!d.endsWith(File.separator)) d += File.separator;
		return f.getCanonicalPath().startsWith(d);
	}
	private static byte[] copyR(byte[] buf,int b,int e){
		 byte[] r=new byte[e];
		 for(int i=b;i<b+e;i++){
			 r[i-b]=buf[i];
		 }
		 return r;
	}
	static void scanMedia(HomeActivity ctx,String s){
		MediaScannerConnection.scanFile(ctx,new String[] { s} , null, new MediaScanListener());
	}
	// copies at most 2000 blocks; returns false if the source was longer
	public static boolean fcp(File fromFile, File toFile) throws IOException {
		FileInputStream ifs = new FileInputStream(fromFile);
		FileOutputStream ofs = new FileOutputStream(toFile);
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
	public static boolean fcp(String fromPath,String to){
		boolean r=false;
		try {
			r=fcp(new File(fromPath),new File(to)); 
		} catch (Exception e) { 
			e.printStackTrace();  
		}
		return r;
	}
	public final void rec_cb(final String jsCb) {
    	 CallbackMessage tmp=new CallbackMessage(this,jsCb,new RecordUpdateHandler(this));
    	 Message m=_handler.obtainMessage(0,tmp);  
     	 _handler.sendMessage(m);
    }
    public final void refresh() {
     	 CallbackMessage tmp=new CallbackMessage(this,0,new PageRefreshHandler(this));
    	 Message m=_handler.obtainMessage(0,tmp);  
     	 _handler.sendMessage(m);
    }
    
    
    
    public final void rsync() { 
     	 CallbackMessage tmp=new CallbackMessage(this,0,new ServiceStopHandler(this));
    	 Message m=_handler.obtainMessage(0,tmp);  
     	 _handler.sendMessage(m);
    }
     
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
    	CallbackMessage tmp=new CallbackMessage(this,i,new ProgressBarHandler(this));
    	Message m=_handler.obtainMessage(0,tmp);  
    	_handler.sendMessage(m);
    }
    
    @android.webkit.JavascriptInterface
    public final void gpsctl(int enable) { 
       Log.d("wokao gps_enable",""); 
       CallbackMessage tmp=new CallbackMessage(this,enable,new ProgressHandler(this));
       Message m=_handler.obtainMessage(0,tmp);  
       _handler.sendMessage(m); 
    }
    
    @android.webkit.JavascriptInterface
    public final void msg(final String m){
    	_hxc.showMessage(m);
    }
    
    @android.webkit.JavascriptInterface
    public final void home(){ 
       CallbackMessage tmp=new CallbackMessage(this,0,new DefaultPageLoader(this));
       Message m=_handler.obtainMessage(0,tmp);  
       _handler.sendMessage(m);
    }
    
    @android.webkit.JavascriptInterface
    public final int gps_state(){ 
         return _hxc.tracker==null?-1:(_hxc.tracker.started?_hxc.tracker.gps.state:-1);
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
    	CallbackMessage tmp=new CallbackMessage(this,flag,new TitleHandler(this));
    	Message m=_handler.obtainMessage(0,tmp);  
       	_handler.sendMessage(m); 
	}

    @android.webkit.JavascriptInterface
	public final void sns_up(int p){
		_hxc.sns.upload(p);
	}

    @android.webkit.JavascriptInterface
    public final void test_load(){
       CallbackMessage tmp=new CallbackMessage(this,0,new TestLoadHandler(this));
       Message m=_handler.obtainMessage(0,tmp);  
       _handler.sendMessage(m);
    }

    @android.webkit.JavascriptInterface
    public final void wokao(){
       Log.d("wokao upload","");
       CallbackMessage tmp=new CallbackMessage(this,0,new UploadHandler(this));
       Message m=_handler.obtainMessage(0,tmp);  
       _handler.sendMessage(m);
    }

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
  	if(k.equals("rsc")){
  		RecordManager.getInstance(_hxc).setRsc(Integer.valueOf(v));
  		return "";
  	}else if(k.equals("setgps")){ 
  		_hxc.openGpsSettings();
  		return "";
  	}else if(k.equals("steps")){
  		int s=Integer.valueOf(v);
  		if(s>1){
	  		return ""+_hxc.tracker.getSteps();	
  		}else{
  			_hxc.tracker.stepsEnabled=s==1;
  		}
  	}else if(k.equals("compass")){
  		int s=Integer.valueOf(v);
  		_hxc.tracker.compassEnabled=s==1;
  		CompassController.getInstance(_hxc.tracker).update();
  	}else if(k.equals("cpsvg")){
  		try{
			File fromSvg=new File(v);
			File toSvg=new File(runapp.getPath(6)+"/"+fromSvg.getName());
			fcp(fromSvg,toSvg); 
			return "file:///"+toSvg.getAbsolutePath();
  		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
  	}else if(k.equals("ap")){
  	
  	}else if(k.equals("gpx_out")){
  		RecordManager.getInstance(_hxc).exportGpx(v);
  	}
  	else if(k.equals("rec_rm")){
  		RecordManager.getInstance(_hxc).removeRecord(); 
  	}else if(k.equals("gps_test")){
  		RecordManager.getInstance(_hxc).gpsTest(v); 
  	}
  	else if(k.equals("rec_share")){
  		RecordManager.getInstance(_hxc).shareRecord(v); 
  	}else if(k.equals("svg_rm")){
  		RecordManager.getInstance(_hxc).removeSvg(v);
    }else if(k.equals("svg_share")){
  		RecordManager.getInstance(_hxc).shareSvg(v);
  	}else if(k.equals("irun_share")){
  		_hxc.shareApp();
  	}else if(k.equals("rec_list")){
  		return RecordManager.getInstance(_hxc).listRecords();
  	}else if(k.equals("rec_s")){
  		RecordManager.getInstance(_hxc).startRecord();
  	}
  	else if(k.equals("rec_sav")){
  		 CallbackMessage tmp=new CallbackMessage(this,v,new StorageWriteHandler(this));
       	 Message m=_handler.obtainMessage(0,tmp);  
          	_handler.sendMessage(m);
  	}
  	else if(k.equals("rec_e")){
  		RecordManager.getInstance(_hxc).endRecord();
  	}
  	else if(k.equals("audiopace")){
  		RecordManager.getInstance(_hxc).setAudioPace(Integer.valueOf(v),Integer.valueOf(w),Integer.valueOf(t),Integer.valueOf(y));
  		return "";
  	}
  	else if(k.equals("uf")){
 	  return runapp.ufEnabled?"1":"0"; 
	}else if(k.equals("interm")){
 		Log.e("wokao inertm:",v+"/"+w+"/"+t);
 		RecordManager.getInstance(_hxc).setIntermission(Integer.valueOf(v),Integer.valueOf(w),Integer.valueOf(t)); 
 		return "";
	}else if(k.equals("map_cb")){
		CallbackMessage tmp=new CallbackMessage(this,0,new PaceChangeHandler(this)); 
		Message m=_handler.obtainMessage(0,tmp);   
		_handler.sendMessage(m);
	}else if(k.equals("clip")){
		ClipboardManager manager = (ClipboardManager)_hxc.getSystemService(Activity.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(ClipData.newPlainText("irun4fun", v)); 
		if(v.equals("")){
			_app.user.values.put("clip", v);
 		}
	}else if(k.equals("clip_ol")){
		TrackCache.getInstance().append(v, "", 0);
	}
 	else if(k.equals("qr_dl")){
 		String ff=runapp.getPath(2)+"/qr_dl_qq.png";
 		if(!new File(ff).isFile()){
 			Log.e("wokao xx",ff);
 			QrCodeUtil.saveQrImage(ff, "http://t.cn/RUz3jf1"); 
 		} 
        return ff;  
	}else if(k.equals("version")){
		return _app.versionName+"【"+_app.versionCode+"】";
	}else if(k.equals("txrx")){
		return _hxc.getTraffic();  
	}else if(k.equals("qr_f")){
		return TrackCache.getInstance().getQrFile(_app);  
	}else if(k.equals("qr")){
		return TrackCache.getInstance().getQr(_app);
	}else if(k.equals("scan_qr")){
		_hxc.scanQr();
	}else if(k.equals("imgc")){
		_hxc.pickImage(Integer.valueOf(v));
	}else if(k.equals("imgx")){ 
		String es[]=v.split("\\.");
		String imgX= _hxc.processImage(es[0],v+".jpg",es[1],Integer.valueOf(es[2]));
		return(imgX);
	}else if(k.equals("scan_qr_f")){ 
		_hxc.scanQrFile();
	}else if(k.equals("ol_reset")){
		TrackCache.getInstance().reset(v);
	}else if(k.equals("ol_set")){
		TrackCache.getInstance().set(v,w,t,Integer.valueOf(y));
	}
	else if(k.equals("ol_list")){
		return (TrackCache.getInstance().list());
	}else if(k.equals("ol_append")){
		return (TrackCache.getInstance().append(v, w,Integer.valueOf(t)));
	}else if(k.equals("ol_get")){
		return (TrackCache.getInstance().get(v));
	}
	else if(k.equals("ol_end")){ 
	}
	else if(k.equals("img")){ 
		return ImageCache.getInstance().get(v);
	}
 	else if(k.equals("ring")){ 
	}
	else if(k.equals("get_gps")){ 
		if(Integer.valueOf(v)==0)return gps;
		long s=Long.valueOf(w),e=Long.valueOf(t);
		return _hxc.tracker.getGps(s, e);
	}else if(k.equals("check_up")){
		_hxc.checkUpdate(true);
	}else if(k.equals("rm_tr")){
		_hxc.trackManager.removeTrack(v,w);
	}else if(k.equals("pb_ctl")){
		int state=Integer.valueOf(w);
		File pbFile=new File(v);
		if(pbFile.isFile()&&pbFile.exists()){
			_hxc.trackManager.store.setPlayback(v,state);
		}
	}else if(k.equals("sync_tr")){
		_hxc.trackManager.sync();
	}else if(k.equals("bs")){
		int len=256;
		int s=Integer.valueOf(v);//offset
		double[]ll=new double[2];
		CoordConverter.convert(_hxc.tracker.gps.location.latitude, _hxc.tracker.gps.location.longitude, ll);
		byte[] bs;
		if(runapp.debug){
			bs =_hxc.tracker.trackData.readFile("/storage/emulated/0/lepao/2015-09-20.07.32.45.bs.track");
			len=bs.length-s>len?len:bs.length-s;
		}else{
			bs=_hxc.tracker.trackData.getBuffer();  
			if(bs==null)return "{\"d\":\"\",\"len\":"+0+",\"cid\":"+-1+",\"lon\":"+ll[1]+",\"lat\":"+ll[0]+"}";
			len=bs.length-s>1632?1632:bs.length-s;
		}
		
		if(len<3)return "{\"d\":\"\",\"len\":"+0+",\"cid\":"+-1+",\"lon\":"+ll[1]+",\"lat\":"+ll[0]+"}";
		StringBuilder sb=new StringBuilder(1024*10);
		int c=_hxc.tracker.trackData.getChannelId();
		byte[]nbs=copyR(bs,s,len); 
		String fs=new String(Base64.encode(nbs, Base64.NO_WRAP));
		return sb.append("{\"len\":").append(len).append(",\"cid\":").append(c).append(",\"lon\":").append(ll[1]).append(",\"lat\":").append(ll[0]).append(",\"d\":\"").append(fs).append("\"}").toString();
		
	}else if(k.equals("iframe")){ 
		CallbackMessage tmp=new CallbackMessage(this,v,new IframeCallbackHandler(this)); 
		Message m=_handler.obtainMessage(0,tmp);   
		_handler.sendMessage(m);
	}else if(k.equals("cancle_iframe")){  
		_hxc.cancelIframe(webView);
	 
		
		
	}else if(k.equals("pwr")){
		Integer.valueOf(v);
		_hxc.setPower(w);
	}else if(k.equals("B64D")){
		return new String(Base64.decode(v, Base64.NO_WRAP));
	}else if(k.equals("clear")){ 
		CallbackMessage tmp=new CallbackMessage(this,0,new CacheClearHandler(this)); 
		Message m=_handler.obtainMessage(0,tmp);   
		_handler.sendMessage(m);
	}else if(k.equals("clear_local_db")){ 
		_hxc.trackManager.store.clear();
	}else if(k.equals("font_size")){ 
		CallbackMessage tmp=new CallbackMessage(this,v,new FontSizeHandler(this)); 
		Message m=_handler.obtainMessage(0,tmp);   
		_handler.sendMessage(m);
	}else if(k.equals("clear_map_cache")){
		CallbackMessage tmp=new CallbackMessage(this,0,new WebCacheClearHandler(this)); 
		Message m=_handler.obtainMessage(0,tmp);   
		_handler.sendMessage(m);
	}else if(k.equals("query_user")){  
		return _app.user.query();
	}
	else if(k.equals("tk_info")){
		String tkpath=v.indexOf(".bs.track")>=0?v:runapp.getPath(2)+"/"+v+".bs.track";
		String tkdes=android.util.Base64.encodeToString(w.getBytes(), android.util.Base64.NO_WRAP).replace('+', '-').replace('/', '_');
		File tkFile=new File(tkpath);
		if(tkFile.isFile()&&tkFile.exists()){
			_hxc.trackManager.store.setTrackInfo(tkpath,tkdes);
		}
		return "";
	}else if(k.equals("gtk_info")){
		String tkpath=v;
		File tkFile=new File(tkpath);
		String tkdes=(tkFile.isFile()&&tkFile.exists()?_hxc.trackManager.store.getTrackInfo(tkpath):"").replace('-', '+').replace('_', '/');
		return new String(Base64.decode(tkdes, Base64.NO_WRAP));
	}else if(k.equals("screenshot")){ 
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bmp=webView.getDrawingCache(); 
        if(bmp==null)return "fuck you";
        String fn=saveBitmapToDefault(bmp,true);
        webView.setDrawingCacheEnabled(false);
        return fn;
	}else if(k.equals("sss")){
		File fromSvg=new File(runapp.lastFile);
		File toSvg=new File(runapp.getPath(4)+v);
		try{
			File saveDir=new File(runapp.getPath(4)+"_").getAbsoluteFile().getParentFile();
			if(saveDir==null||!isInside(saveDir,toSvg)){
				return "保存失败";
			}
			boolean b=fcp(fromSvg,toSvg); 
			if(b)scanMedia(_hxc,toSvg.getAbsolutePath());
			return b?("保存成功，文件为："+toSvg.getAbsolutePath().replaceAll(runapp.getStoragePath(), "手机存储")):("复制文件:"+fromSvg.getAbsolutePath()+"到"+toSvg.getAbsolutePath()+"失败");
		}catch(Exception e){
			e.printStackTrace();
			return "保存失败";
		}
	}else if(k.equals("svg-")){
		return RecordManager.getInstance(_hxc).getSvg(); 
  	}else if(k.equals("set_str")){
  		_app.setString(v, w, t,y);
  		return "";
  	}else if(k.equals("get_str")){
  		if(v.startsWith("_")){
  			return _app.getString(v); 
  		}else if(v.equals("tips")||v.equals("showgpse")){
  			return _app.getString(v);
  		}
  	}else if(k.equals("mac")){
  		return _app.mac;
  	}else if(k.equals("ssx")){
  		// captures the page in up to 20 screen-high slices into one bitmap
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
				bh=(int)((Double.valueOf(v)-1)*h);
				bmp = Bitmap.createBitmap(width,bh, Bitmap.Config.ARGB_8888);
				c=new Canvas(bmp);
			} 
	        c.drawBitmap(tmpBitmap, 0, pos, null);
	        webView.setDrawingCacheEnabled(false);
	        pos+=h;
	        if(pos>=bh)break;
	       
        } 
		webView.scrollTo(0, 0); 
		this._hxc.showMessage("请稍后，截屏正在生成中");
		if(width>720){
			int h1=720*bh/width;
			Bitmap f=Bitmap.createScaledBitmap(bmp, 720, h1,true);
			 bmp=f;
		}
		String fn=saveBitmapToDefault(bmp,false); 
		return fn;
  	}else if(k.equals("dev_key")){
  		return _app.devKey; 
        
    }else	if(k.equals("vibrator")){
		Vibrator vibrator = (Vibrator) _hxc.getSystemService(Activity.VIBRATOR_SERVICE);
		long[] p={100,900,100,900};
		vibrator.vibrate(p,-1);
	}else if(k.equals("cif")){
		_hxc.closeIframe();
	}else if(k.equals("pdl")){ 
		_hxc.tracker.gps.pdl=Integer.valueOf(v);
	}else if(k.equals("new_iframe")){
		_hxc.newIframe(v);
	}else if(k.equals("gobackx")){
		_hxc.goBack();
	}else if(k.equals("savecfg")){
  		_app.saveConfig(v);
  	}else if(k.equals("import_track")){
  		 CallbackMessage tmp=new CallbackMessage(this,v,new ValueHandler(this));
		 Message m=_handler.obtainMessage(0,tmp);  
      	_handler.sendMessage(m);
  	}else if(k.equals("importGPX")){
    	   Log.d("wokao loadHistory",""); 
    	   CallbackMessage tmp=new CallbackMessage(this,v,new WebViewCallback(this));
          Message m=_handler.obtainMessage(0,tmp); 
           _handler.sendMessage(m);
    }else if(k.equals("query_tips")){
    	int i=Integer.valueOf(v);
    	if(_hxc.tips!=null&&i<_hxc.tips.length)return _hxc.tips[i];
    	return "";
   }else if(k.equals("oauth")){
		_hxc.oauth(v); 
	}
   else if(k.equals("oauth_cancle")){
		_hxc.cancelOauth(v);
	}else if(k.equals("sns_post")){
		_hxc.snsPost(v,w);
	}
	else if(k.equals("queryHistory")){
		return _hxc.trackManager.store.queryHistory();  
	}else if(k.equals("intermission")){
    	return _hxc.tracker.intermission(Integer.valueOf(v));
    }
  	else if(k.equals("loadHistory")){
 	   Log.d("wokao loadHistory",""); 
 	   CallbackMessage tmp=new CallbackMessage(this,v,new HistoryLoadHandler(this));
       Message m=_handler.obtainMessage(0,tmp); 
        _handler.sendMessage(m);
 }
  	return "fuck you";
  }
}
