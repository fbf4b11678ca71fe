/*
 * Hosts the app's web pages as WokaoWebView children of a ViewFlipper and bridges them to native
 * features: social login and sharing, camera and gallery pickers, QR scanning, photo cropping and
 * filters, track file import and update downloads. View work is mostly posted to the shared
 * handler, with code 0 carrying a string and 972850 carrying a CallbackHolder, so worker threads
 * can reach the UI through it. onCreate must run first: it starts GPSService, registers the
 * track-file receiver, inflates the layout and adds the first page; onStart then binds the
 * service. Results of started activities come back to onActivityResult, which routes them by
 * request code and answers the current page by loading a javascript: URL.
 */
package com.letv.run4fun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.letv.run4fun.social.QqShare;
import com.letv.run4fun.social.SocialAccount;
import com.letv.run4fun.social.WeChatShare;
import com.letv.run4fun.social.WeiboShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeActivity extends Activity {
	public ViewFlipper viewFlipper;
	public TrackDatabase timelineDbHelper;

	/**
	 * Scale read from the "_font_size" setting by applyFontScale, which also fills in a default
	 * when the stored value is below 0.6.
	 */
	float fontSize;
	Intent serviceIntent;
	BroadcastReceiver trackFileReceiver;
    private LocalBroadcastManager broadcastManager;
    public WokaoWebView mainWebView = null;
	GPSService gpsService = null;

	/**
	 * Shared by bindService in onStart and by both unbind paths; onStart binds only while
	 * gpsService is null and onDestroy unbinds only when it is non-null.
	 */
	private ServiceConnection gpsConnection = new GpsServiceConnection(this);
	public TrackSyncManager trackSync = null;
	/**
	 * shareImage does nothing while this is still empty.
	 */
	String imagePath = "";
	/**
	 * True until handleLaunchIntent has processed the launch intent once; later intents arrive
	 * through onNewIntent instead.
	 */
	boolean intentHandled = true;
	
	/**
	 * Set before the first scan, so the three installed flags reflect the package list at that
	 * moment for the life of this activity.
	 */
	boolean packagesChecked = false;
	boolean sinaInstalled = false;
	Toast toast = null;
	public String apkName = "_run4fun.apk";
	public LayoutInflater inflater;

	String[] pathList = null;
	String pendingUid = "";
	/**
	 * Name of a page function set by pickImageForJs; dispatchResult case 1 calls it with the
	 * picked path, falling back to user_info.background while it is null.
	 */
	String jsCallback = null;
	Handler handler = new HomeHandler(this);
	boolean autoCheck;
	String pendingGetContent = null;
	/**
	 * Loaded from the tips string array in onCreate.
	 */
	String[] tips;

	/**
	 * Loads the file on the calling thread, then posts the path to the handler as a code-0 message
	 * so any view work happens on the handler's thread.
	 */
	static void loadGpx(HomeActivity activity, String gpxPath) {
		GpsFileLoader reader = new GpsFileLoader((byte) 0);
		Log.e("wokao load gpx=", gpxPath);
		reader.loadFile(gpxPath);
		activity.handler.sendMessage(activity.handler.obtainMessage(0, gpxPath));
	}

	/**
	 * Computes a default scale only when the stored value is below 0.6, persists it so later calls
	 * reuse it, and then always resets the configuration's font scale.
	 */
	private void applyFontScale() {
		fontSize = Float.valueOf(((runapp) this.getApplication()).getSetting("_font_size"));
		if (fontSize < 0.6f) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Pixel size is multiplied by density here, so the compared side grows with screen
			// density as well as resolution.
			float v = displayMetrics.widthPixels*displayMetrics.density;
			float h = displayMetrics.heightPixels*displayMetrics.density;
			// use the longer screen side
			if ( v < h) {
				v = h;				
			}
			// Example: 720x1280 at density 2.0 gives a longer side of 2560, so the scale is 1.0;
			// 480x800 at density 1.5 gives 1200, so it stays 0.8.
			fontSize = 0.8f;
			if (v >= 1280) {
				fontSize = 1.0f;
			}
			((runapp) this.getApplication()).putSetting("_font_size", fontSize+"");
		}
		// Forces fontScale to 1.0 on the resources, so the system text-size preference does not
		// enlarge this activity's text; this also reruns on every onResume.
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		config.fontScale = 1.0f;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	WeiboShare weibo = null;
	QqShare qq = null;
	boolean qqInstalled = false;
	
	WeChatShare weChat = null;
	boolean wxInstalled = false;
	
	/**
	 * Does nothing unless the app was found installed; otherwise creates the share object on first
	 * use and posts message 644 with the text.
	 */
	private void sendWeChatText(String text){
        checkInstalledApps();
        if(wxInstalled)
        {
            if(weChat == null){
                weChat = new WeChatShare(HomeActivity.this);
            }
            // 644: WeChat text share, handled on the UI thread
            handler.sendMessage(handler.obtainMessage(644, text));
        }
	}
	
	private void checkInstalledApps() {
		if(!packagesChecked){
			packagesChecked = true;
			PackageManager pm = this.getPackageManager();
			// Return a List of all packages that are installed
			 String[] needCheckApps = {"com.sina.weibo",
				        "com.tencent.mobileqq", "com.tencent.mm"};
			 List<PackageInfo> packages = pm.getInstalledPackages(0);
	         // Each flag is OR-accumulated over the whole list with a case-insensitive name match,
	         // so a single matching package anywhere is enough.
	         for (int i = 0; i < packages.size(); i++){
	            sinaInstalled |= packages.get(i).packageName
	                                        .equalsIgnoreCase(needCheckApps[0]);
	            qqInstalled |= packages.get(i).packageName
	                                        .equalsIgnoreCase(needCheckApps[1]);
	            wxInstalled |= packages.get(i).packageName
	                                        .equalsIgnoreCase(needCheckApps[2]);	            
	         }
		}
	}
	
	/**
	 * Stores the scanned text through TrackCache with an empty second argument and 0, refreshes
	 * the page's list and reports what was added.
	 */
	private void addQrResult(String result){
	       TrackCache.getInstance().appendBase64(result,"",0);
	       mainWebView.loadUrl("javascript:sns_ctl.refresh()");
	       showMessage("已添加--" + result);	
	}
	
	/**
	 * Photo pipeline: decode, shrink the longer side to 1280, rotate per EXIF, center-crop to
	 * 9:16, scale to 720 wide, save as abc720.jpg at JPEG quality 90, then hand the path to the
	 * page's imgccb callback.
	 */
	private void saveCroppedImage(String imgPath){
        String newImagePath = runapp.getDirPath(5)+"/imgc/"+"abc720.jpg";
        // An empty path means a camera capture, which openImagePicker directs to abc.jpg in the
        // same folder.
        if(imgPath.equals("")){
            imgPath = runapp.getDirPath(5)+"/imgc/"+"abc.jpg";
        }
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp == null) {
            showMessage("图片无法读取");
            return;
        }
        // 图片由于存储方向的原因产生了旋转，根据EXIF纠正图片旋转
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            		ExifInterface.ORIENTATION_NORMAL);
            
            int rotate = 0;
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        } 
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            
            // Example: a 4000x3000 photo becomes 1280x960; a square image is never downscaled here
            // because both tests are strict.
            if( w > h && w > 1280 ){
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, 1280, (h*1280)/w, true);
                bmp.recycle();
                bmp = scaled;
            }
            else if( h > w && h > 1280){
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, (w*1280)/h, 1280, true);
                bmp.recycle();
                bmp = scaled;
            }

            // Rotation runs after the downscale, so it only has to copy the smaller bitmap.
            Matrix m = new Matrix();
            if (rotate != 0) {//只有图片需要旋转才重新创建bitmap
                m.postRotate(rotate);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true); 
            }
        } catch (Exception e) {e.printStackTrace();}   
        
        Matrix m = new Matrix();
        int ox=0;
        int oy=0;
        int w=bmp.getWidth();
        int h=bmp.getHeight();
        // Example: a rotated 960x1280 portrait gives 15360 > 11520, so ox = (960 - 720) >> 1 = 120
        // and the kept width is 720.
        if( w*16 > h*9 ){
            //宽高比 > 9:16，裁掉左右
            ox = (w -  h*9 / 16) >> 1;
            w -= ox<<1;
            
        }
        else if(w*16 < h*9){
            //宽高比 < 9:16，裁掉上下
            oy = (h -  w*16 / 9) >> 1;
            h -= oy<<1;
        }

        // One uniform factor fixes the output width at 720; a 1280x960 landscape is cropped to 540
        // wide at ox = 370, and 720/540 scales it to 720x1280.
        float ww = 720f / w;
        float hh = ww;
        
        m.postScale(ww,hh);
        try { 
            bmp = Bitmap.createBitmap(bmp, ox, oy, w, h, m, true);
            FileOutputStream out = new FileOutputStream(newImagePath);  
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();  
            out.close();  
        } catch (Exception e) {
            e.printStackTrace();
        }   

        // The page receives the target path even if writing the file failed above.
        String cb = "javascript:sns_ctl.imgccb('"+newImagePath+"')";
        RelativeLayout webAppView = (RelativeLayout)this.viewFlipper.getCurrentView();
        ((WokaoWebView)webAppView.findViewById(R.id.webapp_page)).loadUrl(cb);
	}
	
	
	/**
	 * Returns a cached result whenever dstFileName already exists, so a repeated name with
	 * different color or level returns the earlier output; "raw" returns abc720.jpg untouched.
	 */
	final String applyImageFilter(String filter,String dstFileName,String color,int level){
	    String fcbBaseDir = runapp.getDirPath(5)+"/imgc/";
	    String fcbImagePath = fcbBaseDir + dstFileName;
	    File imgF = new File(fcbImagePath);
	    if(imgF.exists()){
	        return fcbImagePath;
	    }
	    else{
	        int []rgbValues;
	        int i,iRGB;
	        int width,height;
	        int index;
	        
	        // Every filter reads the 720-wide crop written by saveCroppedImage, so that method
	        // must have run since the folder was last cleared.
	        String srcImagePath = fcbBaseDir + "abc720.jpg";
	        
	        if( filter.equals("raw") ){
	            return srcImagePath;
	        }
	        Bitmap source = BitmapFactory.decodeFile(srcImagePath);
	        width = source.getWidth();
	        height = source.getHeight();
	        int []pixels = new int[width * height]; 
	        rgbValues = new int[width * height];
	        
	        source.getPixels(pixels, 0, width, 0, 0, width, height);
	        
	        index = 0;
	        
	        // Grayscale with 0.3/0.59/0.11 weights; pure red (255,0,0) becomes gray 76.
	        if( filter.equals("hb")){
	            for(int x=0; x<height; x++){
	                for(int y=0; y<width; y++){
	                    int rgb = pixels[index] & 0xffffff;
	                    iRGB = (int)((rgb >> 16 &0xff)*0.3 + 
	                                (rgb>>8 & 0xff) * 0.59 +
	                                 (rgb & 0xff) * 0.11
	                                 );
	                    rgbValues[index] =  0xff000000 | (iRGB << 16) | (iRGB << 8) | iRGB ;
	                    index++;
	                 }
	            }
	        }
	        else if( filter.equals("RGBS")){
	            // Color is parsed as hex into a long so an 8-digit value with alpha still parses;
	            // only the low 24 bits are passed, and level 0 to 10 maps to 0 to 255 (level 5
	            // gives 127).
	            long colorValue = Long.valueOf(color, 16).longValue();
	            HslFilter hslf = new HslFilter(this,(int)(colorValue & 0xffffffL),level*255/10);
	            hslf.apply(pixels, rgbValues, width, height);
	        }
	        else if( filter.equals("lt")){ //lighttools
	            int alpha;
	            float l = Math.max(width/2,height/2);
	            for(int y= 0; y<height; y++){
	                for(int x=0; x< width; x++){
	                    float r = (float)Math.sqrt((x-width/2)*(x-width/2) + (y-height/2)*(y-height/2));
	                    if(r<l){
	                        int rgb = pixels[index] & 0xffffff;
	                        int ir = rgb >> 16 & 0xff;
	                        int ig = rgb >> 8 & 0xff;
	                        int ib = rgb & 0xff;
	                        alpha=(int)(( 1 - r/l )*150);
	                        ir += alpha;
	                        ig += alpha;
	                        ib += alpha;
	                        ir = Math.max(0,Math.min(ir,255));
	                        ig = Math.max(0,Math.min(ig,255));
	                        ib = Math.max(0,Math.min(ib,255));
	                        rgbValues[index] =  0xff000000 | (ir << 16) | (ig << 8) | ib ;
	                    }
	                    else
	                    {
	                        rgbValues[index] =  pixels[index];
	                    }
	                    index++;
	                }
	            }
	        }
	        else if(filter.equals("zft1")){
	        	// Level maps to a 0 to 255 threshold the same way as the other filters, e.g. 7
	        	// gives 178.
	        	HistogramThreshold.threshold(pixels, rgbValues, width, height,255*level/10);
	        	
	        }
	        else if(filter.equals("dk")){
	            // Binarize: the three weights sum to 32768, so the shift by 15 yields luminance in
	            // 0 to 255; with level 5 the threshold is 127, values below it turn black and the
	            // rest white.
	            int iEPSILON = 255*level/10;
	            int value;
	            for(i=0, index=0; i<height; i++){
	                for(int j=0; j<width; j++){
	                    iRGB = pixels[index] & 0xffffff;  
	                    // luminance with weights scaled by 32768
	                    iRGB = ((iRGB >> 16 & 0xff) * 6966
	                            + (iRGB >> 8 & 0xff) * 23436
	                            + (iRGB & 0xff) * 2366) >> 15;
	                    
	                    if( iRGB < iEPSILON ){
	                        value = 0xff000000;
	                    } else {
	                        value = 0xffffffff;
	                    }
	                    
	                    rgbValues[index] = value;
	                    index++;
	                }
	            }
	        }
	         
	        Bitmap bmp = Bitmap.createBitmap(rgbValues, width, height, Bitmap.Config.ARGB_8888);
	        try { 
	            FileOutputStream out = new FileOutputStream(fcbImagePath);  
	            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
	            out.flush();  
	            out.close();  
	        } catch (Exception e) {
	            e.printStackTrace();
	            // On a write failure the caller gets the unfiltered source path instead.
	            fcbImagePath = srcImagePath;
	        }
	    }
	    return fcbImagePath;
	}
	
	
    /**
     * Uses request code 4; onActivityResult reads the "result" extra and passes it to addQrResult.
     */
    public final void openQrScanner() {
        // 打开扫描界面扫描条形码或二维码
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(this, MipcaActivityCapture.class);
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(openCameraIntent,4);
    }
	
	/**
	 * Empties and recreates the imgc folder first, which also discards earlier crops and every
	 * cached filter output.
	 */
	final void openImagePicker(int tag) {
		Intent thisIntent = null;
		File file;
		String tdirpath = runapp.getDirPath(5)+"/imgc";
	    file = new File(tdirpath);
	    VoicePlayer.getInstance(this).deleteRecursively(file);
	    file.mkdirs();
		// Tags 0 and 2 capture into abc.jpg; tag 1 picks from the gallery.
		if (tag == 0 || tag == 2 ) {
		    thisIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String nameString = tdirpath + "/abc.jpg";
			File imgf = new File(nameString);
			Uri imguri = Uri.fromFile(imgf);
			thisIntent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
		}
		else if (tag == 1 ) {
			thisIntent = new Intent();
			thisIntent.setType("image/*");
			thisIntent.setAction(Intent.ACTION_PICK);
			thisIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		// Request code is 972850 plus the tag: 972850 crops the capture, 972851 crops the picked
		// file, 972852 copies the capture into the camera folder.
		startActivityForResult(thisIntent, 972850 + tag);
	}
	
	/**
	 * Posts the close through the handler as a CallbackHolder rather than touching the flipper
	 * directly.
	 */
	public final void closePage(WokaoWebView view){
	    handler.sendMessage(handler.obtainMessage(972850, new CallbackHolder(this, view, new PageCloseCallback(this))));
	}
	
	/**
	 * Uses the same 972850 CallbackHolder route, with TrackPointCallback, to pass the point to the
	 * handler.
	 */
	final void sendTrackPoint(GpsPoint point) {
		handler.sendMessage(handler.obtainMessage(972850, new CallbackHolder(this, point, new TrackPointCallback(this))));
	}
	
	/**
	 * Only the sinaweibo branch warns when its app is missing; qq and wx requests are silently
	 * skipped in that case.
	 */
	public final void authorize(String platForm) {
	    checkInstalledApps();
		if (platForm.equalsIgnoreCase("sinaweibo")) {
			if(sinaInstalled == false){
				showMessage("请先安装新浪微博");
				return;
			}
			if( weibo == null)
				weibo = new WeiboShare();
			weibo.authorize();
		}
		
		if (qqInstalled && platForm.equalsIgnoreCase("qq") ){
			if(qq == null) qq = new QqShare();
			qq.authorize();
		}

		if (wxInstalled && platForm.equalsIgnoreCase("wx") ){
		    if(weChat == null) weChat = new WeChatShare(HomeActivity.this);
		    WeChatShare.prepare();
		}
	}
	
	/**
	 * Platform codes: "wb", "qq" or "qz" (the last sets the final share flag), and "wx" or "wxp"
	 * (the last sets inTimeline); the decoded bitmap is used only by the "wb" branch.
	 */
	public final void shareImage(String platForm,String desc) {
	    if(imagePath.equals("")){    
            return;
        }
	    checkInstalledApps();
	    Bitmap b = BitmapFactory.decodeFile(imagePath);
	    if(sinaInstalled && platForm.equals("wb")){
            if(weibo == null) weibo = new WeiboShare();
            weibo.publish(desc,b);
	    }
	    else if(qqInstalled && (platForm.equals("qq") || platForm.equals("qz"))){
	        if(qq == null) qq = new QqShare();
	        qq.share(desc, imagePath,platForm.equals("qz"));
	    }
	    else if(wxInstalled && (platForm.equals("wx") || platForm.equals("wxp") )){
	        boolean inTimeline = platForm.equals("wxp");
	        checkInstalledApps();
	        if(wxInstalled)
	        {
	            if(weChat == null){
	                weChat = new WeChatShare(HomeActivity.this);
	            }
	            // 109817: WeChat image share, handled on the UI thread
	            handler.sendMessage(handler.obtainMessage(109817, inTimeline));
	        }
	        
	    }
	}
	
	/**
	 * Unless forceNew is set, the previous toast is reused and only its text replaced, so rapid
	 * messages update one toast instead of queueing new ones.
	 */
	public final void showToast(String msg,boolean forceNew) {
		if( !forceNew && toast != null ){
			toast.setText(msg);	
		}
		else{
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);	
		}		
		Log.e("wokao",msg);
		toast.show();
	}

	public final void checkUpdate(boolean s) {
		
		// Stored before the thread starts; the thread receives this activity rather than the flag.
		autoCheck = s;
		new UpdateCheckThread(this).start();
	}
	
	public final void openLocationSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}
	
	/**
	 * 1 moves forward and -1 back; any other value is ignored.
	 */
	public final void switchPage(int dir) {
	    switch(dir){
	    case 1:
	        this.viewFlipper.showNext();
	        break;
	    case -1:
	        this.viewFlipper.showPrevious();
	        break;
	    }
	}

	
	/**
	 * Each share object is created if needed so logout works even when no login happened in this
	 * session.
	 */
	public final void logoutPlatform(String platForm) {
		if( platForm.equalsIgnoreCase("sinaweibo") ){
			if( weibo == null) weibo = new WeiboShare();
			weibo.logout();
		}
        if( platForm.equalsIgnoreCase("qq") ){
            if( qq == null) qq = new QqShare();
            qq.logout();
        }
        if( platForm.equalsIgnoreCase("wx") ){
            if( weChat == null) weChat = new WeChatShare(HomeActivity.this);
            WeChatShare.finish();
        }
	}
	
	/**
	 * Builds JSON of this app's uid counters, e.g. {"rpk":12,"tpk":9,"rx":4096,"tx":2048};
	 * TrafficStats reports -1 for counters the device does not support.
	 */
	public final String getTrafficJson(){
		StringBuilder sb = new StringBuilder(256);
		int uid = this.getApplicationInfo().uid;
		sb.append("{\"rpk\":");
		sb.append(TrafficStats.getUidRxPackets(uid));
		sb.append(",\"tpk\":");
		sb.append(TrafficStats.getUidTxPackets(uid));
		sb.append(",\"rx\":");
		sb.append(TrafficStats.getUidRxBytes(uid));
		sb.append(",\"tx\":");
		sb.append(TrafficStats.getUidTxBytes(uid));
		sb.append("}");
		return sb.toString();
	}
	
	public final void shareWeChat(String desc) {
	    checkInstalledApps();
        if(wxInstalled)
        {
            sendWeChatText(desc);
        }
	}
	
	/**
	 * Request code 3: the chosen image is decoded as a QR code in dispatchResult.
	 */
	public final void pickImageFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");// 选择图片
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent,3);
	}
	
	/**
	 * Request code 1: the picked path goes to jsCallback or the default background setter.
	 */
	public final void pickImageForJs(String jsfunc) {
		this.jsCallback = jsfunc;
		Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent,1);
	}

	
	public final void shareWeChatEmpty() {
	    checkInstalledApps();
	    if(wxInstalled)
        {
            sendWeChatText("");
        }
	}
	
	/**
	 * Request code 2: the chosen file is loaded on a GpxLoadThread.
	 */
	public final void pickFile(String callback) {
	    pendingGetContent = callback;
        Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,2);
	}

	/**
	 * Blocking download meant for a worker thread; Looper.prepare throws if the calling thread
	 * already has a Looper, so each thread may call this only once.
	 */
	public final void downloadApk(String downloadUrl) {
		HttpClient newInstance = new DefaultHttpClient();
		HttpGet get = new HttpGet(downloadUrl);
		Looper.prepare();
		try {
			InputStream inputStream = newInstance.execute(get).getEntity()
					.getContent();
			FileOutputStream fileOutputStream = null;
			if (inputStream != null) {
				// Saved under apkName at the external storage root, replacing any earlier
				// download.
				File file = new File(Environment.getExternalStorageDirectory(),apkName);
				fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				inputStream.close();
			}
			fileOutputStream.flush();
			if (fileOutputStream != null)
				fileOutputStream.close();
			// Installation is started through the handler; any exception above only shows the
			// failure message.
			handler.sendMessage(handler.obtainMessage(972850, new CallbackHolder(this, 0, new ApkInstallCallback(this))));
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("下载更新失败");
		}
	}

	final void showUpdateDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("发现新版本");
		builder.setPositiveButton("确认", new UpdateConfirmListener(this));
		builder.setNegativeButton("取消", new UpdateCancelListener(this));
		builder.create().show();
	}
	
	/**
	 * Only ACTION_VIEW intents are acted on, and only paths ending in ".o" or ".t".
	 */
	private void handleIntent(Intent nIntent)
	{
		String nIntentAction = nIntent.getAction();

		if (Intent.ACTION_VIEW.equals(nIntentAction))
		{
			final Uri data = nIntent.getData();
			final String dataURI = data.getPath();
			if( dataURI.endsWith(".o")){
			    int code = VoicePlayer.getInstance(this).unzipAudio(data.getPath());
				// A negative result is unsupported, 0 is a sprite import, positive is a
				// voice-scheme import that reloads the settings page when the current page title
				// is "irun.cfg".
				if( code < 0 ){
				    showMessage("不支持的文件");
                }
                else if(code == 0 ){
                    mainWebView.loadUrl("javascript:monkey.listsvg();");
                    showMessage("精灵已导入"); 
                }
                else{
                    String cCap = ((WokaoWebView)((RelativeLayout)this.viewFlipper.getCurrentView()).findViewById(R.id.webapp_page)).getTitle();
                    if( cCap.equals("irun.cfg")){
                        mainWebView.loadUrl("file:///android_asset/setting.html");
                    }
                    showMessage("录音方案导入,请到设置界面配置"); 
                }
			}
			else if( dataURI.endsWith(".t")){
			    showMessage(dataURI);
			    WokaoWebView webAppView = (WokaoWebView)((RelativeLayout)this.viewFlipper.getCurrentView()).findViewById(R.id.webapp_page);
			    // The path is Base64 encoded without line breaks for the his query parameter, e.g.
			    // "/a.t" becomes "L2EudA==".
			    String hisHash = new String(Base64.encode(dataURI.getBytes(), Base64.NO_WRAP));
			    // Reuses the current page when more than one page exists; otherwise opens a new
			    // page through the handler.
			    if( webAppView != null && viewFlipper.getChildCount() > 1 ){
			        webAppView.loadUrl("file:///android_asset/home.html?b64=1&his="+hisHash);
			    }
			    else{
			        openPage("file:///android_asset/home.html?b64=1&his="+hisHash);
			    }
			}
		}
	}
	
	final void setPendingUid(String nUid){
		pendingUid = nUid;
	}
	
	/**
	 * Inflates a new page, wires it to this activity, starts loading and appends it to the
	 * flipper; showNext reaches it only when the flipper was on its last child.
	 */
	public final WokaoWebView addWebPage(String startUrl) {
        RelativeLayout webAppView =null;
        WokaoWebView myWebView = null;

        webAppView = (RelativeLayout)this.inflater.inflate(R.layout.web_app_view, null);
        myWebView= (WokaoWebView) webAppView.findViewById(R.id.webapp_page);
        myWebView.activity = this;
        
        myWebView.initWebView();
        
        myWebView.loadUrl(startUrl);

        this.viewFlipper.addView(webAppView);
        this.viewFlipper.showNext();
        return myWebView;
    }

	final void handleLaunchIntent(){
		if( intentHandled ){
			handleIntent(getIntent());
			intentHandled = false;
		}
	}
	
	/**
	 * Sends the user to the launcher without finishing this activity.
	 */
	final void goHome(){
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(home);
    }
	
	public final void openPage(String path) {
		handler.sendMessage(handler.obtainMessage(972850, new CallbackHolder(this, path, new PathCallback(this))));
	}
	
	/**
	 * Posts the text as a code-0 message instead of showing a toast directly, which lets worker
	 * threads such as downloadApk report errors.
	 */
	public final void showMessage(String msg) {
		handler.sendMessage(handler.obtainMessage(0, msg));
	}
	
	public final void showShortToast(String msg) {
		showToast(msg,false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results with codes 1, 2, 3 and 972851 are first turned into file paths; every
		// other code, and any non-OK result, goes to the else branch.
		if ( resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2 ||requestCode == 3 ||requestCode == 972851) ) {
			Uri nUri = data.getData();
			String cPath = "";
			// A content URI is resolved through the DATA column and every row is dispatched; any
			// failure, such as a provider without that column, shows a read error.
			if ("content".equalsIgnoreCase(nUri.getScheme())) {
			    try{
    				Cursor cursor = getContentResolver().query(nUri, null, null,
    						null, null);
    				
    			    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    			    
    			    if (cursor != null) {
    	                cursor.moveToFirst();
    	                do{
                            dispatchResult(requestCode, cursor.getString(column_index));
                            
    	                }
    	                while(cursor.moveToNext());
    	                cursor.close();
    	            }
			    }
			    catch(Exception excc){
			        showMessage("无法读取所选文件");
			    }
			} else if ("file".equalsIgnoreCase(nUri.getScheme())) {
			    cPath = nUri.getPath();
			    dispatchResult(requestCode, cPath);
			}
		}
		else{
            // Returns early, so for the scanner code the share objects and super are not called.
            if(requestCode==4){
                if (resultCode == RESULT_OK && requestCode == 4) {
                      Bundle bundle = data.getExtras();
                      //获取扫描结果
                      String result = bundle.getString("result");
                      addQrResult(result);
                }
                return;
            }
            
            
            if(requestCode==972850 || requestCode==972852 )
            {
                if (resultCode == RESULT_OK) {
                    if(requestCode==972850){
                        saveCroppedImage("");
                    }
                    else if( requestCode==972852){
                        // Copies the capture to DCIM/Camera as irun_ plus a yyyyMMddHHmmss
                        // timestamp, asks the media scanner to index it, then reports the new path
                        // to the page.
                        String nameString = runapp.getDirPath(5)+"/imgc/abc.jpg";
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String name = sDateFormat.format(new Date());
                        
                        String bdir = runapp.getStoragePath()+"/DCIM/Camera/";
                        String dnname = bdir + "irun_" + name + ".jpg";
                        WebBridge.fcp(nameString,dnname);
                        WebBridge.scanMedia(this, dnname);

                        RelativeLayout webAppView = (RelativeLayout)this.viewFlipper.getCurrentView();
                        ((WokaoWebView)webAppView.findViewById(R.id.webapp_page)).loadUrl("javascript:cam.onret('"+dnname+"')");
                    }
                    
                } else {
                    Toast.makeText(HomeActivity.this, "您没有拍摄照片！", Toast.LENGTH_SHORT).show();
                }
            }

		}
		// Reaches this point for every request code except 4, so sharing SDK results arrive
		// whatever the code.
		if (weibo != null) {
			weibo.onActivityResult(requestCode, resultCode, data);
		}
		if(qq !=null){
		    qq.release();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Turns one resolved path into its action; file paths are embedded in double-quoted JavaScript
	 * strings.
	 */
	private void dispatchResult(int requestCode,String filePath){
        switch(requestCode){
        case 1:
            String cb = "javascript:user_info.background(\""+filePath+"\")";
            if( jsCallback != null ){
                cb = "javascript:"+jsCallback+"(\""+filePath+"\")";
            }
            RelativeLayout webAppView = (RelativeLayout)this.viewFlipper.getCurrentView();
            ((WokaoWebView)webAppView.findViewById(R.id.webapp_page)).loadUrl(cb);            
            break;
        case 2:
            new GpxLoadThread(this, filePath).start();
            break;
        case 3:
            String qrstr = QrCodeUtil.decodeQrFile(filePath);
            // A null or empty decode result is ignored, so images without a code add nothing.
            if(qrstr!=null && !qrstr.equals("")){
                addQrResult(qrstr);
            }
            break;
        case 972851:
            saveCroppedImage(filePath);
        }
	}
	
	/**
	 * Setup order matters: the font scale is reset before setContentView so inflation uses it, and
	 * the first page from pageUrls becomes mainWebView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){  

			// Translucent status bar and tint only on KitKat or later and only when the build
			// fingerprint starts with the checked prefix.
			if(Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("Letv")){
				Window window = getWindow();  
				WindowManager.LayoutParams winParams = window.getAttributes();          
				winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
				window.setAttributes(winParams);  
				SystemBarTint sysTint = new SystemBarTint(this);
			    sysTint.show();     	
			}
        }
		
		// Starting the service as well as binding in onStart keeps it running after unbinding,
		// until the back-key exit calls stopService.
		this.serviceIntent = new Intent(this, GPSService.class);
        startService(this.serviceIntent);

        trackFileReceiver = new TrackFileReceiver(HomeActivity.this,runapp.ACTION_TRACK_FILE);
        IntentFilter actFilter = new IntentFilter();
        actFilter.addAction(runapp.ACTION_TRACK_FILE);
        broadcastManager = LocalBroadcastManager.getInstance(HomeActivity.this);
        broadcastManager.registerReceiver(trackFileReceiver, actFilter);
        SocialAccount.init(this);
	    applyFontScale();
		setContentView(R.layout.activity_home);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.home_pages);
        this.inflater = LayoutInflater.from(this);
        tips = getResources().getStringArray(R.array.tips);
        this.timelineDbHelper = new TrackDatabase(this);

		mainWebView = addWebPage(((runapp) this.getApplication()).pageUrls.get(0));
		
		trackSync = new TrackSyncManager(this);
		// autoSync is cleared before the scan so it runs once per creation.
		if (trackSync.autoSync) {
			trackSync.autoSync = false;
			trackSync.scanLocalFiles();
		}
		checkUpdate(false);
	}

	/**
	 * Handles files opened while this activity already exists.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * Destroys only the first page's web view; the receiver is unregistered and the service
	 * unbound only if it was bound.
	 */
	@Override
    protected void onDestroy() {
        Log.e("wokao-"," HomeActivity onDestroy");
        mainWebView.destroy();
        mainWebView =null;
        broadcastManager.unregisterReceiver(trackFileReceiver);
        if (gpsService != null) unbindService(gpsConnection);
        super.onDestroy();
    }
	
	
	/**
	 * Time of the last back press on the home page, used for a 2000 ms double-press window.
	 */
	long lastBackTime = 0;

	/**
	 * Back on a page whose title is null or ends in "home" exits on a second press within 2000 ms,
	 * e.g. presses at 0 and 1500 exit while 0 and 2500 only toast again; other pages get goback().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		    WokaoWebView webAppView = (WokaoWebView)((RelativeLayout)this.viewFlipper.getCurrentView()).findViewById(R.id.webapp_page);
		    long currentTime = System.currentTimeMillis();
			if( webAppView == null || webAppView.getTitle() == null || webAppView.getTitle().endsWith("home")){
			    // Tracker states other than 0 and 2 block exit; a quick second press calls
			    // gobackx() on the page instead.
			    if(gpsService != null && gpsService.tracker.state != 0 && gpsService.tracker.state != 2)
			    {
                    Toast.makeText(this, "请先停止锻炼再退出", Toast.LENGTH_SHORT).show();
                    if(currentTime-lastBackTime < 2000){
                        webAppView.loadUrl("javascript:gobackx()"); 
                    }
			    }
			    else if(currentTime-lastBackTime > 2000){
       			    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
       			}
       			else{
       			    // Exit path: releases the voice player, closes the writer, unbinds, stops the
       			    // service, finishes and ends the process.
       			    VoicePlayer.releaseInstance();
       			    if(gpsService != null){
       			        gpsService.writer.close();
       			    }
       			    unbindService(gpsConnection);
       			    stopService(this.serviceIntent);
       			    this.finish();
       			    System.exit(0);
       			}
			    lastBackTime = currentTime;
			}
			else{
			    webAppView.loadUrl("javascript:goback()");
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}
	
	@Override protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}
	/**
	 * Binds only while no service reference is held, so each start after a stop binds again only
	 * when it was cleared.
	 */
	@Override
	protected void onStart() {
	    if( gpsService == null )
        {
            Intent bindIntent = new Intent(this, GPSService.class); 
            bindService(bindIntent,gpsConnection,BIND_AUTO_CREATE);
        }
		super.onStart();
        
	}
	/**
	 * The home page is told the screen is off, and gpsService is marked not valid for location
	 * while the activity is paused.
	 */
	@Override
    protected void onPause() { 
        if(mainWebView != null && mainWebView.getTitle() != null && mainWebView.getTitle().endsWith("home"))
        {
            mainWebView.loadUrl("javascript:page_ctl.screen(0)");
        }
        if( gpsService != null){
            gpsService.locationValid = false;
        }
        super.onPause();
	}
	/**
	 * Reapplies the font scale, shows any shared notice after a 300 ms page-side delay, and
	 * reverses what onPause set.
	 */
	@Override
	protected void onResume() {
	    applyFontScale();
        String sharedNoti = ((runapp)getApplication()).getSharedNotice();
        if( !sharedNoti.equals("") && mainWebView != null ){
            mainWebView.loadUrl("javascript:setTimeout(function(){sns_ctl.refresh(\""+sharedNoti+"\");},300)");
        }
        if(mainWebView != null && mainWebView.getTitle() != null)
        {
            if(mainWebView.getTitle().endsWith("home")){
                mainWebView.loadUrl("javascript:page_ctl.screen(1)");
            }
        }
	    if( gpsService != null){
	        gpsService.locationValid = true;
	    }
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
